package com.video.downloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {
    public Paint paint;
    public Path clipPath;
    public PorterDuffXfermode xfermode;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
        // DST_OUT needs the view to have its own layer. Without one, the path would mask the pixels
        // already in the window rather than only this image.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is null until the first onSizeChanged, so the image is drawn unrounded before
        // layout.
        if (clipPath != null) {
            paint.setXfermode(xfermode);
            canvas.drawPath(clipPath, paint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.clipPath = new Path();
        // Corner radius is 10 pixels, not dp, so it looks smaller on dense screens.
        final float radius = 10;
        RectF rect = new RectF(0, 0, w, h);
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CCW);
        // Filled outside the rounded rectangle, so DST_OUT clears the corners.
        clipPath.setFillType(Path.FillType.INVERSE_WINDING);
    }
}
