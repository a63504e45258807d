// Stand-in for the QQ share SDK's com.tencent.tauth.IUiListener (share result callback); not the real SDK.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
