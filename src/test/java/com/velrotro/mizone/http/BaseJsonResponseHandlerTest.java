/*
 * Feeds RegisterLoginResponse three failed replies: an HTTP 500 with a JSON body, a timeout with
 * an empty JSON object, and a success whose body is HTML. Each reply must reach the listener's
 * errorResponse exactly once, with code 5999.
 */
package com.velrotro.mizone.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velrotro.mizone.exception.MiException;
import com.velrotro.mizone.listener.BaseDataResponseListener;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Replies that the replacement server does not give, fed to the handlers as loopj hands them on. */
@RunWith(RobolectricTestRunner.class)
public class BaseJsonResponseHandlerTest {

	/**
	 * Collects every reported code, so its toString shows both how many reports came and which
	 * codes they carried.
	 */
	private final List<String> errors = new ArrayList<String>();

	private BaseJsonResponseHandler loginHandler() {
		// Passes 1 as it stands and overrides only errorResponse.
		return new RegisterLoginResponse(1, new BaseDataResponseListener() {
			@Override
			public void errorResponse(MiException e) {
				errors.add(e.getErrorCode());
			}
		});
	}

	@Test
	public void failedRequestWithJsonBodyIsReportedOnce() {
		loginHandler().handleFailureMessage(new HttpResponseException(500, "Server Error"), "{\"detail\":\"down\"}");
		// A single "5999" shows that the JSON body of the failure does not cause a second report.
		assertEquals("[5999]", errors.toString());
	}

	@Test
	public void failureWithoutMessageIsReported() {
		loginHandler().onFailure(new SocketTimeoutException(), new JSONObject());
		assertEquals("[5999]", errors.toString());
	}

	@Test
	public void replyThatIsNoJsonIsReported() {
		// The success arrives as a message, so the main looper is idled before the listener can
		// run.
		loginHandler().sendSuccessMessage(200, "<html>Wi-Fi sign-in</html>");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[5999]", errors.toString());
	}
}
