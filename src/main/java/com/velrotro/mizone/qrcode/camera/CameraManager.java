package com.velrotro.mizone.qrcode.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the camera for the scanner: opening, preview, single preview frames and auto focus. Every
 * method does nothing while the camera is closed.
 */
public class CameraManager implements Camera.PreviewCallback, Camera.AutoFocusCallback {

	private static final long AUTO_FOCUS_INTERVAL = 1500L;

	private static CameraManager cameraManager;

	private Camera camera;
	private Camera.Size previewSize;
	private boolean previewing;

	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			// The screen is portrait; the sensor is landscape.
			camera.setDisplayOrientation(90);
			previewSize = camera.getParameters().getPreviewSize();
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to the handler as message what, with arg1 and arg2 the frame's
	 * width and height and obj its NV21 bytes.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * Focuses, then tells the handler after a pause, so that it can ask again.
	 */
	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = what;
			camera.autoFocus(this);
		}
	}

	public void focusing() {
		if (camera != null && previewing) {
			camera.autoFocus(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (previewHandler != null) {
			previewHandler.obtainMessage(previewMessage, previewSize.width,
					previewSize.height, data).sendToTarget();
			previewHandler = null;
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (autoFocusHandler != null) {
			autoFocusHandler.sendMessageDelayed(
					autoFocusHandler.obtainMessage(autoFocusMessage, success),
					AUTO_FOCUS_INTERVAL);
			autoFocusHandler = null;
		}
	}
}
