// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): see IWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mtt.common.utils.PackageCheckUtils;

public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * This stub ignores appId and checkSignature and always builds an unregistered client. The
     * WeChat SDK keeps the app id and, when checkSignature is true, checks the installed WeChat
     * app's signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean registered = false;

            public void registerApp(String id) {
                registered = true;
            }

            public void unregisterApp() {
                registered = false;
            }

            public int getWXAppSupportAPI() {
                PackageInfo info = PackageCheckUtils.getInstalledPKGInfo(WECHAT_PACKAGE, context);
                return info == null ? 0 : info.versionCode;
            }

            public boolean isWXAppInstalled() {
                return PackageCheckUtils.getInstalledPKGInfo(WECHAT_PACKAGE, context) != null;
            }

            public boolean isWXAppSupportAPI() {
                return getWXAppSupportAPI() > 0;
            }

            public boolean sendReq(SendMessageToWX.Req req) {
                if (!registered || !isWXAppInstalled()) {
                    return false;
                }
                WXMediaMessage msg = req.message;
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE);
                intent.putExtra("transaction", req.transaction);
                intent.putExtra("scene", req.scene);
                intent.putExtra("title", msg.title);
                intent.putExtra("description", msg.description);
                intent.putExtra("thumbData", msg.thumbData);
                if (msg.mediaObject instanceof WXWebpageObject) {
                    intent.putExtra("url", ((WXWebpageObject) msg.mediaObject).webpageUrl);
                } else if (msg.mediaObject instanceof WXTextObject) {
                    intent.putExtra("text", ((WXTextObject) msg.mediaObject).text);
                } else if (msg.mediaObject instanceof WXImageObject) {
                    intent.putExtra("image", ((WXImageObject) msg.mediaObject).imageData);
                }
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    return false;
                }
                return true;
            }
        };
    }
}
