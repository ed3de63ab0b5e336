/*
 * Checks for a camera by trying to open one. It reports false only when Camera.open throws, and it
 * releases any opened camera so other code can use it.
 */
package com.abc.google.zxing.camera;

import android.hardware.Camera;

public class CameraHelper {

    public static boolean hasCamera() {
        boolean hasCamera = true;
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            hasCamera = false;
        }
        if (hasCamera && camera != null) {
            camera.release();
        }
        return hasCamera;
    }

}
