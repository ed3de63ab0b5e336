/*
 * Draws a dimmed overlay with a centered square frame, plus dots for candidate QR points that the
 * decoder reports from another thread. Points arrive through addPossibleResultPoint into a list
 * guarded by its own lock. Each draw renders the points and then clears them, so every dot shows
 * for one draw only. setPreviewSize must be called before points can be placed; until then only
 * the overlay is drawn.
 */
package com.abc.google.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码取景框：取景框外加暗色蒙层，并画出解码过程中找到的候选点（ViewfinderCallback 送来）。
 * 候选点是预览帧里的坐标，按预览尺寸换算到本视图；竖屏时预览帧被相机转了 90 度。
 */
public final class ViewfinderView extends View {

    /**
     * ARGB values: the mask is black at partial alpha, and the frame and points are opaque.
     */
    private static final int MASK_COLOR = 0x99000000;
    private static final int FRAME_COLOR = 0xFFFF7700;
    private static final int POINT_COLOR = 0xFFFFEB3B;
    /**
     * Only the 20 newest points are kept; the oldest is dropped first.
     */
    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final List<ResultPoint> possiblePoints = new ArrayList<ResultPoint>();
    private int previewWidth;
    private int previewHeight;

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 预览帧的尺寸（相机坐标），用来换算候选点的位置。 */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /** 解码线程调用：记下候选点并请求重画。 */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possiblePoints) {
            possiblePoints.add(point);
            if (possiblePoints.size() > MAX_POINTS) {
                possiblePoints.remove(0);
            }
        }
        // postInvalidate, because this runs on the decode thread, not the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // 取景框：居中的正方形，边长为短边的 2/3
        int side = Math.min(width, height) * 2 / 3;
        // For a 1080x1920 view, side is 720 and the frame is (180, 600, 900, 1320).
        frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four bands (top, left, right, bottom) cover everything outside the frame and leave the
        // frame itself clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);

        // Without a preview size, points cannot be scaled. They stay queued, capped at 20, until a
        // later draw.
        if (previewWidth <= 0 || previewHeight <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(POINT_COLOR);
        // A portrait view showing landscape frames means the display was rotated 90 degrees. Frame
        // y is flipped into view x, and frame x maps to view y. With preview 640x480 and view
        // 1080x1920, point (320,240) lands at (540, 960).
        boolean rotated = height > width && previewWidth > previewHeight;
        synchronized (possiblePoints) {
            for (ResultPoint point : possiblePoints) {
                float x;
                float y;
                if (rotated) {
                    x = (previewHeight - point.getY()) * width / previewHeight;
                    y = point.getX() * height / previewWidth;
                } else {
                    x = point.getX() * width / previewWidth;
                    y = point.getY() * height / previewHeight;
                }
                canvas.drawCircle(x, y, 6, paint);
            }
            // Cleared after drawing, so only points reported since the last draw appear.
            possiblePoints.clear();
        }
    }
}
