/*
 * Stand-in for com.tencent.tauth.IUiListener of the QQ connect SDK, which no package registry
 * serves: how a share reports back.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
