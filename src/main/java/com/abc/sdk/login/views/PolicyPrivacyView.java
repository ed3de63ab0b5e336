/*
 * Shows a menu of up to five policy documents (user terms, privacy agreement, anti-addiction
 * convention, child rules, user guide). Each entry has a row layout and a "go" button, and both
 * are wired to this view's single onClick. Rows whose URL from SdkBaseInfo is empty are hidden
 * once, at construction. A click builds the matching terms view and pushes it onto the owning
 * activity's view stack. Attaching configures the activity's title bar, and detaching hides it
 * again.
 */
package com.abc.sdk.login.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.abc.sdk.common.entity.BaseActivity;
import com.abc.sdk.common.entity.SdkBaseInfo;
import com.abc.sdk.common.util.Logger;
import com.abc.sdk.common.util.ResourceHelper;
import com.abc.sdk.common.views.BaseView;
import com.abc.sdk.utils.ResUtil;

public class PolicyPrivacyView extends BaseView{
	BaseActivity activity = null;

	/**
	 * Each layout/button pair below forms one entry; both members of a pair lead to the same
	 * target in onClick.
	 */
	LinearLayout userTermsLayout;
	LinearLayout privateAgreementLayout;
	LinearLayout antiAddictionLayout;
	LinearLayout childRuleLayout;
	LinearLayout userGuideLayout;
	Button userTermsGoButton;
	Button privateAgreementGoButton;
	Button antiAddictionGoButton;
	Button childRuleGoButton;
	Button userGuideGoButton;
	
	public PolicyPrivacyView(BaseActivity activity) {
		super(activity, ResUtil.getLayoutId(activity, "abc_policy_privacy_view"));
		this.activity = activity;	
		initViews();

		
	}
	/**
	 * An empty or null string hides the view with GONE, so it also takes up no layout space; any
	 * other string makes it VISIBLE.
	 */
	private void setViewVisibility(View view , String str ){
		if(TextUtils.isEmpty(str)){
			view.setVisibility(View.GONE);	
		} else{
			view.setVisibility(View.VISIBLE);	
		}
		
	}
	/**
	 * All five layouts and all five buttons must exist in the inflated layout, because each lookup
	 * result is dereferenced at once to attach the listener.
	 */
	private void initViews(){

		userTermsLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_user_terms_layout"));
		userTermsLayout.setOnClickListener(this);
		privateAgreementLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_private_agreement_layout"));
		privateAgreementLayout.setOnClickListener(this);
		antiAddictionLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_anti_addiction_convention_layout"));
		antiAddictionLayout.setOnClickListener(this);
		childRuleLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_policy_privacy_child_layout"));
		childRuleLayout.setOnClickListener(this);
		userGuideLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "abc_policy_userguide_layout"));
		userGuideLayout.setOnClickListener(this);
		
		userTermsGoButton = (Button) findViewById(ResUtil.getId(activity, "abc_user_terms_go"));
		userTermsGoButton.setOnClickListener(this);
		privateAgreementGoButton = (Button) findViewById(ResUtil.getId(activity, "abc_private_agreement_go"));
		privateAgreementGoButton.setOnClickListener(this);
		antiAddictionGoButton = (Button) findViewById(ResUtil.getId(activity, "abc_anti_addiction_convention_go"));
		antiAddictionGoButton.setOnClickListener(this);
		childRuleGoButton =(Button) findViewById(ResUtil.getId(activity, "abc_policy_privacy_child_go"));
		childRuleGoButton.setOnClickListener(this);
		userGuideGoButton = (Button) findViewById(ResUtil.getId(activity, "abc_policy_userguide_go"));
		userGuideGoButton.setOnClickListener(this);
		/**
		 * 初始化显示情况  初始化时判断地址是否获取成功
		 */
		setViewVisibility(userTermsLayout,SdkBaseInfo.getUserAgreementUrl(activity));
		// Visibility is decided only here, so a URL that becomes available after construction does
		// not reveal its row until a new view is built.
		setViewVisibility(privateAgreementLayout,SdkBaseInfo.getPrivateUrl(activity));
		setViewVisibility(antiAddictionLayout,SdkBaseInfo.getGameConventionUrl(activity));
		setViewVisibility(childRuleLayout,SdkBaseInfo.getChildRuleUrl(activity));
		setViewVisibility(userGuideLayout,SdkBaseInfo.getUserGuideUrl(activity));
	}

	@Override
	protected void onAttachedToWindow() {	
		// Shows the title bar and hides the bottom bar before the superclass attach runs, then
		// sets the localized title string as the header text.
		activity.showTitleBar(true);
		activity.showBottomBar(false);
		String titleDesc = ResourceHelper.getString(getContext(),ResUtil.getStringId(getContext(), "abc_user_private_agreement"));	
        activity.setTitleDesc(0, titleDesc);
        
		super.onAttachedToWindow();
	
	}
	

	@Override
	public void onClick(View v) {
		// Resource ids are looked up by name on every click and compared with the clicked view's
		// id, so a row and its button resolve to the same branch.
		int id = v.getId();
		BaseActivity  mActivity = null;
		BaseView  mBaseView = null;
		if (id == ResUtil.getId(activity, "abc_user_terms_layout") || id == ResUtil.getId(activity, "abc_user_terms_go")) {
			Logger.log("PolicyPrivacyView  jump USR_AGREEMENT_URL");
			 mActivity = activity ;
			 mBaseView =new TermsView(activity,TermsView.TermsUrlType.USR_AGREEMENT_URL);
        } else if (id == ResUtil.getId(activity, "abc_private_agreement_layout") || id == ResUtil.getId(activity, "abc_private_agreement_go")) {
        	Logger.log("PolicyPrivacyView  jump TermsForRefuseView and getPrivateAgreementUrl ");
			 mActivity = activity ;
			 // This entry passes the URL string itself to TermsForRefuseView, while the other
			 // entries pass a TermsView.TermsUrlType.
			 mBaseView=new TermsForRefuseView(activity,SdkBaseInfo.getPrivateUrl(activity));			
        } else if (id == ResUtil.getId(activity, "abc_anti_addiction_convention_layout") || id == ResUtil.getId(activity, "abc_anti_addiction_convention_go"))  {
        	Logger.log("PolicyPrivacyView  jump GAME_CONVENTION_URL");
			 mActivity = activity ;
			 mBaseView=new TermsView(activity,TermsView.TermsUrlType.GAME_CONVENTION_URL);
        }  else if (id == ResUtil.getId(activity, "abc_policy_privacy_child_layout") || id == ResUtil.getId(activity, "abc_policy_privacy_child_go"))  {
        	Logger.log("PolicyPrivacyView  jump CHILD_RULE_URL");
			 mActivity = activity ;
			 mBaseView=new TermsView(activity,TermsView.TermsUrlType.CHILD_RULE_URL);
        }   else if (id == ResUtil.getId(activity, "abc_policy_userguide_layout") || id == ResUtil.getId(activity, "abc_policy_userguide_go"))  {
        	Logger.log("PolicyPrivacyView  jump USERGUIDE_URL");
			 mActivity = activity ;
			 mBaseView=new TermsView(activity,TermsView.TermsUrlType.USERGUIDE_URL);
        }  else {
			// Returns for any other id so that pushViewToStack is never called with the null view.
			return;
		}
		// mActivity is always the constructor's activity here, because every non-returning branch
		// assigns it that value.
		mActivity.pushViewToStack(mBaseView);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Undoes the attach setup: the title bar is hidden and showMenuItems gets GONE and
		// VISIBLE, in that order.
		activity.showTitleBar(false);
		activity.showMenuItems(View.GONE, View.VISIBLE);
        super.onDetachedFromWindow();
	}
}
