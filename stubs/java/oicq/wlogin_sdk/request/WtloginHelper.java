// Stand-in for the QQ sign-in SDK (oicq.wlogin_sdk.request), a sign-in service that is not rebuilt:
// nobody is ever signed in, so every key request answers "not signed in" at once.
package oicq.wlogin_sdk.request;

import android.content.Context;

public class WtloginHelper {

    /** What GetStWithoutPasswd answers: no signed-in session, and no listener call to wait for. */
    public static final int NOT_SIGNED_IN = -1;

    public WtloginHelper(Context context) {
    }

    /** No request is ever left to answer later, so the listener is never called. */
    public void SetListener(WtloginListener listener) {
    }

    /** No tickets are ever issued. */
    public void SetTkTimeOut(long timeOut) {
    }

    public int GetStWithoutPasswd(byte[] a2Key, long appId, WUserSigInfo userSig, int flags) {
        return NOT_SIGNED_IN;
    }
}
