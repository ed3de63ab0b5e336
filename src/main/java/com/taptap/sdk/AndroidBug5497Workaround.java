/*
 * assistActivity attaches a global layout listener to the content frame's first child. Each layout
 * pass measures the visible window height, resizes the child only when that height has changed,
 * and remembers it.
 */
package com.taptap.sdk;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏窗口里 adjustResize 不起作用（Android issue 5497）：软键盘弹出时，
 * 把内容根视图的高度改成窗口可见区域的高度，键盘收起后再恢复。
 */
class AndroidBug5497Workaround {

  private final View contentChild;
  private final ViewGroup.LayoutParams childParams;
  private int lastUsableHeight;

  static void assistActivity(Activity activity) {
    new AndroidBug5497Workaround(activity);
  }

  private AndroidBug5497Workaround(Activity activity) {
    FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
    contentChild = content.getChildAt(0);
    childParams = contentChild.getLayoutParams();
    contentChild.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            resizeChild();
          }
        });
  }

  private void resizeChild() {
    Rect visible = new Rect();
    contentChild.getWindowVisibleDisplayFrame(visible);
    int usableHeight = visible.bottom - visible.top;
    // The change check matters because requestLayout causes another layout pass, which would
    // otherwise repeat the resize.
    if (usableHeight <= 0 || usableHeight == lastUsableHeight) {
      return;
    }
    int fullHeight = contentChild.getRootView().getHeight();
    int hidden = fullHeight - usableHeight;
    // More than a quarter of the root hidden counts as the keyboard: with a 2000 px root and 1200
    // px visible, 800 exceeds 500, so the child becomes 1200 high.
    if (hidden > fullHeight / 4) {
      // 键盘弹出：内容只占可见区域。
      childParams.height = usableHeight;
    } else {
      // 键盘收起：恢复铺满。
      childParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }
    contentChild.requestLayout();
    lastUsableHeight = usableHeight;
  }
}
