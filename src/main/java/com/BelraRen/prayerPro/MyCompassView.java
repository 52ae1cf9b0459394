/*
 * Draws a qibla dial bitmap and a pointer bitmap, both centred in the view and turned together by
 * the gap between a device heading and a shift angle. setAngles stores the two angles and calls
 * invalidate, which leads to onDraw. onDraw rotates the canvas once for both bitmaps. It also
 * picks the pointer's opacity from how near that gap is to zero, so the pointer appears only close
 * to alignment. Both bitmaps are decoded once, in the constructor.
 */
package com.BelraRen.prayerPro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

public class MyCompassView extends View {
    private Bitmap qiblaBitmap;
    private Bitmap pointerBitmap;
    private Paint strokePaint;
    private Paint pointerPaint;

    /**
     * Both values are degrees, as the 360 wrap in onDraw treats them. Drawing depends only on
     * heading minus shiftAngle.
     */
    private float heading = 0;
    private float shiftAngle = 0f;

    public MyCompassView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        pointerPaint = new Paint();
        pointerPaint.setAlpha(255);
        pointerPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2);
        strokePaint.setTextSize(25);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GREEN);
        strokePaint.setFilterBitmap(true);
        strokePaint.setDither(true);

        // Decoded once here rather than per frame. onDraw reads both bitmaps' sizes on every pass,
        // so the decodes must succeed before the first draw.
        qiblaBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qibla);
        pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qibla_pointer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getMeasuredWidth() / 2;
        int cy = getMeasuredHeight() / 2;

        int imageHeight = qiblaBitmap.getHeight();
        int imageWidth = qiblaBitmap.getWidth();
        int pointerImageHeight = pointerBitmap.getHeight();
        int pointerImageWidth = pointerBitmap.getWidth();


        // Centring uses integer division: a 480 px wide view and a 400 px image give left = 40.
        int left = (getMeasuredWidth() - imageWidth) / 2;
        int top = (getMeasuredHeight() - imageHeight) / 2;
        int pointerLeft = (getMeasuredWidth() - pointerImageWidth) / 2;
        int pointerTop = (getMeasuredHeight() - pointerImageHeight) / 2;


        Log.d("Canvas", "Rotate " + heading + " shift angle = " + shiftAngle);

        // One rotation about the centre applies to both bitmaps drawn after it. With heading 90
        // and shift 30 the canvas turns by -60 degrees.
        canvas.rotate(-(heading - shiftAngle), cx, cy);

        // The closer the heading is to the qibla, the more visible the pointer
        if ((heading - shiftAngle + 360) % 360 <= 5 || (heading - shiftAngle + 360) % 360 > 355) {
            pointerPaint.setAlpha(255);
        } else {
            if ((heading - shiftAngle + 360) % 360 <= 10 || (heading - shiftAngle + 360) % 360 >= 350) {

                pointerPaint.setAlpha(128);
            } else {
                if ((heading - shiftAngle + 360) % 360 <= 20 || (heading - shiftAngle + 360) % 360 >= 340) {

                    pointerPaint.setAlpha(56);
                } else {
                    pointerPaint.setAlpha(0);
                }
            }
        }

        canvas.drawBitmap(qiblaBitmap, left, top, strokePaint);
        canvas.drawBitmap(pointerBitmap, pointerLeft, pointerTop, pointerPaint);
    }

    /**
     * invalidate only schedules a redraw, so several calls before the next frame draw just the
     * latest angles.
     */
    public void setAngles(float heading, float shiftAngle) {
        this.heading = heading;
        this.shiftAngle = shiftAngle;
        invalidate();
    }
}
