/*
 * Makes an image view square when exactly one of its dimensions is fixed by the parent, copying
 * that size to the other.
 */
package dk.velvatec.patterns.shared.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

		// E.g. width EXACTLY 300 with height AT_MOST or UNSPECIFIED gives 300 × 300.
		if (measureModeWidth == MeasureSpec.EXACTLY && measureModeHeight != MeasureSpec.EXACTLY) {
			setMeasuredDimension(measureWidth, measureWidth);
		} else if (measureModeHeight == MeasureSpec.EXACTLY && measureModeWidth != MeasureSpec.EXACTLY) {
			setMeasuredDimension(measureHeight, measureHeight);
		} else {
			// When both or neither dimension is exact, normal measuring applies and the view may
			// not be square.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
