/*
 * Contract for the container that hosts BaseView screens. It controls the title, menu, bottom and
 * logo bars, waiting dialogs and toast messages. It also keeps a stack of BaseView screens that
 * are pushed and popped.
 */
package com.abc.sdk.common.views;

public interface ViewHost {
	
	void showTitleSteps(int step,int won);
	
	void showTitleBar(boolean show);
	
	void setTitleStep1Content(String content);
	
	void setTitleStep2Content(String content);	
	
	void setTitleDesc(int titleDescType,String desc);	
	
	void showMenuItems(int won,int showType);
	
	void showBottomBar(boolean show);
	
	void showLogoBar(int logoVisibleType);	
	
	/**
	 * 获得对话框显示 
	 */
	void showWaitingDialog();
	/**
	 * 取消对话框
	 */
	void cancelWaitingDialog();
	
	void showToastMsg(String msg);
	
	void showMenuDeal(int menuType,int title);
	/**
	 * 压入ui view到主框架
	 * @param bv  界面top view 
	 */
	void pushViewToStack(BaseView bv);
	
	/**
	 * 出栈
	 */
	void popViewFromStack();
	
	/**
	 * 出栈并更新内容
	 */
	void popViewFromStackWithUpdatedContent();

}
