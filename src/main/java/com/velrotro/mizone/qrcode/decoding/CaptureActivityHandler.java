/*
 * Drives QR scanning as a loop between the main thread and a private decode thread. The
 * constructor builds decode hints, starts the thread and the preview, and asks for the first
 * frame, which CameraManager delivers straight to the decode thread's handler. The decode thread
 * answers here with decode_failed, which asks for the next frame, or decode_succeeded, which hands
 * the result and a thumbnail to QRCaptureActivity and stops asking. state guards the loop: auto
 * focus repeats only in PREVIEW, and quitSynchronously sets DONE before stopping the camera and
 * the thread.
 */
package com.velrotro.mizone.qrcode.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.velrotro.mizone.R;
import com.velrotro.mizone.activity.QRCaptureActivity;
import com.velrotro.mizone.qrcode.camera.CameraManager;
import com.velrotro.mizone.qrcode.view.ViewfinderView;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the scan on the main thread: asks the camera for a frame, has the decode thread read it,
 * and asks again until a code is found, which goes to the activity.
 */
public class CaptureActivityHandler extends Handler {

	/**
	 * PREVIEW means a frame is being decoded; SUCCESS means a code was found, and it is also the
	 * starting state so that restartPreviewAndDecode will run; DONE means quitSynchronously has
	 * been called.
	 */
	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final QRCaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public CaptureActivityHandler(QRCaptureActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Without a list of formats the reader tries them all.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// The thread gets the viewfinder so it can report candidate points, and it adds its own
		// callback entry to the hints map passed in.
		decodeThread = new DecodeThread(this, hints, activity.getViewfinderView());
		decodeThread.start();
		// SUCCESS must be set first because restartPreviewAndDecode acts only from that state.
		state = State.SUCCESS;
		// The preview must already be running because CameraManager ignores frame and focus
		// requests otherwise.
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			// Focus again and again while scanning.
			if (state == State.PREVIEW) {
				// CameraManager posts this same message back after its focus delay, so this branch
				// keeps focus cycling until state leaves PREVIEW.
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.decode_succeeded) {
			// No new frame is requested here, so scanning stops after the first code that is
			// found.
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("barcode_bitmap"));
		} else if (message.what == R.id.decode_failed) {
			state = State.PREVIEW;
			// Each unreadable frame leads to a fresh one-shot frame request, which keeps the loop
			// running while state is PREVIEW.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	/**
	 * Stops the preview and the decode thread; no result comes after this returns.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// quit ends the decode thread's Looper.loop, so run returns and the thread can end.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			// This waits at most half a second; if a decode is still running, join returns anyway
			// and that frame's answer may still be posted.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
		}
		// This drops any answers posted before or during the join, so handleMessage passes no late
		// code to the activity.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			// The frame goes straight to the decode thread's handler; getHandler blocks until that
			// thread has created it.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			// This redraws the viewfinder each time the decode loop restarts.
			activity.drawViewfinder();
		}
	}

	/**
	 * Decodes whole preview frames on its own looper. The points the reader finds go to the
	 * viewfinder: the landscape frame is shown turned a quarter clockwise, so a point (x, y) of a
	 * w x h frame lies at (1 - y/h, x/w) of the view.
	 */
	private static class DecodeThread extends Thread implements ResultPointCallback {
		private final CaptureActivityHandler captureHandler;
		private final ViewfinderView viewfinderView;
		private final MultiFormatReader reader = new MultiFormatReader();
		/**
		 * The latch is released once the handler exists, so callers of getHandler never see null
		 * unless their wait is interrupted.
		 */
		private final CountDownLatch handlerReady = new CountDownLatch(1);
		private Handler handler;
		/**
		 * These hold the size of the frame being decoded and are set in decode before the reader
		 * runs, so that foundPossibleResultPoint can scale points.
		 */
		private int width;
		private int height;

		DecodeThread(CaptureActivityHandler captureHandler, Map<DecodeHintType, Object> hints,
				ViewfinderView viewfinderView) {
			this.captureHandler = captureHandler;
			this.viewfinderView = viewfinderView;
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, this);
			reader.setHints(hints);
		}

		@Override
		public void foundPossibleResultPoint(ResultPoint point) {
			// For example, in a 640 x 480 frame the point (320, 120) maps to (1 - 120/480,
			// 320/640) = (0.75, 0.5).
			viewfinderView.addPossibleResultPoint(new ResultPoint(1f - point.getY() / height,
					point.getX() / width));
		}

		Handler getHandler() {
			try {
				handlerReady.await();
			} catch (InterruptedException e) {
			}
			return handler;
		}

		@Override
		public void run() {
			// Looper.prepare must come before the Handler is created, because the handler binds to
			// this thread's looper.
			Looper.prepare();
			handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (message.what == R.id.decode) {
						decode((byte[]) message.obj, message.arg1, message.arg2);
					} else if (message.what == R.id.quit) {
						Looper.myLooper().quit();
					}
				}
			};
			handlerReady.countDown();
			Looper.loop();
		}

		private void decode(byte[] data, int width, int height) {
			this.width = width;
			this.height = height;
			// The whole frame is used with no crop, and false means it is not mirrored
			// horizontally.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					0, 0, width, height, false);
			Result result = null;
			try {
				// An unreadable frame throws ReaderException, which leaves result null and leads
				// to decode_failed.
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
			} finally {
				// reset clears the reader's state after every frame, whether the decode succeeded
				// or failed.
				reader.reset();
			}
			if (result != null) {
				Message message = Message.obtain(captureHandler, R.id.decode_succeeded, result);
				// A grayscale thumbnail of the frame is sent with the result under the key that
				// handleMessage reads.
				message.getData().putParcelable("barcode_bitmap", Bitmap.createBitmap(source.renderThumbnail(),
						source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
				message.sendToTarget();
			} else {
				Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
			}
		}
	}
}
