// Stand-in for the QQ sign-in SDK (oicq.wlogin_sdk.request): see WtloginHelper.
package oicq.wlogin_sdk.request;

public interface WtloginListener {

    void OnGetStWithoutPasswd(String uin, long dwSrcAppid, long dwDstAppid, int dwMainSigMap,
            long dwSubDstAppid, WUserSigInfo userSig, int ret);

    void OnException(Exception exception, int cmd);
}
