// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which this repository does not hold and
// no registry serves: the members the game calls, doing the work by Intent with the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    void registerApp(String appId);

    void unregisterApp();

    /** WeChat's versionCode, 0 when it is not installed. */
    int getWXAppSupportAPI();

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Hands the request to WeChat; false when WeChat is absent or the app is not registered. */
    boolean sendReq(SendMessageToWX.Req req);
}
