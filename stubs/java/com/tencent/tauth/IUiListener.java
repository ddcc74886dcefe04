// Part of the stand-in for Tencent's QQ sign-in SDK (see Tencent.java).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
