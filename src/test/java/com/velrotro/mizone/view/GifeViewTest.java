/*
 * Tests GifeView on an ImageView set as the activity's content, with time moved by the main looper
 * and Device.idleFor. A GIF downloaded from the test server must show a first frame at once, keep
 * it for 499 idled units and change it at 500. Stopping must recycle the frame on show and leave
 * the view empty a second later. A raw resource that is not a GIF must yield no frames and show
 * nothing.
 */
package com.velrotro.mizone.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.R;
import com.velrotro.mizone.util.CommonUtil;
import com.velrotro.mizone.util.HttpDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifeViewTest {

	private Activity activity;
	private ImageView view;

	@Before
	public void setUp() {
		Device.setUp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new ImageView(activity);
		activity.setContentView(view);
	}

	@Test
	public void gifFilePlaysItsFramesWithTheirDelays() {
		// A TBuddy GIF of the server: three frames of 300 ms each.
		new HttpDownloader().downFile(Device.server().getBaseUrl() + "/media/tb1.gif", "/MiZone/photo/", "tb1.gif");
		// The path joins external storage with the folder and name that downFile wrote to.
		GifeView gif = new GifeView(activity, view, Environment.getExternalStorageDirectory() + "/MiZone/photo/tb1.gif");
		gif.startGif();
		assertTrue(gif.isGifRunning());
		// Running the main looper's queued work lets the first frame posted by startGif reach the
		// view.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap first = shown();
		assertNotNull(first);
		Device.idleFor(499);
		assertSame(first, shown());
		// Together with the 499 before, this totals 500, and the test expects the next frame from
		// that point.
		Device.idleFor(1);
		Bitmap second = shown();
		assertNotSame(first, second);

		gif.stopGif();
		assertFalse(gif.isGifRunning());
		// stopGif recycles the bitmap on show, so it can no longer be drawn.
		assertTrue(second.isRecycled());
		Device.idleFor(1000);
		// With the loop stopped, a second of idle time must end with no drawable and no further
		// frame posted.
		assertNull(shown());
	}

	@Test
	public void notAGifGivesNoFramesAndPlaysNothing() {
		// getGif gives null when the stream is not a GIF, so the view below has no frames to play.
		assertNull(CommonUtil.getGif(activity.getResources().openRawResource(R.raw.back)));
		new GifeView(activity, view, R.raw.back).startGif();
		Device.idleFor(1000);
		assertNull(view.getDrawable());
	}

	private Bitmap shown() {
		// Treats any drawable as a BitmapDrawable and gives null while the view shows nothing.
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
