/*
 * Checks that CodeTrackUtil.OnResume records an expose event whose address, taken from the last
 * event after the "expose " prefix, parses as a URI; new URI throws URISyntaxException otherwise,
 * which fails the test.
 */
package com.velrotro.mizone.util;

import cn.com.admaster.mobile.tracking.api.Countly;

import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeTrackUtilTest {

	@Test
	public void resumeExposesAWellFormedAddress() throws Exception {
		CodeTrackUtil.OnResume();
		List<String> events = Countly.sharedInstance().events;
		// The Countly stub appends " extra" when an extra is given, and that space would also make
		// this parse fail.
		new URI(events.get(events.size() - 1).substring("expose ".length()));
	}
}
