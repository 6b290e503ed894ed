// Stand-in for the platform SDK (com.tencent.weysdk), a host service that is not rebuilt: it has no
// float button, store or account of its own and only logs, under the tag WSdkPlatform, what it is asked.
package com.tencent.weysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WSdkPlatform {

    private static final String TAG = "WSdkPlatform";
    private static WSdkPlatform instance = null;

    public static WSdkPlatform getInstance() {
        if (instance == null) {
            instance = new WSdkPlatform();
        }
        return instance;
    }

    public void init_wsdk(Activity activity, Context context) {
        Log.d(TAG, "init_wsdk " + activity.getClass().getName());
    }

    public void WSdkShowFloatButton(int x, int y, boolean show) {
        Log.d(TAG, "WSdkShowFloatButton " + x + " " + y + " " + show);
    }

    public void WSdkDestroyFloatButton() {
        Log.d(TAG, "WSdkDestroyFloatButton");
    }

    public void WSdkExit() {
        Log.d(TAG, "WSdkExit");
    }

    public void WSdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "WSdkOnActivityResult " + requestCode + " " + resultCode);
    }
}
