/*
 * Forwards payment results from page JavaScript to a Handler as a Message carrying the caller's
 * what code, then in most cases closes the given Activity. Each method takes the Message from the
 * Handler, so the result is handled on that Handler's thread rather than on the WebView bridge
 * thread that calls these methods.
 */
package com.abc.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.abc.sdk.common.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 提供js回调接口的java端的实现
 */
public class PayCbJsInterface {
    Handler handler;
    int what;
    Activity act;

    public PayCbJsInterface(Activity act, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.act = act;
    }

    /**
     * 方法名不能改，供js调用
     * @param resultCode
     * @param des
     */
    @JavascriptInterface
    public void callQRCodePay(int resultCode, String des){
        Message resultMsg = handler.obtainMessage();
        resultMsg.what = what;
        // resultCode 1 maps to "success", and any other value, such as 0 or 2, maps to "failed";
        // des is not used.
        resultMsg.obj = resultCode==1?"success":"failed";
        handler.sendMessage(resultMsg);
        act.finish();
    }

    @JavascriptInterface
    public void callback(String result){
        Logger.log("JS callback", "js call back executed" );
        Message resultMsg = handler.obtainMessage();
        resultMsg.what = what;
        resultMsg.obj = result;
        handler.sendMessage(resultMsg);

        //从充值过来的不关闭
        if(!(act instanceof PayActivity)){
            act.finish();
        }

    }

    /**
     * The two-argument form puts the raw code in obj and again in the Bundle under resultCode,
     * with the URL-decoded description under resultDes; for example, "pay%20ok" becomes "pay ok".
     */
    @JavascriptInterface
    public void callback(String code, String des){
        Logger.log("JS callback", "js call back executed" );
        Message resultMsg = handler.obtainMessage();
        resultMsg.what = what;
        resultMsg.obj = code;
        Bundle data = new Bundle();
        try {
            data.putString("resultDes", URLDecoder.decode(des, "UTF-8"));
        } catch (UnsupportedEncodingException | RuntimeException e) {
            // A null or badly escaped description is left out; the result is still sent.
            e.printStackTrace();
            Logger.log("trans code", "trans form error" );
        }
        data.putString("resultCode", code);
        resultMsg.setData(data);
        handler.sendMessage(resultMsg);
        // Unlike the one-argument callback, this one always finishes the Activity, even when it is
        // a PayActivity.
        act.finish();

    }

}
