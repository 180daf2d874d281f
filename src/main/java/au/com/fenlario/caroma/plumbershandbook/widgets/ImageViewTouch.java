/*
 * Draws its image through one matrix. Pinch gestures scale the matrix about the fingers' focus
 * point, and one-finger drags translate it. When fit-to-screen is on, the matrix is reset to fit
 * and centre the image each time the drawable, the view size or the setting changes, and this
 * discards any zoom or pan. Every touch event goes to the scale detector first, and dragging is
 * ignored while a pinch is in progress.
 */
package au.com.fenlario.caroma.plumbershandbook.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that zooms with two fingers around the pinch and pans with one.
 */
public class ImageViewTouch extends ImageView {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private boolean fitToScreen = false;
	private float lastX;
	private float lastY;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX makes the view draw through setImageMatrix; the other scale types ignore the
		// matrix.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scale factors multiply: gestures of 1.5 and then 2.0 give 3.0. No limit is
				// applied.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/** When true, the image starts scaled to fit the view and centred. */
	public void setFitToScreen(boolean fitToScreen) {
		this.fitToScreen = fitToScreen;
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		Drawable d = getDrawable();
		// Before layout, the width is 0, and a drawable without an intrinsic size reports -1. Both
		// cases leave the matrix alone, and onSizeChanged runs fit again once the view has a size.
		if (!fitToScreen || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		// CENTER scales evenly until the image fits inside the view, then centres it. A 400x200
		// image in a 200x200 view becomes 200x100, with 50 pixels free above and below.
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// The move is relative to the last recorded position. That position is updated on
				// every one-finger event, including the down event, so the first move does not
				// jump.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
		}
		// Returning true keeps the rest of the gesture's events coming to this view.
		return true;
	}
}
