/*
 * Redraws itself about every 100 ms. Each onDraw dims the area outside a centred frame, outlines
 * the frame, draws the laser line at its next alpha step and plots the points gathered since the
 * last draw, then schedules the next draw. The decode thread adds points through
 * addPossibleResultPoint while onDraw reads and clears them on the UI thread, both under the
 * view's lock.
 */
package com.velrotro.mizone.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.velrotro.mizone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Darkens the preview around a centred square frame, with a blinking laser line across it and the
 * points the decoder is finding.
 */
public class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 100L;
	/**
	 * One full blink takes eight draws, about 0.8 s at the 100 ms delay.
	 */
	private static final int[] LASER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	private final int pointColor;
	private int laserIndex;
	// Points as fractions of the view's width and height.
	private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
		pointColor = getResources().getColor(R.color.possible_result_points);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// For example, a 1080 x 1920 view gives side 648 and a frame from (216, 636) to (864,
		// 1284).
		int side = Math.min(width, height) * 3 / 5;
		Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2,
				(height + side) / 2);

		paint.setColor(maskColor);
		// Four rectangles cover the area around the frame without overlapping it, so the preview
		// inside the frame stays undimmed.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(frameColor);
		// The borders are 2 px wide and drawn inside the frame's edges.
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 2, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + 2, frame.bottom, paint);
		canvas.drawRect(frame.right - 2, frame.top, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - 2, frame.right, frame.bottom, paint);

		paint.setColor(laserColor);
		// setAlpha after setColor replaces the colour's own alpha with the current step.
		paint.setAlpha(LASER_ALPHA[laserIndex]);
		laserIndex = (laserIndex + 1) % LASER_ALPHA.length;
		int middle = frame.centerY();
		// This draws a 3 px tall line across the frame's middle, inset from the side borders.
		canvas.drawRect(frame.left + 2, middle - 1, frame.right - 2, middle + 2, paint);

		paint.setColor(pointColor);
		synchronized (this) {
			for (ResultPoint point : possibleResultPoints) {
				// The points are stored as fractions, so multiplying by the view size places them;
				// each is drawn as a circle of 6 px radius.
				canvas.drawCircle(point.getX() * width, point.getY() * height, 6f, paint);
			}
			// Clearing after drawing means each point shows for one frame only unless the decoder
			// keeps finding it.
			possibleResultPoints.clear();
		}
		// This schedules the next draw, which keeps the animation running without any outside
		// calls.
		postInvalidateDelayed(ANIMATION_DELAY);
	}

	public void drawViewfinder() {
		// This forces an immediate redraw in addition to the self-scheduled ones.
		invalidate();
	}

	/**
	 * Called from the decode thread.
	 */
	public synchronized void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}
}
