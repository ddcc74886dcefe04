// Stand-in for Tencent's QQ sign-in SDK (com.tencent.tauth), which no registry here serves and
// which is not rebuilt: login signs a local player in at once, on the calling thread, with fresh
// values, and needs a running activity to show over. Only a test's own call makes the next login be
// cancelled or fail.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static boolean cancelNext;
    private static UiError errorNext;

    private String openId;
    private String accessToken;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static void cancelNextLogin() {
        cancelNext = true;
    }

    public static void failNextLogin(int errorCode, String errorMessage) {
        errorNext = new UiError(errorCode, errorMessage, null);
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        UiError error = errorNext;
        boolean cancel = cancelNext;
        errorNext = null;
        cancelNext = false;
        if (activity.getWindow() == null) {
            throw new IllegalStateException("activity not running");
        }
        if (cancel) {
            listener.onCancel();
        } else if (error != null) {
            listener.onError(error);
        } else {
            JSONObject response = new JSONObject();
            try {
                for (String key : new String[] {"openid", "access_token", "pay_token", "pf", "pfkey"}) {
                    response.put(key, UUID.randomUUID().toString());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            openId = response.optString("openid");
            accessToken = response.optString("access_token");
            listener.onComplete(response);
        }
    }
}
