package com.pelnerel.fameui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelnerel.main.FameActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * A button laid out on a virtual 1000 x 1000 screen, (x, y) its centre and (w, h) its size, that
 * setCoordinates scales to the real one. Its image is an asset; a caption string is drawn over it
 * when captionId is not 0.
 */
public class FameButton {
    private static final float VIRTUAL_SIZE = 1000f;

    private final int x, y, w, h;
    private final String asset;
    private final int captionId;

    private final Rect rect = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint captionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap = null;
    private String caption = null;

    public FameButton(int xSize, int ySize, int x, int y, int w, int h, String asset, int captionId) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.asset = asset;
        this.captionId = captionId;
        captionPaint.setColor(0xFFFFFFFF);
        captionPaint.setTextAlign(Paint.Align.CENTER);
        setCoordinates(xSize, ySize);
    }

    public void setCoordinates(int xSize, int ySize) {
        // The size scales by the smaller side, so that the image keeps its shape in either
        // orientation.
        float k = Math.min(xSize, ySize) / VIRTUAL_SIZE;
        int centreX = Math.round(x * xSize / VIRTUAL_SIZE);
        int centreY = Math.round(y * ySize / VIRTUAL_SIZE);
        int halfW = Math.round(w * k / 2);
        int halfH = Math.round(h * k / 2);
        rect.set(centreX - halfW, centreY - halfH, centreX + halfW, centreY + halfH);
    }

    public void load() {
        try {
            InputStream in = FameActivity.getFameActivity().getAssets().open(asset);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (captionId != 0) caption = FameActivity.getFameActivity().getString(captionId);
    }

    public void free() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        captionPaint.setAlpha(alpha);
    }

    public void draw(Canvas canvas) {
        if (bitmap != null) canvas.drawBitmap(bitmap, null, rect, paint);
        if (caption != null) {
            // A sixth of the button's height, narrowed to nine tenths of its width.
            captionPaint.setTextSize(rect.height() / 6f);
            float width = captionPaint.measureText(caption);
            if (width > rect.width() * 0.9f) {
                captionPaint.setTextSize(captionPaint.getTextSize() * rect.width() * 0.9f / width);
            }
            float baseline = rect.exactCenterY() - (captionPaint.ascent() + captionPaint.descent()) / 2;
            canvas.drawText(caption, rect.exactCenterX(), baseline, captionPaint);
        }
    }

    public boolean ifTouched(float x, float y) {
        return rect.contains((int) x, (int) y);
    }
}
