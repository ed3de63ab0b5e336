/* Stand-in for the Tencent QQ SDK (com.tencent.tauth.UiError): the error a QQ sign-in or share
 * hands to IUiListener.onError. The callers read none of its fields. */
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
