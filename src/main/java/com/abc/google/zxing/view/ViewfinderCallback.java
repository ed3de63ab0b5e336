/*
 * Adapts ZXing's ResultPointCallback to the viewfinder. Each possible result point reported during
 * decoding is passed straight to the ViewfinderView given at construction.
 */
package com.abc.google.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderCallback implements ResultPointCallback {

    private final ViewfinderView viewfinder;

    public ViewfinderCallback(ViewfinderView view) {
        viewfinder = view;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinder.addPossibleResultPoint(point);
    }

}
