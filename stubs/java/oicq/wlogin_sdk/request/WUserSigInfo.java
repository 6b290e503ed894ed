// Stand-in for the QQ sign-in SDK (oicq.wlogin_sdk.request): see WtloginHelper.
package oicq.wlogin_sdk.request;

public class WUserSigInfo {
    public byte[] _vkey = new byte[0];
    public byte[] _sKey = new byte[0];
}
