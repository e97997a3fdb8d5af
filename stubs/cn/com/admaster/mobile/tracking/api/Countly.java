// Stand-in for AdMaster's Countly tracker: tracking events are queued on the device, no network.
package cn.com.admaster.mobile.tracking.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Countly {

	private static Countly instance;

	/**
	 * Events only go into this list in the stub, whereas the AdMaster SDK sends its tracking
	 * requests out.
	 */
	public final List<String> events = new ArrayList<String>();

	public static synchronized Countly sharedInstance() {
		if (instance == null) {
			instance = new Countly();
		}
		return instance;
	}

	public void init(Context context, String appId) {
		add("init " + appId);
	}

	public void onExpose(String url) {
		onExpose(url, null);
	}

	public void onExpose(String url, String extra) {
		add("expose " + url + (extra == null ? "" : " " + extra));
	}

	public void onClick(String url) {
		add("click " + url);
	}

	private void add(String event) {
		synchronized (events) {
			events.add(event);
		}
	}
}
