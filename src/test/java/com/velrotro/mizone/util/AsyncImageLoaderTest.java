/*
 * Tests the singleton image loader against the server that Device sets up. The first test sends
 * one packet of nine pictures. It checks that each picture is saved exactly once and that the
 * finished listener hears of the packet once. The second test stops the loader, checks that its
 * worker thread ends, and then sends a new packet that must still be finished. setUp runs before
 * each test and registers the finished list as the listener again.
 */
package com.velrotro.mizone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrotro.mizone.Device;
import com.velrotro.mizone.model.PictureType;
import com.velrotro.mizone.util.AsyncImageLoader.DownloadPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {
	/**
	 * Copy-on-write, so the listener can add packets from another thread while the test reads size
	 * and contents without locking.
	 */
	private final List<DownloadPacket> finished = new CopyOnWriteArrayList<DownloadPacket>();
	private AsyncImageLoader loader;

	@Before
	public void setUp() {
		Device.setUp();
		loader = AsyncImageLoader.getInstance();
		loader.setCurrentImageListener(finished::add);
	}

	/** The server's pictures tb1_1.png, tb1_2.png, ... ; picture i counts its saves in saves[i]. */
	private static ArrayList<PictureType> pictures(AtomicIntegerArray saves) {
		ArrayList<PictureType> list = new ArrayList<PictureType>();
		for (int i = 0; i < saves.length(); i++) {
			final int n = i;
			PictureType pt = new PictureType() {
				@Override
				public void setLocalPath(String localPath) {
					// Each call to setLocalPath counts as one save of picture n, so a picture
					// stored twice shows up as 2 in saves.
					super.setLocalPath(localPath);
					saves.incrementAndGet(n);
				}
			};
			// Three names per group: i=0 gives tb1_1.png, i=2 gives tb1_3.png, i=3 gives tb2_1.png
			// and i=8 gives tb3_3.png.
			pt.setPicName("tb" + (i / 3 + 1) + "_" + (i % 3 + 1) + ".png");
			pt.setDownLoadPath(Device.server().getBaseUrl() + "/media/" + pt.getPicName());
			list.add(pt);
		}
		return list;
	}

	@Test
	public void picturesBeyondEightWaitTheirTurnAndAreSavedOnce() throws Exception {
		// One counter per picture, nine pictures in all, each starting at 0.
		AtomicIntegerArray saves = new AtomicIntegerArray(9);
		loader.addDownloadList(new DownloadPacket(1, 11, pictures(saves)));
		Device.await(() -> finished.size() > 0, 10000);
		// The extra second gives a late duplicate save or a second finish call time to appear
		// before the counts are checked.
		Thread.sleep(1000);
		// AtomicIntegerArray prints as "[a, b, ...]", so the string holds a count of exactly 1 for
		// each of the nine pictures.
		assertEquals("[1, 1, 1, 1, 1, 1, 1, 1, 1]", saves.toString());
		assertEquals(1, finished.size());
	}

	@Test
	public void stoppedLoaderEndsItsThreadAndTheNextPacketStartsANewOne() throws Exception {
		// The thread is read through reflection before stopping, because the field may be replaced
		// when the next packet arrives.
		Thread thread = ReflectionHelpers.getField(loader, "downloadThread");
		loader.stopLoader();
		// Thread.join waits at most 2000 ms, so a thread that never ends fails the assertion below
		// instead of hanging the test.
		thread.join(2000);
		assertFalse(thread.isAlive());
		DownloadPacket dp = new DownloadPacket(1, 11, pictures(new AtomicIntegerArray(1)));
		loader.addDownloadList(dp);
		Device.await(() -> finished.contains(dp), 10000);
		assertTrue(finished.contains(dp));
	}
}
