// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): see IWXAPI.
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
    public String text;
}
