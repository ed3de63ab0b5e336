/*
 * Bridges JavaScript in a WebView to the native side; page script can call the methods marked
 * @JavascriptInterface. Most of them wrap their arguments in a Message whose what is a
 * JsMessageType value and send it to the given Handler, so the handler's owner acts on its own
 * thread. The exit and share calls instead act directly on the activity passed to the two-argument
 * constructor, and the TapTap call only logs.
 */
package com.abc.sdk.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.login.thirdparty.ABCWeiXinLoginActivity;

/**
 * 监听网页回调
 */
public class WebJsInterface {
    
    /**
     * Every message-based call goes through this handler, so it must be non-null.
     */
    private Handler handler;
    /**
     * Used by callExitWeb and the share callbacks; the one-argument constructor leaves it null.
     */
    private BaseActivity activity;
    
    /**
     * 构造函数
     * 
     * @param handler
     * 消息传递Handler
     */
    public WebJsInterface(Handler handler) {
        this.handler = handler;
        this.activity = null;
    }
    
    /**
     * 构造函数
     * 
     * @param activity 关闭webview所在的Activity
     * @param handler 消息传递Handler
     */
    public WebJsInterface(BaseActivity activity, Handler handler) {
        this.handler = handler;
        this.activity = activity;
    }
    
    /**
     * 回调消息类型
     */
    public enum JsMessageType {
        /**
         * Each getValue() is the Message.what sent for that call, so the receiving handler must
         * switch on these same numbers; DEFAULT is not sent by any method here.
         */
        DEFAULT(0), QRCODELOGIN(1), REALNAME_ENVIRONMENT(2), REALNAME_RESULT(
                3), OPENACCOUNTMANNAGEVIEW(4), VERKFICATIONCODE(5), REALNAMEAUTHENTICATION(
                6),CALLTHIRDAUTH(7);
        
        int value;
        
        JsMessageType(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
    }
    
    /**
     * 实名认证接口回调
     * 
     * @param s
     * 回调字符串
     */
    @JavascriptInterface
    public void callRealNameBack(String s) {
        Logger.debug("JS callRealNameBack", "js call back executed");
        // obtainMessage takes a message from the pool with this handler already set as its target.
        Message msg = handler.obtainMessage();
        // The page's string is passed on unchanged as msg.obj.
        msg.obj = s;
        msg.what = JsMessageType.REALNAME_RESULT.getValue();
        handler.sendMessage(msg);
    }
    
    /**
     * 实名认证接口获取其他环境参数
     */
    @JavascriptInterface
    public void callRealNameEnvironment() {
        Logger.debug("JS callRealNameEnvironment", "js call back executed");
        Message msg = handler.obtainMessage();
        msg.what = JsMessageType.REALNAME_ENVIRONMENT.getValue();
        handler.sendMessage(msg);
    }
    
    /**
     * 关闭网页
     */
    @JavascriptInterface
    public void callExitWeb() {
        Logger.debug("JS callExitWeb", "js call back executed");
        // JavaScript bridge calls arrive on a WebView background thread, so the finish is posted
        // to the UI thread.
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
    
    /**
     * 跳转账号管理中心页面
     */
    @JavascriptInterface
    public void callOpenAccountMannageView() {
        Logger.debug("JS", "callOpenAccountMannageView js call back executed: "
                );
        Logger.debug("JS callRealNameEnvironment", "js call back executed");
        // Only the message type is sent, with no payload.
        Message msg = handler.obtainMessage();
        msg.what = JsMessageType.OPENACCOUNTMANNAGEVIEW.getValue();
        handler.sendMessage(msg);
    }
    
    /**
     * TapTap 回调接口，只记录日志
     * 
     * @param url
     * 回调参数
     */
    @JavascriptInterface
    public void callTapTap(String url) {
        Logger.debug("JS callTapTap", "js call back executed: " + url);
    }

    @JavascriptInterface
    public void callThirdAuth(String type,String json) {
        Logger.debug("JS callThirdAuth", "js call callThirdAuth");
        Logger.debug("JS callThirdAuth", "type = "+type +"data"+json);
        Message msg = handler.obtainMessage();
        msg.obj = json;
        msg.what = JsMessageType.CALLTHIRDAUTH.getValue();
        // The type string becomes arg1. For example, "2" gives 2, while "abc" or null throws
        // NumberFormatException and gives -1; the message is sent either way.
        try {
            msg.arg1 = Integer.parseInt(type);
        } catch (Exception e) {
            e.printStackTrace();
            msg.arg1 = -1;
        }
        handler.sendMessage(msg);
    }
    
    /**
     * 扫描二维码登录回调接口
     * 
     * @param account
     * 用户账号
     * @param token 口令
     * @param clientOS 客户端系统
     */
    @JavascriptInterface
    public void callback(String account, String token, String clientOS) {
        Logger.log("JS callback", "js call back executed");
        Message msg = handler.obtainMessage();
        msg.what = JsMessageType.QRCODELOGIN.getValue();
        Bundle data = new Bundle();
        data.putString("account", account);
        // The token is stored under the key "password", so the handler must read it by that key.
        data.putString("password", token);
        data.putString("clientOS", clientOS);
        msg.setData(data);
        handler.sendMessage(msg);
    }
    
    /**
     * 微信分享回调接口
     * 
     * @param title 分享链接标题
     * @param content 分享内容
     * @param linkUrl 分享链接
     * @param imageUrl 分享图片
     * @param shareType 分享类型
     */
    @JavascriptInterface
    public void callback(String title, String content, String linkUrl,
            String imageUrl, int shareType) {
        Logger.debug("JS callback", "js call back executed");
        // Only shareType 0 and 1 start a share, and the same value is passed on; any other value
        // is ignored after logging.
        if (shareType == 0) {
            ABCWeiXinLoginActivity.share(activity, title, content, linkUrl,
                    imageUrl, 0);
        } else if (shareType == 1) {
            ABCWeiXinLoginActivity.share(activity, title, content, linkUrl,
                    imageUrl, 1);
        }
    }
    
    /**
     * 微信分享回调接口
     * 
     * @param title 分享链接标题
     * @param content 分享内容
     * @param linkUrl 分享链接
     * @param imageUrl 分享图片
     * @param shareType 分享类型
     * @param extra 附加参数
     */
    @JavascriptInterface
    public void callback(String title, String content, String linkUrl,
            String imageUrl, int shareType, String extra) {
        Logger.debug("JS callback", "js call back executed");
        // Works like the five-argument version but also passes extra to the share call.
        if (shareType == 0) {
            ABCWeiXinLoginActivity.share(activity, title, content, linkUrl,
                    imageUrl, 0,
                    extra);
        } else if (shareType == 1) {
            ABCWeiXinLoginActivity.share(activity, title, content, linkUrl,
                    imageUrl, 1,
                    extra);
        }
    }

    /**
     * 微信分享回调接口
     *
     * @param title 分享链接标题
     * @param content 分享内容
     * @param linkUrl 分享链接
     * @param imageUrl 分享图片
     * @param shareType 分享类型
     * @param extra 附加参数
     */
    @JavascriptInterface
    public void shareWechat(String title, String content, String linkUrl,
            String imageUrl, int shareType, String extra) {
        Logger.debug("JS callback", "js call back executed");
        // Delegates to the six-argument callback, so it applies the same share-type filtering.
        callback(title, content, linkUrl, imageUrl, shareType, extra);
    }
}
