/*
 * Checks that the Sina follow prompt is recorded per user id. After clearShare, marking "12" must
 * leave "2" unmarked, so the record must not match on a substring.
 */
package com.velrotro.mizone.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

	@Test
	public void followPromptIsRecordedForItsUserAlone() {
		ShareManager share = ShareManager.getInstance(RuntimeEnvironment.getApplication());
		share.clearShare();
		share.setShowSinaList("12");
		assertFalse(share.isHaveShowSinaList("2"));
		assertTrue(share.isHaveShowSinaList("12"));
	}
}
