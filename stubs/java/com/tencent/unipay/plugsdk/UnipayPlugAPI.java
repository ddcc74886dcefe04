// Stand-in for Tencent's Unipay billing SDK (com.tencent.unipay.plugsdk), which no registry here
// serves and which is not rebuilt: SaveGoods asks for a sign-in when nobody is signed in and
// otherwise answers unpaid. Only a test's own call makes the next purchase answer paid.
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

public class UnipayPlugAPI {
    private static boolean payNext;

    private IUnipayServiceCallBack callBack;

    public UnipayPlugAPI(Context context) {
    }

    public static void payNextPurchase() {
        payNext = true;
    }

    public void bindUnipayService() {
    }

    public void unbindUnipayService() {
    }

    public void setCallBack(IUnipayServiceCallBack callBack) {
        this.callBack = callBack;
    }

    public void setOfferId(String offerId) {
    }

    public void setEnv(String env) {
    }

    public void setLogEnable(boolean enable) {
    }

    public void SaveGoods(String userId, String userKey, String sessionId, String sessionType, String zoneId,
            String pf, String pfKey, String tokenUrl, byte[] resData, String saveValue) throws RemoteException {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userKey)) {
            callBack.UnipayNeedLogin();
        } else if (payNext) {
            payNext = false;
            callBack.UnipayCallBack(0, 0, 0, 0, Integer.parseInt(saveValue), "paid", "");
        } else {
            callBack.UnipayCallBack(-1, 0, -1, -1, 0, "unpaid", "");
        }
    }
}
