/*
 * Forwards to ResUtil so this package shares its name lookup; getViewId maps to the id resource
 * type.
 */
package com.taptap.sdk;

import android.content.Context;

import com.abc.sdk.utils.ResUtil;

/**
 * 按名称查找资源 id（与 ResUtil 相同的查找，找不到时为 0）。
 */
class Utils {

  static int getLayoutId(Context context, String name) {
    return ResUtil.getLayoutId(context, name);
  }

  static int getViewId(Context context, String name) {
    return ResUtil.getId(context, name);
  }
}
