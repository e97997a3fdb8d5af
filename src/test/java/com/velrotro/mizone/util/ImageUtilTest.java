/*
 * Tests two ImageUtil calls on a fresh Activity. getAnimationDrawable must set the animation it
 * returns as the drawable of an empty ImageView. setContactPhoto with a file that does not exist
 * must show a toast saying the picture is empty.
 */
package com.velrotro.mizone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.velrotro.mizone.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
	private Activity activity;

	@Before
	public void setUp() {
		Device.setUp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void animationIsBuiltOnAViewThatShowsNothingYet() {
		ImageView view = new ImageView(activity);
		AnimationDrawable animation = ImageUtil.getInstance(activity).getAnimationDrawable(view, 1, true);
		// assertSame checks identity, so the view must hold this very AnimationDrawable and not a
		// copy.
		assertSame(animation, view.getDrawable());
	}

	@Test
	public void contactPhotoOfAMissingPictureSaysThePictureIsEmpty() {
		// The path is under the app's files folder, where no none.png has been written.
		ImageUtil.getInstance(activity).setContactPhoto("Ann", activity.getFilesDir() + "/none.png");
		assertEquals("图片为空", ShadowToast.getTextOfLatestToast());
	}
}
