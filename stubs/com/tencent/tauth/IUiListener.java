// Stand-in for the Tencent QQ SDK (com.tencent.tauth): how a QQ share reports its outcome.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
