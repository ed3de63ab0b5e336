/* Stand-in for the Tencent QQ SDK (com.tencent.tauth.IUiListener): the listener a QQ sign-in or
 * share answers through. Exactly the three methods QQLoginView, BaseUiListener and ShareActivity
 * implement. */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
