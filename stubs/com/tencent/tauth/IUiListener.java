// Stand-in for the QQ open SDK's callback interface (com.tencent.tauth.IUiListener), which no
// registry serves: how sign-in, user info and share requests answer.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
