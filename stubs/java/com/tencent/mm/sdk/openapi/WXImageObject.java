// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): see IWXAPI.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject {
    public byte[] imageData;

    /** Copies the bitmap's PNG bytes at once: the caller recycles the bitmap afterwards. */
    public WXImageObject(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }
}
