/*
 * Checks that download returns null instead of throwing when nothing listens at the address, since
 * port 1 on the loopback address normally refuses the connection.
 */
package com.velrotro.mizone.util;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {

	@Test
	public void unreachableServerGivesNoText() {
		assertNull(new HttpDownloader().download("http://127.0.0.1:1/config.txt"));
	}
}
