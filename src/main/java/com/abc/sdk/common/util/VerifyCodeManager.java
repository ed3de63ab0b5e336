/*
 * Requests a verification code for a phone number and drives a resend countdown. requestVerifyCode
 * checks the number and the network, then runs LoginApi.getVerifyCode in a BackgroundTask while
 * the activity shows its waiting dialog. On a zero response code it starts a CountDownTimer that
 * posts the seconds left to the caller's Handler under the given what; every failure path posts 0
 * instead. currentTask and countDownTimer belong to the instance and cancelRequest stops both,
 * while countdownSeconds is static and shared. The class also converts bitmaps to and from Base64
 * text.
 */
package com.abc.sdk.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.login.flow.InputValidator;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.model.EmptyResp;
import com.abc.sdk.utils.ResUtil;

import java.io.ByteArrayOutputStream;

public class VerifyCodeManager {
    /**
     * Read each time a timer is created, so a change affects only later countdowns, in every
     * instance.
     */
    public static int countdownSeconds = 60;
    public static boolean sending = false;
    
    public enum VcodeType {
        RVCODE_BIND_PHONE_TYPE (1),
        RVCODE_REG_PHONE_TYPE (2),
        RVCODE_FIND_PHONE_TYPE (3),
        MOBILE_AUTHENTUCATION(4),
        MOBILE_LOGIN_TYPE (5),
        DEL_ACCOUNT_TYPE(9);
        /**
         * Sent to LoginApi.getVerifyCode as the code-type argument.
         */
        public int id;
        
        VcodeType(int id) {
            this.id = id;
        }
        
    }
    
    
    private CountDownTimer countDownTimer;
    BackgroundTask<BaseResult> currentTask = null;
 

    /**
     * Returns null when imageString is not valid Base64 (Base64.decode throws and the trace is
     * printed). It also returns null when the bytes are not an image BitmapFactory can decode.
     */
    public static Bitmap decodeBase64Bitmap(String imageString) {
        // Base64的图片字符串，将字符串解析成图片的Byte数组  
        byte[] decodedByte = null;
        Bitmap bm = null;
        try
        {
            decodedByte = Base64.decode(imageString,Base64.DEFAULT);
            
            // 解析成可以显示的Bitmap对象  
            bm = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);  
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return bm;
     }  
    
    /**
     * Posts value as an Integer in msg.obj under the caller's what code. With a null handler,
     * every countdown update is a no-op.
     */
    private void sendCountdown(final Handler handler, final int what, int value) {
        if(handler == null) return;
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = Integer.valueOf(value);
        handler.sendMessage(msg);
    }
    
    
    /**
     * 将bitmap转换成base64字符串
     * @param bitmap
     * @return base64字符串
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
        // PNG is lossless, so the quality argument 100 is ignored. Base64.DEFAULT wraps the
        // encoded text with line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);  
        return Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
    }  
 
    /**
     * Either field may be null when no request or countdown has started; the checks let this run
     * at any time.
     */
    public void cancelRequest() {
        if(currentTask != null)
            currentTask.cancel(true);
        if(countDownTimer != null)
            countDownTimer.cancel();
    }
    
    public void requestVerifyCode(final BaseActivity activity, final String countryCode, final String phoneNumber, final VcodeType vcodeType, final Handler handler, final int what) {
        // Invalid input or no network ends the request here with a toast and a posted 0, so the
        // caller can reset its countdown display without waiting for a response.
        String checkInput =  InputValidator.checkPhone(phoneNumber, activity);
        if(!checkInput.equals(InputValidator.VALID)) {
            activity.showToastMsg(checkInput);
            sendCountdown(handler, what, 0);
            return;
        }
        
        if(!NetworkUtil.isNetworkAvailable(activity)) {
            activity.showToastMsg(ResourceHelper.getString(activity, ResUtil.getStringId(activity, "abc_no_netwrok_connected")));
            sendCountdown(handler, what, 0);
            return;
        }
        
        // Replaces currentTask, so cancelRequest reaches only the most recent request.
        currentTask = new BackgroundTask<BaseResult>(){

            @Override
            protected BaseResult doInBackground() {
               return doRequest();
            }
            
            protected BaseResult doRequest(){
                BaseResult result = null;
                LoginApi la = LoginApi.getInstance(activity);
                result = la.getVerifyCode(countryCode, phoneNumber, vcodeType.id);
                return result;
            }

            protected void onPostExecute(BaseResult object) {
                handleResponse(object);
            }
            @Override
            public Activity getOwnerActivity() {
                return activity;
            }

            // Cancelling stops any running countdown and closes the waiting dialog. Unlike the
            // failure paths, it posts no 0 to the handler.
            @Override
            protected void onCancelled() {
                if(countDownTimer != null) countDownTimer.cancel();
                activity.cancelWaitingDialog();
            }
            
            protected void handleResponse(BaseResult object) {
                activity.cancelWaitingDialog();
                
                Logger.log("Getting VCODE response is received");

                if (object != null) {
                    // A non-null result is cast to EmptyResp; code 0 means the code was sent.
                    EmptyResp result = (EmptyResp) object;
                    if (result.code == 0) {
                        activity.showToastMsg(ResourceHelper.getString(activity,
                                 ResUtil.getStringId(activity, "abc_get_vcode_succeeded")));
                        // Ticks every 1000 ms over countdownSeconds seconds. millisUntilFinished /
                        // 1000 truncates, so 59,400 ms left posts 59; onFinish posts the final 0.
                        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {  
  
                            public void onTick(long millisUntilFinished) {  
                                sendCountdown(handler, what, (int)(millisUntilFinished / 1000));  
                            }  
  
                            public void onFinish() {  
                                sendCountdown(handler, what, 0);  
                            }
                        };

                        countDownTimer.start();
                    } else {
                        // On a non-zero code, the server message is shown only when one is given.
                        // Then 0 is posted and any countdown still running from an earlier success
                        // is stopped.
                        if (result.message != null && !"".equals(result.message)) {
                            activity.showToastMsg(result.message);
                        }
                        
                        sendCountdown(handler, what, 0);  
                        if(countDownTimer == null) return;
                        countDownTimer.cancel();
                    }
                } else {
                    // A null result is treated as a network error.
                    activity.showToastMsg(ResourceHelper.getString(activity,
                            ResUtil.getStringId(activity, "abc_netwrok_error")));
                    if(countDownTimer != null)
                        countDownTimer.cancel();
                    sendCountdown(handler, what, 0);  
                    if(countDownTimer == null) return;
                    countDownTimer.cancel();
                }
            }
            
        };
        currentTask.execute();
        // The dialog is shown after execute(); handleResponse and onCancelled each close it.
        activity.showWaitingDialog();
    }

    
}
