/*
 * Looks up an installed package's PackageInfo by name and derives a lowercase hex MD5 of its first
 * signing certificate. The hashing method only yields a value for a PackageInfo fetched with
 * signature data; otherwise signatures is null and it returns an empty string.
 */
package com.tencent.mtt.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.tencent.mtt.spcialcall.SpecialCallUtility;

public class PackageCheckUtils {

    public static PackageInfo getInstalledPKGInfo(String pkg, Context context) {
        // Flag 0 requests the basic record only, so signatures stays unset and the MD5 method
        // returns an empty string for this result.
        return getInstalledPKGInfo(pkg, context, 0);
    }

    public static PackageInfo getInstalledPKGInfo(String pkg, Context context, int flag) {

        if (context == null || TextUtils.isEmpty(pkg)) {
            return null;
        }

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        // Any lookup failure, such as NameNotFoundException for a package that isn't installed,
        // becomes null, so callers must null-check.
        try {
            packageInfo = packageManager.getPackageInfo(pkg, flag);
        } catch (Exception e) {
            packageInfo = null;
        }

        return packageInfo;
    }

    public static String getHainaSignMd5(PackageInfo packageInfo) {
        String md5Sign = "";
        if (packageInfo != null) {
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length > 0) {
                // Only the first signature is hashed; any further signers are ignored.
                md5Sign = SpecialCallUtility.byteToHexString(SpecialCallUtility
                        .getMD5(signatures[0].toByteArray()));
                if (!TextUtils.isEmpty(md5Sign)) {
                    // An empty string means no package or no signatures; a non-empty result is
                    // always lowercase.
                    md5Sign = md5Sign.toLowerCase();
                }
            }
        }

        return md5Sign;
    }

}
