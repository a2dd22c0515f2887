// Stand-in for SimpleCropView's CropImageView (com.isseiaoki.simplecropview), which no registry
// here serves: own code for an image view that hands back the pixels inside its crop frame. The
// frame is kept in image coordinates and starts as the whole image each time an image is set.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CropImageView extends AppCompatImageView {
    // No initializer: ImageView's constructor may already have set it through setImageDrawable.
    private RectF mFrame;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Nothing here moves the frame, so getCroppedBitmap always gives the whole image; in
        // SimpleCropView the user drags and resizes the frame by touch.
        mFrame = drawable != null ? new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) : null;
    }

    /** The image's pixels inside the crop frame, or null when no image with a size is shown. */
    public Bitmap getCroppedBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null || mFrame == null) {
            return null;
        }
        int width = Math.round(mFrame.width());
        int height = Math.round(mFrame.height());
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-mFrame.left, -mFrame.top);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }
}
