/*
 * Checks facebookHandler's flows as the native side sees them: each test starts the game through
 * Example.startGame, triggers a CloudBuilder or facebookHandler job, answers Facebook's login
 * screen or feed dialog with Example's helpers, and compares the lines NativeSide collected.
 * NativeSide.take() returns and empties the collected lines, so tests call it to drop what login()
 * or earlier steps reported before the step they check. The static Facebook session is shared with
 * the activity and is reset by startGame before each test.
 */
package com.obravio.cloudbuilder;

import static com.obravio.cloudbuilder.Example.answerFeedDialog;
import static com.obravio.cloudbuilder.Example.answerScreen;
import static com.obravio.cloudbuilder.Example.facebookLogin;
import static com.obravio.cloudbuilder.Example.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.obravio.game.GameActivity;
import com.obravio.game.nativeside.NativeSide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	/**
	 * An empty error field followed by username, name, e-mail, token and id, all taken from
	 * facebookLogin's extras with the token that login() uses.
	 */
	private static final String LOGGED_IN = "SetFacebookData(, pan.player, Pan Player, player@example.com, CAAF1token, 100004)";

	private ActivityController<GameActivity> game;
	private GameActivity activity;

	@Before
	public void startGame()
	{
		game = Example.startGame();
		activity = game.get();
		// Drops whatever the game's start reported, so each test sees only its own lines.
		NativeSide.take();
	}

	private void login()
	{
		CloudBuilder.tryFBLogin();
		answerScreen(activity, Activity.RESULT_OK, facebookLogin("CAAF1token", "email"));
	}

	@Test
	public void sessionIsRestoredFromTheSavedState()
	{
		// The session that init sets up exists but is not open until a login.
		assertFalse(Session.getActiveSession().isOpened());
		login();
		Bundle saved = new Bundle();
		game.saveInstanceState(saved).pause().stop().destroy();
		// With the static session cleared, only the saved Bundle given to setup can bring back an
		// open session with the same token.
		Session.setActiveSession(null);
		Robolectric.buildActivity(GameActivity.class).setup(saved);
		assertTrue(Session.getActiveSession().isOpened());
		assertEquals("CAAF1token", Session.getActiveSession().getAccessToken());
	}

	@Test
	public void stoppedActivityHearsNoSessionChange()
	{
		login();
		NativeSide.take();
		game.pause().stop();
		CloudBuilder.tryFBLogout();
		idle();
		// The activity was paused and stopped, so the only line is Suspended() from onPause; the
		// logout's session change goes unreported after facebook.onStop.
		assertEquals(Arrays.asList("Suspended()"), NativeSide.take());
	}

	@Test
	public void googleResultsAreNotPassedToTheSession()
	{
		final List<Integer> seen = new ArrayList<Integer>();
		// This Session records each request code it is handed, so the list shows which results the
		// handler lets through.
		Session.setActiveSession(new Session(activity)
		{
			@Override
			public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
			{
				seen.add(requestCode);
				return true;
			}
		});
		facebookHandler handler = new facebookHandler();
		handler.init(activity, null);
		for (int requestCode : new int[] { GooglePlusHandler.ACTIVITY_GOOGLEPLUS_SIGN_IN, GooglePlusHandler.ACTIVITY_GOOGLEPLUS_SHARE,
				GooglePlusHandler.ACTIVITY_GOOGLEPLAY_SIGN_IN, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE })
		{
			handler.onActivityResult(requestCode, Activity.RESULT_OK, null);
		}
		// Of the four codes only the Google Play games sign-in code and Facebook's own authorize
		// code reach the session; the Google+ sign-in and share codes are held back.
		assertEquals(Arrays.asList(GooglePlusHandler.ACTIVITY_GOOGLEPLAY_SIGN_IN, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE), seen);
	}

	@Test
	public void loginAsksForEmailAndHandsTheUserToNative()
	{
		CloudBuilder.tryFBLogin();
		Intent screen = answerScreen(activity, Activity.RESULT_OK, facebookLogin("CAAF1token", "email"));
		assertEquals(Arrays.asList("email"), screen.getStringArrayListExtra("permissions"));
		assertEquals(Arrays.asList(LOGGED_IN), NativeSide.take());
	}

	@Test
	public void cancelledLoginHandsTheErrorToNative()
	{
		CloudBuilder.tryFBLogin();
		answerScreen(activity, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("SetFacebookData(Login canceled by the user, , , , , )"), NativeSide.take());
	}

	@Test
	public void loginWithoutEmailIsRefusedAndClosed()
	{
		CloudBuilder.tryFBLogin();
		answerScreen(activity, Activity.RESULT_OK, facebookLogin("CAAF1token", "public_profile"));
		// Granting only public_profile is refused: the native side gets the refusal text with
		// empty fields, and the active session ends up null.
		assertEquals(Arrays.asList("SetFacebookData(Connection to Facebook opened but no permission acquired, , , , , )"),
				NativeSide.take());
		assertNull(Session.getActiveSession());
	}

	@Test
	public void writePermissionHandsTheNewTokenToNative()
	{
		login();
		NativeSide.take();
		CloudBuilder.getFBWrite();
		Intent screen = answerScreen(activity, Activity.RESULT_OK, facebookLogin("CAAF2token", "email", "publish_actions"));
		// The write request asks only for publish_actions; the token from its answer is reported,
		// and the cancelled second request reports the error with an empty token.
		assertEquals(Arrays.asList("publish_actions"), screen.getStringArrayListExtra("permissions"));
		CloudBuilder.getFBWrite();
		answerScreen(activity, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("SetFacebookWriteToken(, CAAF2token)", "SetFacebookWriteToken(Login canceled by the user, )"),
				NativeSide.take());
	}

	@Test
	public void logoutIsReportedOnce()
	{
		login();
		NativeSide.take();
		CloudBuilder.tryFBLogout();
		idle();
		CloudBuilder.tryFBLogout();
		idle();
		// Two logouts give one line; the second adds nothing.
		assertEquals(Arrays.asList("SetFacebookData(Logged out; Retry login, , , , , )"), NativeSide.take());
	}

	@Test
	public void publishReportsHowTheFeedDialogEnded()
	{
		login();
		NativeSide.take();
		// button1 is Share, button2 Cancel and 0 closes the dialog, giving the first three
		// expected lines in that order.
		for (int button : new int[] { android.R.id.button1, android.R.id.button2, 0 })
		{
			facebookHandler.Publish("100007", "https://example.com/castle", "", "My castle", "Come and see it");
			answerFeedDialog(button);
		}
		List<String> reported = NativeSide.take();
		// After logout and idle() the next Publish has no open session, and its Share reports
		// didPublish(error).
		facebookHandler.logout();
		idle();
		NativeSide.take();
		facebookHandler.Publish("100007", "", "", "My castle", "Come and see it");
		answerFeedDialog(android.R.id.button1);
		reported.addAll(NativeSide.take());
		assertEquals(Arrays.asList("didPublish()", "didPublish(canceled)", "didPublish(canceled closed)", "didPublish(error)"),
				reported);
	}
}
