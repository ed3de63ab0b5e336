/*
 * Hosts a WebView screen inside the SDK's activities and configures it per view type. Navigation
 * stays on the host the screen was opened on, and links to other hosts go to an external activity.
 * Pages call native code through the JsAndroid interface, and its messages arrive on
 * messageHandler on the main thread, where they drive real-name callbacks, account screens and
 * third-party authorisation. All file pickers share one request code and finish only when
 * onActivityResult receives the activity's results. onAttachedToWindow and onVisibilityChanged set
 * the title bar, bottom bar, theme and orientation from viewId, and onDetachedFromWindow destroys
 * the WebView for good.
 */
package com.abc.sdk.login.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.abc.sdk.RealNameInfo;
import com.abc.sdk.common.entity.AccountInfo;
import com.abc.sdk.common.entity.BaseResult;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.entity.SessionPrefs;
import com.abc.sdk.common.util.JsonParser;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.NetworkUtil;
import com.abc.sdk.common.util.RealNameManager;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.util.StringUtil;
import com.abc.sdk.common.util.BackgroundTask;
import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.common.views.WaitingDialog;
import com.abc.sdk.login.ManagementCenterActivity;
import com.abc.sdk.login.ServerCenterActivity;
import com.abc.sdk.login.WebJsInterface;
import com.abc.sdk.login.request.CheckUserStatusReq;
import com.abc.sdk.login.model.CheckUserStatusResp;
import com.abc.sdk.login.model.RealNameDetailWrapperResp;
import com.abc.sdk.login.flow.AccountProvider;
import com.abc.sdk.login.flow.ImageSaver;
import com.abc.sdk.login.flow.JsonInfoBuilder;
import com.abc.sdk.login.flow.LoginApi;
import com.abc.sdk.login.thirdparty.ABCWeiXinLoginActivity;
import com.abc.sdk.login.thirdparty.AlipayLoginUtil;
import com.abc.sdk.utils.ResUtil;
import com.tormerel.jtlyanalytics.Point;
import com.tormerel.jtlyanalytics.plugin.point.entity.ClickData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One class serves several screens. The type passed to the constructor becomes viewId, and later
 * callbacks branch on it, so a new screen type needs matching branches in the constructor,
 * onAttachedToWindow and onVisibilityChanged.
 */
public class BBSView extends BaseView {

	/**
	 * The owning activity. It starts the picker and external intents, and it is finished after a
	 * real-name result.
	 */
	BaseActivity activity = null;
	LayoutInflater inflater = null;
    public WebView webView;
    public ProgressBar progressBar;
	/**
	 * URL the view was opened with. Its host decides which link clicks stay inside the WebView,
	 * and its text picks the title-bar and orientation handling for the service screen.
	 */
	private String url;
	private int screenHeight = 1300;
	/**
	 * Starts as the BBS id, but the constructor always replaces it with the given type.
	 */
	private int viewId = ViewId.BBS_VIEW_ID.getValue();
    /**
     * Callback for the newer multi-URI file chooser. It is set in onShowFileChooser and answered
     * and cleared when the picker result arrives.
     */
    public ValueCallback<Uri[]> fileUploadCallback;
    /**
     * Callback for the older single-URI chooser overloads. It is answered in onActivityResult only
     * when fileUploadCallback is null.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Every picker in this view uses this request code, so onActivityResult tells the requests
     * apart by which callback is set, not by the code.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 298801;
	
	/**
	 * Reports load progress to progressBar and turns the page's file-input requests into picker
	 * activities started on the owning activity.
	 */
	class ABCWebChromeClient extends WebChromeClient {
		
		@Override
        public void onProgressChanged(WebView view, int newProgress) {
			
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(newProgress);
			
			// At progress 1 the WebView height is reset to MATCH_PARENT, so every new load fills
			// the container whatever height it had before.
			if (1 == newProgress) {
				ViewGroup.LayoutParams neLayoutParams = webView.getLayoutParams();
				neLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				webView.setLayoutParams(neLayoutParams);
			}

			// The bar stays visible for every value below 100. For example, 42 shows a partly
			// filled bar and 100 hides it.
			if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
			
            super.onProgressChanged(view, newProgress);
        }

		// Reject pages whose certificate fails verification
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		    handler.cancel();
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
										 WebChromeClient.FileChooserParams fileChooserParams) {
			// If an earlier request was never answered, it is answered with null first so it does
			// not stay pending, and then the new callback replaces it.
			if(fileUploadCallback != null) {
				fileUploadCallback.onReceiveValue(null);
				fileUploadCallback = null;
			}
			fileUploadCallback = filePathCallback;
			Intent intent = fileChooserParams.createIntent();
			try {
				activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				fileUploadCallback = null;
				Toast.makeText(activity.getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
				return false;
			}
			return true;
		}

		/**
		 * The three openFileChooser overloads all ignore their extra arguments. Each asks for any
		 * openable image and stores the single-URI callback in fileCallback.
		 */
		protected void openFileChooser(ValueCallback<Uri> uploadMsg) {

			fileCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			activity.startActivityForResult(
					Intent.createChooser(i, "File Chooser"),
					FILE_CHOOSER_REQUEST_CODE);
		}

		protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {

			fileCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			activity.startActivityForResult(
					Intent.createChooser(i, "File Browser"),
					FILE_CHOOSER_REQUEST_CODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
									   String acceptType, String capture) {

			fileCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			activity.startActivityForResult(
					Intent.createChooser(i, "File Browser"),
					FILE_CHOOSER_REQUEST_CODE);
		}
	}
	
	/**
	 * Builds the view from the abc_bbs_view layout and configures the WebView by type. It loads
	 * url only when the network is available and url is non-empty.
	 */
	public BBSView(final BaseActivity activity, String url, int type) {
		super(activity, ResUtil.getLayoutId(activity.getBaseContext(), "abc_bbs_view"));
		
		Logger.log("BBSView url = " + url);
		viewId = type;
		this.activity = activity;
		this.url = url;
		inflater = LayoutInflater.from(getContext());
		
		// Reads the display height in pixels into screenHeight.
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
	    screenHeight = outMetrics.heightPixels;
		
		webView = (WebView)mainView.findViewById(ResUtil.getId(getContext(), "abc_bbs_webview"));
		webView.setBackgroundColor(Color.parseColor("#fff2ebdc"));
		if (ViewId.BBS_VIEW_ID.getValue() == type) {

		} else if (ViewId.WEIXIN_STORE_VIEW_ID.getValue() == type) {
		}
		
		progressBar = (ProgressBar) mainView.findViewById(ResUtil.getId(getContext(), "abc_bbs_pbar"));
		
		webView.requestFocus();

		// The user-centre type gets DOM storage, third-party cookies, no caching and
		// multiple-window support. It also removes the named JavaScript interfaces. All other
		// types get zoom, wide-viewport and content-access settings instead.
		if(type == ViewId.USER_CENTRY_VIEW_ID.getValue()){
			String dir = activity.getFilesDir().getAbsolutePath() + "/TapTapForumWebCache";

			CookieSyncManager.createInstance(activity);
			webView.getSettings().setDomStorageEnabled(true);
			//It is used to support Cross Domain; a secure page loads no insecure script or resource
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

				// From Lollipop on, an HTTPS page here never loads HTTP sub-resources.
				webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

			}
			webView.getSettings().setAppCacheEnabled(false);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			//Support multiple windows
			webView.getSettings().setSupportMultipleWindows(true);
			webView.getSettings().setAppCachePath(dir);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.isHardwareAccelerated();
				// 移除  searchBoxJavaBridge_
				webView.removeJavascriptInterface("searchBoxJavaBridge_");
				// 移除１安卓内部暴露的方法
				webView.removeJavascriptInterface("accessibility");
				// 移除
				webView.removeJavascriptInterface("accessibilityTraversal");
			}

		}else{
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setUseWideViewPort(true);
			//Allow access content providers
			webView.getSettings().setAllowContentAccess(true);
		}
		
		// These settings apply to every type. JavaScript stays enabled so that pages can call the
		// JsAndroid interface registered below.
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setLoadWithOverviewMode(true); 
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		// The interface gets messageHandler, so calls made from page script come back to
		// handleMessage on the main looper.
		webView.addJavascriptInterface(new WebJsInterface(this.activity, messageHandler), "JsAndroid");
		
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				// The bottom bar of a ManagementCenterActivity is hidden when the finished URL
				// contains any of these fragments or the type is BBS or one of the real-name
				// types, and it is shown otherwise. Other activities are left as they are.
				if(url.contains(".com/sdkv2") ||
						url.contains("kf.s") ||
						url.contains("kf2.s") ||
						url.contains("e.com/sdkv2") ||
						url.contains("kf.c") ||
						url.contains("kf2.c") ||
						type == ViewId.BBS_VIEW_ID.getValue() ||
						type == ViewId.REALNAME_VIEW_ID.getValue() ||
						type == ViewId.CHARGE_REALNAME_VIEW_ID.getValue()
						) {

					if (BBSView.this.activity instanceof ManagementCenterActivity) {
						((ManagementCenterActivity) BBSView.this.activity).showBottomBar(false);
					}

				} else {
					if (BBSView.this.activity instanceof ManagementCenterActivity) {
						((ManagementCenterActivity) BBSView.this.activity).showBottomBar(true);
					}
				}

				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A tel: link goes to whatever activity handles ACTION_VIEW. If starting it
				// throws, false lets the WebView handle the URL itself.
				if(url.startsWith("tel:")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						BBSView.this.activity.startActivity(intent);
						return true;
					} catch (Exception e){
						return false;
					}
				}else if(url.startsWith("taptap:")){
					// Links with this scheme are consumed and nothing is loaded.
					return true;
				}
				// Pages in this view reach JsAndroid, so only pages on the host it was opened on load
				// here; a link to another host opens in the browser.
				Uri target = Uri.parse(url);
				// The host check is skipped when the view has no url or the target has no host, so
				// such URLs fall through to the in-view load below.
				if (BBSView.this.url != null && target.getHost() != null
						&& !target.getHost().equalsIgnoreCase(Uri.parse(BBSView.this.url).getHost())) {
					try {
						BBSView.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, target));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				// Same-host links are loaded by hand so the current page URL can be sent as the
				// Referer header. The method returns true because the load has already been
				// issued.
				Map<String,String> map = new HashMap<String, String>();
				if(view.getUrl() != null){
					map.put("Referer" ,view.getUrl());
				}
				view.loadUrl(url,map);
				return true;

			}
		});
		
		webView.setWebChromeClient(new ABCWebChromeClient());

		// With no network, only a toast is shown and nothing is loaded. A null or empty url also
		// leaves the WebView blank.
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			this.activity.showToastMsg(ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_no_netwrok_connected")));
		} else if (url != null && !"".equals(url)) {
			webView.loadUrl(url);
		}
		
		SdkBaseInfo.getExtraInfo(getContext());

		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The hit test tells a long press on an image (plain or inside a link) from other
				// content. Only images get the save dialog, and any other long press returns false
				// so the default handling applies.
				final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
				if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
						hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setMessage(ResUtil.getStringId(getContext(), "abc_user_account_info_btn_txt"));
					builder.setPositiveButton(ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_activate_dialog_ok")), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 获取图片的路径：
							final String saveImgUrl = hitTestResult.getExtra();
							// Downloading and saving run on a new thread, off the main thread. The
							// image URL comes from the hit-test extra captured when the dialog was
							// built.
							new Thread(new Runnable() {
								@Override
								public void run() {
									// 下载图片到本地：
									final Bitmap bitmap = ImageSaver.downloadBitmap(saveImgUrl);
									final String fileName = ImageSaver.getFileName(saveImgUrl);
									ImageSaver.saveBitmap(activity, bitmap, fileName);
								}
							}).start();
						}
					});
					builder.setNegativeButton(ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_activate_dialog_cancel")), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.create().show();
					// Returning true consumes the long press, so the WebView's own menu does not
					// also appear.
					return true;
				}
				return false;
			}
		});
		
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back moves back through the WebView's history while it has any. Once at the
				// first page it returns false, so the key passes on to the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {  
					if ((keyCode == KeyEvent.KEYCODE_BACK)) {  
						if (webView.canGoBack()) {  
							webView.goBack();
							return true;  
						}  
					}
				}
				return false;
			}
		});

	}

	/**
	 * Returns the type given to the constructor.
	 */
	public int getType() {
		return viewId;
	}
	
	@Override
	protected void onAttachedToWindow() {
		
		// The title bar starts visible, and each branch below may hide it and pick the title. A
		// null title goes to setTitleDesc for the user-centre group and for the red-paper screen.
		this.activity.showTitleBar(true);
		
		String title = "";
		// The service screen hides the title bar when url contains an http or https scheme. It
		// forces portrait unless url contains "qrcode".
		if (ViewId.SERVICE_VIEW_ID.getValue() == viewId) {
			title = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_dragon_cust"));
			if (url.contains("http://") || url.contains("https://")) {
				this.activity.showTitleBar(false);
			}
			if (!url.contains("qrcode")) {
				if (this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			
		} else if (ViewId.USER_CENTRY_VIEW_ID.getValue() == viewId ||
				ViewId.GAME_ZONE_VIEW_ID.getValue() == viewId ||
				ViewId.MESSAGE_VIEW_ID.getValue() == viewId ||
				ViewId.NEW_VIEW_ID.getValue() == viewId
				) {
			// These screens are drawn transparent over the dialog theme, with no title or bottom
			// bar. postInvalidate makes the new backgrounds appear.
			this.activity.showTitleBar(false);
			this.activity.showBottomBar(false);
			setBackgroundColor(ResourceHelper.getColor2(getContext(), android.R.color.transparent));
			this.activity.setTheme(ResUtil.getStyleId(this.activity, "abc_DialogTheme"));
			mainView.setBackgroundColor(ResourceHelper.getColor2(getContext(), android.R.color.transparent));
			webView.setBackgroundColor(ResourceHelper.getColor2(getContext(), android.R.color.transparent));
			postInvalidate();
			title = null;
			
		} else if (ViewId.WEIXIN_KEIFU_VIEW_ID.getValue() == viewId) {
			this.activity.showTitileCloseButton(true);
			title = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_mc_s_1"));
		} else if (ViewId.WEIXIN_STORE_VIEW_ID.getValue() == viewId) {
			// The store screen forces landscape and keeps the bottom bar. BBS, below, forces
			// portrait and hides both bars.
			this.activity.showTitleBar(false);
			this.activity.showBottomBar(true);
			if (this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			title = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_dragon_wxstore"));
		} else if (ViewId.BBS_VIEW_ID.getValue() == viewId) {

			this.activity.showTitleBar(false);
			this.activity.showBottomBar(false);

			if (this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			title = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_m_title_bbs"));
		} else if (ViewId.REALNAME_VIEW_ID.getValue() == viewId) {
			this.activity.showTitileCloseButton(true);
		} else if (ViewId.CHARGE_REALNAME_VIEW_ID.getValue() == viewId) {
			this.activity.showTitileCloseButton(true);
		} else if (ViewId.RED_PAPER_VIEW_ID.getValue() == viewId) {
			this.activity.showTitleBar(false);
			this.activity.showTitileCloseButton(true);
			title = null;
		} else {
			this.activity.showTitileCloseButton(true);
			title = ResourceHelper.getString(getContext(), ResUtil.getStringId(getContext(), "abc_m_title_bbs"));
		}
		
		this.activity.setTitleDesc(View.VISIBLE, title);
		
		super.onAttachedToWindow();
	}

	/**
	 * Waiting dialog for verifyRealName. Cancelling it stops the check and finishes the activity.
	 */
	private Dialog loadingDialog;
	private BackgroundTask<String> loadTask = null;
	/**
	 * Set when the user cancels the waiting dialog. handleStatus then stops after dismissing the
	 * dialog, so the callback is not answered from that path.
	 */
	private boolean cancelled = false;

	/**
	 * Checks the user's status with LoginApi in the background. The callback gets true with
	 * realNameInfo only when the response parses with code 0, userType 1 and flag 1, and false
	 * otherwise. The activity is finished on every path.
	 */
	private void verifyRealName(final CheckUserStatusReq data, final RealNameManager.RealNameCallback callback, final RealNameInfo realNameInfo){
		loadTask = new BackgroundTask() {
			@Override
			protected String doInBackground() {
				return requestStatus();
			}

			@Override
			protected void onCancelled() {
				// When the task is cancelled, the callback gets false and the activity is
				// finished.
				callback.onResult(false, null);
				activity.finish();
			}

			@Override
			public Activity getOwnerActivity() {
				return activity;
			}

			private String requestStatus(){
				return LoginApi.getInstance(activity).checkUserStatus(data);
			}

			protected void handleStatus(String respStr){

				// The waiting dialog is dismissed before the cancelled check, so it closes on
				// every path.
				WaitingDialog.dismissDialog(loadingDialog);
				if (cancelled){
					return;
				}
				BaseResult result;
				if (!StringUtil.isBlank(respStr)
					&& (result = JsonParser.fromJson(BaseResult.class, respStr)) != null
					&& result.code == 0) {
					// The same response string is parsed twice: first as BaseResult for its code,
					// then as CheckUserStatusResp for userType and flag. A code of 0 with flag 0
					// still ends in false.
					CheckUserStatusResp checkUserStatusResp = JsonParser.fromJsonNamed(CheckUserStatusResp.class, respStr);
					if (checkUserStatusResp != null && checkUserStatusResp.userType == 1 && checkUserStatusResp.flag == 1) {
						callback.onResult(true, realNameInfo);
					} else {
						callback.onResult(false, null);
					}
				}else {
					callback.onResult(false, null);
				}
				activity.finish();
			}

			@Override
			protected void onPostExecute(Object result) {
				handleStatus((String) result);
			}

		};
		// The task starts before the cancelable dialog is shown. Cancelling the dialog sets
		// cancelled, cancels the task and finishes the activity.
		loadTask.execute();
		loadingDialog = WaitingDialog.showCancelable(activity, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelled = true;
				loadTask.cancel(true);
				activity.finish();
			}
		});
	}
	
	
	/**
	 * Builds the info JSON from JsonInfoBuilder and passes it to the page's setup function. Any
	 * failure while adding RandomNum is caught, and the JSON is sent without that key.
	 */
	public void pushInfoToWeb(final Activity activity) {

		JSONObject json = JsonInfoBuilder.getInstance(activity).build();
        try {
            AccountInfo acc = AccountProvider.getLastAccount(activity);
            String token = SessionPrefs.getToken(activity);
            String randomNum = null;
            // RandomNum carries the last account's password only when the stored token equals that
            // account's name. Otherwise it is put as null.
            if (acc != null && token.equals(acc.accountName)) {
                randomNum = acc.password;
            }
            json.put("RandomNum", randomNum);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // The JSON is inlined as a call to setup in a javascript: URL. Below API 19 that URL is
        // loaded, and from 19 on it runs through evaluateJavascript with its result ignored.
        String jsStr = "javascript:setup(" + json.toString() + ")";
        // evaluateJavascript exists from API 19 on
        if (Build.VERSION.SDK_INT < 19) {
            webView.loadUrl(jsStr);
        } else {
            webView.evaluateJavascript(jsStr, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
	}


	@Override
	public void onClick(View v) {
	}

	/**
	 * Restores full-screen window flags and hides the title UI. It then clears the WebView cache,
	 * deletes the two WebView databases and destroys the WebView, so no WebView call may follow
	 * once this has run.
	 */
	@Override
	protected void onDetachedFromWindow() {
		
		Logger.log("BBSView onDetachedFromWindow() called");
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.activity.showTitileCloseButton(false);
		this.activity.showTitleBar(false);
		this.activity.setTitleDesc(View.GONE, "");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
		webView.clearCache(true);
		getContext().deleteDatabase("webview.db");
		getContext().deleteDatabase("webviewCache.db");
		webView.destroy();
		
		super.onDetachedFromWindow();
	}

	/**
	 * Acts only when the abc_webview_content view becomes visible. The user-centre, game-zone,
	 * message and store screens then reapply their theme and bar state.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if(visibility == View.VISIBLE) {
			if (changedView.getId() == ResUtil.getId(getContext(), "abc_webview_content")) {
				if (ViewId.USER_CENTRY_VIEW_ID.getValue() == viewId) {
					this.activity.setTheme(ResUtil.getStyleId(this.activity,"abc_DialogTheme"));
					mainView.setBackgroundColor(ResourceHelper.getColor2(changedView.getContext(), android.R.color.transparent));
					webView.setBackgroundColor(ResourceHelper.getColor2(changedView.getContext(), android.R.color.transparent));
					// The user-centre screen shows the bottom bar only when the current URL is
					// known and contains none of the fragments that hide it in onPageFinished.
					String tempUrl = webView.getUrl();
					if (tempUrl != null &&
							!tempUrl.contains(".com/sdkv2") &&
							!tempUrl.contains("kf.s") &&
							!tempUrl.contains("kf2.s") &&
							!tempUrl.contains("e.com/sdkv2") &&
							!tempUrl.contains("kf.c") &&
							!tempUrl.contains("kf2.c")) {
						if (this.activity instanceof ManagementCenterActivity) {
							((ManagementCenterActivity) this.activity).showBottomBar(true);
						}
					}
				}else if (ViewId.GAME_ZONE_VIEW_ID.getValue() == viewId ||
						ViewId.MESSAGE_VIEW_ID.getValue() == viewId
						) {
					this.activity.setTheme(ResUtil.getStyleId(this.activity,"abc_DialogTheme"));
					mainView.setBackgroundColor(ResourceHelper.getColor2(changedView.getContext(), android.R.color.transparent));
					webView.setBackgroundColor(ResourceHelper.getColor2(changedView.getContext(), android.R.color.transparent));
					this.activity.showBottomBar(false);
				} else if (ViewId.WEIXIN_STORE_VIEW_ID.getValue() == viewId) {
					this.activity.showBottomBar(true);
				}
			}
		}
		super.onVisibilityChanged(changedView, visibility);
	}
	
	/**
	 * Must be called with the activity's results for the pickers to finish. The multi-URI callback
	 * takes priority. A cancelled pick, or missing data, hands null to the older callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == FILE_CHOOSER_REQUEST_CODE) {
			if(fileCallback == null && fileUploadCallback == null) {
				return;
			}
			Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
			if (fileUploadCallback != null) {
				handleFileResult(requestCode, resultCode, data);
			} else if (fileCallback != null) {
				fileCallback.onReceiveValue(result);
				fileCallback = null;
			}
		}
	}

    /**
     * Builds the URI array for the multi-URI callback. It stays null unless the result is OK with
     * data. If the intent carries a data string, that single URI replaces any clip-data items. For
     * example, three clip items and no data string give three URIs, and a data string gives one.
     */
    private void handleFileResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == FILE_CHOOSER_REQUEST_CODE){
			if(fileUploadCallback == null)
				return; 
			Uri[] results = null;
			if (resultCode == Activity.RESULT_OK && data != null) {
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();

				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}

				if (dataString != null) {
					results = new Uri[]{Uri.parse(dataString)};
				}
			}
			// The callback is answered and then cleared, so a later result with the same code
			// cannot answer it twice.
			fileUploadCallback.onReceiveValue(results);
			fileUploadCallback = null;
		}
	}
    
	/**
	 * Passes the message's string payload to AlipayLoginUtil with this WebView attached.
	 */
	private void openAlipayAuth(Message msg) {

		AlipayLoginUtil authUtil = new AlipayLoginUtil();
		authUtil.setWebView(webView);
		authUtil.openAuthScheme(this.activity, (String) msg.obj);
	}
	
	
	/**
	 * Registers with WeiXin and shows the waiting dialog. The message contents are not used.
	 */
	private void startWeixinLogin(Message msg) {
		ABCWeiXinLoginActivity.regAppToWeiXin(this.activity);
        this.activity.showWaitingDialog();
	}

	/**
	 * Receives the messages posted through the JsAndroid interface, on the main looper. Each what
	 * value selects one native action.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WebJsInterface.JsMessageType.REALNAME_ENVIRONMENT.getValue()) {
				BBSView.this.pushInfoToWeb(BBSView.this.activity);
			} else if (msg.what == WebJsInterface.JsMessageType.REALNAME_RESULT.getValue()) {
                // The real-name callback is a static field on whichever activity type hosts the
                // view. It stays null for any other host.
                RealNameManager.RealNameCallback realNameCallback = null;
				if (BBSView.this.activity instanceof ManagementCenterActivity) {
					realNameCallback = ManagementCenterActivity.resultCallback;
				}else if (BBSView.this.activity instanceof ServerCenterActivity) {
					realNameCallback = ServerCenterActivity.resultCallback;
				}
				// With no callback, only a click event with the VIP level is recorded. The method
				// returns before the activity would be finished.
				if (realNameCallback == null) {
					Point.doCLICK(BBSView.this.getContext(),new ClickData("EV-ClickRNWB01",SessionPrefs.getVipLevel(BBSView.this.getContext()) + ""));
					return;
				}
				try {
					RealNameDetailWrapperResp resp = JsonParser.fromJson(RealNameDetailWrapperResp.class, (String) msg.obj);
					if (resp == null) {
                        realNameCallback.onResult(false,null);
                    }else {
						CheckUserStatusReq checkData = JsonParser.fromJsonNamed(CheckUserStatusReq.class, (String) msg.obj);
						// When the payload also parses as a check request, the status check
						// decides the result and finishes the activity itself, hence the early
						// return. Otherwise the detail's realNameInfo is reported as success.
						if (checkData != null){
							verifyRealName(checkData,realNameCallback,resp.detailResp.detail.realNameInfo);
							return;
						}else{
							realNameCallback.onResult(true, resp.detailResp.detail.realNameInfo);
						}
                    }
				} catch (Exception e) {
                    // A parse error, or a missing nested detail, reports false. The activity is
                    // then finished.
                    realNameCallback.onResult(false,null);
				}
				BBSView.this.activity.finish();
			} else if (msg.what == WebJsInterface.JsMessageType.OPENACCOUNTMANNAGEVIEW.getValue()) {
				BBSView.this.activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (BBSView.this.activity instanceof ManagementCenterActivity) {
							((ManagementCenterActivity) BBSView.this.activity).showView(ViewId.NET_ACCOUNT_MANAGEMENT_VIEW_ID.getValue());
						} else if (BBSView.this.activity instanceof ServerCenterActivity) {
							((ServerCenterActivity) BBSView.this.activity).showView(ViewId.NET_ACCOUNT_MANAGEMENT_VIEW_ID.getValue());
						}
					}
				});

			} else if (msg.what == WebJsInterface.JsMessageType.REALNAMEAUTHENTICATION.getValue()) {
                RealNameManager.RealNameCallback realNameCallback = null;
                if (BBSView.this.activity instanceof ManagementCenterActivity) {
                    realNameCallback = ManagementCenterActivity.resultCallback;
                }else if (BBSView.this.activity instanceof ServerCenterActivity) {
                    realNameCallback = ServerCenterActivity.resultCallback;
                }
                try {
                    // Fields a, b, c and d of the JSON payload go to RealNameManager.activate. If
                    // the payload is not valid JSON, a present callback gets false.
                    JSONObject jsonObject = new JSONObject((String)msg.obj);
                    String valueA = jsonObject.optString("a");
                    String valueB = jsonObject.optString("b");
                    String valueC = jsonObject.optString("c");
                    String valueD = jsonObject.optString("d");
                    RealNameManager.getInstance().activate(BBSView.this.activity,valueA,valueB,valueC,valueD,realNameCallback);
                } catch (Exception e) {
                	if (realNameCallback != null) {
						realNameCallback.onResult(false,null);
					}
                }
			} else if (msg.what == WebJsInterface.JsMessageType.VERKFICATIONCODE.getValue()) {
				// The message string goes to RealNameManager.authenticate with null and 0 as the
				// other arguments.
				RealNameManager.getInstance().authenticate(BBSView.this.activity, (String)msg.obj, null, 0);
			} else if (msg.what == WebJsInterface.JsMessageType.CALLTHIRDAUTH.getValue()) {
				// 1: Alipay, 2: WeChat
				if (msg.arg1 == 1) {
					openAlipayAuth(msg);
				} else if (msg.arg1 == 2) {
					startWeixinLogin(msg);
				}
			}
		}
	};

}
