/*
 * Drives the picture through one Matrix: setZoom rebuilds it from scratch (fit, zoom, centre),
 * while the gesture callbacks change it step by step with postScale and postTranslate. Every touch
 * goes to both detectors. Pinches multiply mZoom within 1..mMaxZoom, drags pan only while mZoom is
 * above 1, and flings switch pictures only at zoom 1. After each gesture step, applyMatrix pulls
 * the picture back so it stays centred or edge to edge. A new drawable or a new view size resets
 * to zoom 1.
 */
package dk.velvatec.patterns.shared.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import dk.velvatec.patterns.shared.interfaces.PictureSwitchListener;

/**
 * Image view with pinch zoom between the fitted size (zoom 1) and a maximum zoom, panning while
 * zoomed, double taps handed to a listener and horizontal flings while unzoomed reported as
 * picture switches.
 */
public class TouchImageView extends AppCompatImageView {

	/**
	 * setZoom replaces this matrix's contents and gestures only add to them, so it always holds
	 * the last reset plus every gesture since.
	 */
	private final Matrix mMatrix = new Matrix();
	/**
	 * Zoom relative to the fitted scale; every writer clamps it to 1..mMaxZoom, and 1 means the
	 * whole picture fits the padded area.
	 */
	private float mZoom = 1f;
	private float mMaxZoom = 3f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private PictureSwitchListener mPictureSwitchListener;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// With the MATRIX scale type the view draws with the matrix given to setImageMatrix; other
		// scale types would ignore it.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the new total zoom, then scales only by the ratio actually allowed: at
				// mZoom 2.5, mMaxZoom 3 and a pinch factor of 1.5, the total is capped at 3 and
				// factor is 3 / 2.5 = 1.2.
				float zoom = Math.max(1f, Math.min(mMaxZoom, mZoom * detector.getScaleFactor()));
				float factor = zoom / mZoom;
				mZoom = zoom;
				// Scaling about the pinch focus keeps the point under the fingers in place;
				// applyMatrix then closes any gap this opens at the edges.
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are old minus new position, hence the negation; at zoom 1 the
				// picture already fits, so drags are swallowed.
				if (mZoom > 1f) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only an unzoomed picture switches; a swipe to the left moves to the next one.
				if (mZoom <= 1f && !mScaleDetector.isInProgress() && mPictureSwitchListener != null
						&& Math.abs(velocityX) > Math.abs(velocityY)) {
					mPictureSwitchListener.onAttachmentSwitched(velocityX < 0);
					return true;
				}
				return false;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		// Values below 1 become 1, so the range never inverts; the current mZoom is not rescaled
		// until the next pinch or setZoom.
		mMaxZoom = Math.max(1f, maxZoom);
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		mGestureDetector.setOnDoubleTapListener(listener);
	}

	public void setPictureSwitchListener(PictureSwitchListener listener) {
		mPictureSwitchListener = listener;
	}

	/**
	 * Sets the zoom relative to the fitted size and centres the picture.
	 */
	public void setZoom(float zoom) {
		// mZoom is stored before the size checks, so it changes even when the matrix can't be
		// built yet.
		mZoom = Math.max(1f, Math.min(mMaxZoom, zoom));
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no drawable of known size or no laid-out area there is nothing to fit, and the
		// previous matrix stays as it is.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || width <= 0 || height <= 0) {
			return;
		}
		// The smaller axis ratio makes the whole picture fit: an 800x600 picture in a 400x400 area
		// gives min(0.5, 0.667) = 0.5, then times mZoom.
		float scale = Math.min((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight()) * mZoom;
		mMatrix.setScale(scale, scale);
		// Half the room left on each axis centres the picture: in the example, (400 - 400) / 2 = 0
		// across and (400 - 300) / 2 = 50 down.
		mMatrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2, (height - drawable.getIntrinsicHeight() * scale) / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor can get here before the fields are set.
		if (mGestureDetector != null) {
			setZoom(1f);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the view size, so any resize, including the first layout, refits at
		// zoom 1 and drops any zoom or pan.
		setZoom(1f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees each event first, so isInProgress is already current when
		// onFling checks it.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consuming the event keeps the whole gesture, from down to up, coming to this
		// view.
		return true;
	}

	/**
	 * Keeps the picture centred along a side where it is smaller than the view, and with no gap at
	 * the edges along a side where it is larger, then shows the matrix.
	 */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// Maps the drawable's own bounds through the matrix to find where the picture lands
			// now.
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			mMatrix.mapRect(rect);
			mMatrix.postTranslate(getOffset(rect.left, rect.right, getWidth() - getPaddingLeft() - getPaddingRight()),
					getOffset(rect.top, rect.bottom, getHeight() - getPaddingTop() - getPaddingBottom()));
		}
		setImageMatrix(mMatrix);
	}

	private static float getOffset(float start, float end, int size) {
		// If the picture fits along this axis, it is shifted to the centre: start 10, end 110,
		// size 200 gives (200 - 100) / 2 - 10 = 40. Otherwise a gapping edge is pulled back: start
		// 20 gives -20, and end 180 in size 200 gives 20. If both edges overhang, the offset is 0.
		if (end - start <= size) return (size - (end - start)) / 2 - start;
		if (start > 0) return -start;
		if (end < size) return size - end;
		return 0;
	}
}
