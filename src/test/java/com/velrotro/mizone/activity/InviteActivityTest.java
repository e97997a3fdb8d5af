/*
 * Drives InviteActivity against the replacement server, with api acting as a second device that
 * makes the friend's account and reads codes directly. The first test goes through the main and
 * personal task screens, checks the user's own code, enters a bad code and then the friend's code,
 * and shares through the Weixin and Weibo stubs. The other two tests check the loading dialog
 * after a refused request and after it has been cancelled.
 */
package com.velrotro.mizone.activity;

import static com.velrotro.mizone.activity.MiZoneMainActivityTest.*;
import static com.velrotro.mizone.activity.login.Accounts.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.velrotro.mizone.Device;
import com.velrotro.mizone.R;
import com.velrotro.mizone.manager.ShareManager;
import com.velrotro.mizone.model.GameConfig;
import com.weibo.sdk.android.api.StatusesAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

	@Test
	public void showsOwnCodeTakesFriendsCodeAndSharesInvitation() throws Exception {
		freshInstall();
		loadGameSetting();
		// The friend asks for a code with an empty form; the user enters this code later.
		String friendCode = api("/v1/account/invite/", register(newEmail()), "").getString("invite_code");
		String email = newEmail();
		register(email);
		// Each Device.next builds the activity that the previous screen started, going main, then
		// personal tasks, then invite.
		Activity main = Device.next(logIn(email, "secret1"));
		click(main, R.id.btn_personalCenter);
		Activity tasks = Device.next(main);
		click(tasks, R.id.btn_invite);
		Activity invite = Device.next(tasks);
		waitFor(() -> ((ViewGroup) invite.findViewById(R.id.layout_invite_code)).getChildCount() > 0, 10000);
		// The server's answer for the current token is the reference, so the screen must show the
		// code the server issued.
		String own = api("/v1/account/invite/", ShareManager.getInstance(invite).getCurrentToken(), "").getString("invite_code");
		assertTrue(textIn(invite.findViewById(R.id.layout_invite_code)).contains(own));
		assertEquals(View.VISIBLE, invite.findViewById(R.id.invite_input_layout).getVisibility());

		// An unknown code must raise the 6104 error popup, which is closed before the right code
		// is tried.
		type(invite, R.id.et_input_code, "NOSUCH");
		click(invite, R.id.btn_confirm);
		click(popup(invite.getString(R.string.err_6104)), R.id.btn_error_close);
		type(invite, R.id.et_input_code, friendCode);
		click(invite, R.id.btn_confirm);
		waitFor(() -> latestPopup() != null && latestPopup().findViewById(R.id.invite_layout) != null, 10000);
		// Accepting the code shows a reward strip of coin, plus, 500 and hides the input area.
		assertEquals("c+500", strip(latestPopup(), R.id.invite_layout));
		assertEquals(View.GONE, invite.findViewById(R.id.invite_input_layout).getVisibility());

		GameConfig gc = ShareManager.getInstance(invite).getGameSetting();
		// The shared text is the configured message, then the user's code, then the configured
		// link.
		String invitation = gc.getShare_invite_message() + own + gc.getShare_invite_message_url();
		click(invite, R.id.btn_invite_weixin);
		assertEquals(invitation, lastWeixin(SendMessageToWX.Req.WXSceneSession));
		click(invite, R.id.btn_invite_friend);
		assertEquals(invitation, lastWeixin(SendMessageToWX.Req.WXSceneTimeline));
		// The first Weibo share authorizes, the second has the token; both send the invitation once.
		for (int i = 0; i < 2; i++) {
			// Counting posts before the click lets the test read exactly the new status.
			int posts = StatusesAPI.statuses.size();
			click(invite, R.id.btn_invite_weibo);
			Device.idleFor(100);
			// The edit box shows the message and code without the link, while the posted status
			// carries the link.
			assertEquals(gc.getShare_invite_message() + own, ((EditText) latestPopup().findViewById(R.id.et_share_content)).getText().toString());
			click(latestPopup(), R.id.btn_send_weibo);
			waitFor(() -> StatusesAPI.statuses.size() > posts, 10000);
			assertEquals(invitation, StatusesAPI.statuses.get(posts).getString("text"));
		}
		click(invite, R.id.btn_invite_weixin);
		assertEquals(invitation, lastWeixin(SendMessageToWX.Req.WXSceneSession));
	}

	@Test
	public void ownCodeRefusedClosesTheLoadingDialog() throws Exception {
		freshInstall();
		loadGameSetting();
		// An expired token makes the own-code request fail with the 6103 error; the loading dialog
		// must then be gone.
		ShareManager.getInstance(RuntimeEnvironment.getApplication()).setCurrentToken("expired");
		Activity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		popup(invite.getString(R.string.err_6103));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loadingDialogCancelledWithBackShowsAgainForTheNextRequest() throws Exception {
		freshInstall();
		loadGameSetting();
		String email = newEmail();
		register(email);
		logIn(email, "secret1");
		Activity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		// After this cancel, the next request must create and show a new dialog rather than reuse
		// the cancelled one.
		loading.cancel();
		waitFor(() -> ((ViewGroup) invite.findViewById(R.id.layout_invite_code)).getChildCount() > 0, 10000);
		Device.idleFor(300);
		type(invite, R.id.et_input_code, "NOSUCH");
		click(invite, R.id.btn_confirm);
		assertNotSame(loading, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String lastWeixin(int scene) {
		// Reads the most recent request the Weixin stub recorded, checks its scene and returns its
		// text.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(WXAPIFactory.sentReqs.size() - 1);
		assertEquals(scene, req.scene);
		return ((WXTextObject) req.message.mediaObject).text;
	}
}
