// Stand-in for the QQ browser SDK (com.tencent.mtt.spcialcall.sdk): opens pages by Intent, in QQ
// browser when it is installed.
package com.tencent.mtt.spcialcall.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mtt.common.utils.PackageCheckUtils;

public class MttApi {

    private static final String QQ_BROWSER_PACKAGE = "com.tencent.mtt";

    /** Opens url in QQ browser; false, opening nothing, when QQ browser is not installed. */
    public static boolean loadUrlInMbWnd(Context context, String url, Bundle extras) {
        if (PackageCheckUtils.getInstalledPKGInfo(QQ_BROWSER_PACKAGE, context) == null) {
            return false;
        }
        context.startActivity(view(url, extras).setPackage(QQ_BROWSER_PACKAGE));
        return true;
    }

    /** Opens url in whatever views it. */
    public static boolean loadUrlInLiteMbWnd(Context context, String url, Bundle extras) {
        context.startActivity(view(url, extras));
        return true;
    }

    private static Intent view(String url, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
