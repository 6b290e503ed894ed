// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): see IWXAPI.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    /** A WXWebpageObject, WXTextObject or WXImageObject. */
    public Object mediaObject;
}
