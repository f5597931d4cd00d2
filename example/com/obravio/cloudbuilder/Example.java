// The game's part, played (its native engine and the devices' answers are not here): starts GameActivity on
// a device with GCM's framework, Play services, the Google+ app and a Google account, runs every job of the
// plug-in in order, plays the answers of GCM, Facebook's screens and Google's services, and prints what the
// native side receives. Run it with: mvn test -Dtest=Example
package com.obravio.cloudbuilder;

import static android.os.Looper.getMainLooper;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.GoogleServices;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.plus.model.people.Person;
import com.obravio.game.GCMIntentService;
import com.obravio.game.GameActivity;
import com.obravio.game.nativeside.NativeSide;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs every job of the plug-in in one Robolectric test method that asserts nothing and only
 * prints; its static helpers are shared by FacebookTest and GoogleTest, which check the same flows
 * with assertions.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	/**
	 * The one account name serves as the device's Google account and as the e-mail in Facebook's
	 * login answer, so the Google and Facebook reports carry the same value.
	 */
	static final String ACCOUNT = "player@example.com";

	/**
	 * Clears what the earlier game left in the plug-in and the stand-ins, readies the device and starts
	 * the game.
	 */
	static ActivityController<GameActivity> startGame()
	{
		// NativeSide, the active Facebook session and GoogleServices are static and outlive a
		// test, so each is reset before the next activity is built; take() here only discards what
		// an earlier test left.
		NativeSide.take();
		Session.setActiveSession(null);
		GoogleServices.clear();
		// The Google+ profile handed to the native side on sign-in; GoogleTest's SIGNED_IN expects
		// its id and name back.
		GoogleServices.currentPerson = new Person("117", "Pan Player");
		// Set before setup() below runs GameActivity.onCreate, where CloudBuilder.Init is called.
		CloudBuilder.sGCMAvailable = true;
		// GoogleTest removes the Play services package to get 2 from Connect and the Google+ app
		// package to get 3 from Publish, so all three must be present here for the normal path.
		install("com.google.android.gsf");
		install("com.google.android.gms");
		install("com.google.android.apps.plus");
		// GoogleTest removes this account to bring up the sign-in screens instead of a direct
		// sign-in.
		shadowOf(AccountManager.get(getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
		// What the game's manifest declares for GCM
		PermissionInfo permission = new PermissionInfo();
		// The name is the application's own package name plus the C2D_MESSAGE suffix, so it
		// follows whatever package name Robolectric gives the application.
		permission.name = getApplication().getPackageName() + ".permission.C2D_MESSAGE";
		shadowOf(getApplication().getPackageManager()).addPermissionInfo(permission);
		// setup() runs create, start, post-create, resume and visible, so GameActivity.onCreate
		// has set up all three handlers before this returns; the controller is returned so callers
		// can pause, save or destroy the activity later.
		return Robolectric.buildActivity(GameActivity.class).setup();
	}

	/**
	 * Registers a package with nothing but its name; removePackage with the same name undoes it,
	 * as GoogleTest and playEveryJob do.
	 */
	static void install(String packageName)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * No report reaches NativeSide until the work posted to the main looper runs; idle() runs
	 * every task queued so far, so callers call it after each step whose outcome they read.
	 */
	static void idle()
	{
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * GCM's server answers by starting the game's service with the answer.
	 */
	static void gcmAnswers(String action, String key, String value)
	{
		// The action is GCM's intent prefix plus the given suffix, for example REGISTRATION with
		// registration_id or RECEIVE with message, and it carries exactly one extra.
		Intent answer = new Intent("com.google.android.c2dm.intent." + action).putExtra(key, value);
		// A new GCMIntentService is created for every answer and handed the intent as its first
		// start command, with flags 0 and start id 1.
		Robolectric.buildService(GCMIntentService.class, answer).create().startCommand(0, 1);
		idle();
	}

	/**
	 * The user answers the screen that the game started last for result; that screen's Intent is given back.
	 */
	static Intent answerScreen(Activity activity, int resultCode, Intent data)
	{
		// Takes, and so removes, the oldest screen started for result; a screen must have been
		// started, since a null here fails on the next line.
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		say("screen started for " + screen.requestCode + " answers " + resultCode);
		// Robolectric matches the intent to its request code and calls
		// GameActivity.onActivityResult, which passes the result to both the Facebook and the
		// Google handler.
		shadowOf(activity).receiveResult(screen.intent, resultCode, data);
		idle();
		// Returned so callers can check what the screen was asked for, such as the permissions in
		// a login intent or the extras of a share.
		return screen.intent;
	}

	/**
	 * What Facebook's login screen answers when the user logs in and grants these permissions.
	 */
	static Intent facebookLogin(String token, String... permissions)
	{
		// With facebookLogin("CAAF1token", "email") the answer carries that token, a one-element
		// permission list and the fixed id, name, username and account e-mail; FacebookTest's
		// LOGGED_IN expects these same values back in SetFacebookData.
		return new Intent().putExtra("access_token", token)
				.putStringArrayListExtra("permissions", new ArrayList<String>(Arrays.asList(permissions)))
				.putExtra("id", "100004").putExtra("name", "Pan Player").putExtra("username", "pan.player")
				.putExtra("email", ACCOUNT);
	}

	/**
	 * Shows the feed dialog that the game opened last, then the user presses Share or Cancel, or closes it.
	 */
	static void answerFeedDialog(int button)
	{
		// Only the most recent dialog is answered, so each Publish must be followed by one call
		// here before the next Publish; its two text views are printed as shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		say("feed dialog: " + ((TextView) dialog.findViewById(android.R.id.text1)).getText() + " / "
				+ ((TextView) dialog.findViewById(android.R.id.text2)).getText());
		// 0 is no view id, so it means closing the dialog without a button; FacebookTest expects
		// button1 to report didPublish(), button2 didPublish(canceled) and closing
		// didPublish(canceled closed).
		if (button == 0)
		{
			dialog.cancel();
		}
		else
		{
			dialog.findViewById(button).performClick();
		}
		idle();
	}

	static void say(String line)
	{
		System.out.println("-- " + line);
	}

	@Test
	public void playEveryJob()
	{
		ActivityController<GameActivity> game = startGame();
		GameActivity activity = game.get();
		Context device = getApplication();

		// The first request reaches GCM as a started service; its action and sender extra are
		// printed before the registration id is answered.
		say("QueryRegisterDevice");
		CloudBuilder.QueryRegisterDevice();
		Intent request = shadowOf(getApplication()).getNextStartedService();
		say("GCM request " + request.getAction() + " sender " + request.getStringExtra("sender"));
		gcmAnswers("REGISTRATION", "registration_id", "APA91bG7k2Qx");
		say("registered on server: " + GCMRegistrar.isRegisteredOnServer(device));
		// A second query after registering, then an error answer, show which service request the
		// plug-in starts in each case; the line after the error calls getAction() and so needs a
		// request to have been started.
		CloudBuilder.QueryRegisterDevice();
		say("new GCM request: " + shadowOf(getApplication()).getNextStartedService());
		gcmAnswers("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		say("GCM request again: " + shadowOf(getApplication()).getNextStartedService().getAction());

		say("UnregisterDevice");
		// Unregistering starts another GCM request, and the answer with the unregistered extra is
		// delivered the same way as a registration.
		CloudBuilder.UnregisterDevice();
		say("GCM request " + shadowOf(getApplication()).getNextStartedService().getAction());
		gcmAnswers("REGISTRATION", "unregistered", "com.obravio.game");
		say("registered on server: " + GCMRegistrar.isRegisteredOnServer(device));

		say("a push message");
		// A RECEIVE answer with a message is expected to leave a notification posted under id 0;
		// the next statement reads it and fails if none was posted.
		gcmAnswers("RECEIVE", "message", "Your castle is under attack");
		Notification notification = shadowOf((NotificationManager) device.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		// The icon is compared with GCMIntentService's GetNotificationIcon value, and the content
		// intent's saved intent shows which activity the notification opens.
		say("notification icon " + (notification.icon == android.R.drawable.stat_notify_chat ? "stat_notify_chat" : notification.icon)
				+ ", title '" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ "', text '" + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
				+ "', opens " + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// HandleNotification is what the activity's receiver calls; a null and an empty intent
		// exercise it with no push data.
		CloudBuilder.HandleNotification(null);
		CloudBuilder.HandleNotification(new Intent());

		say("pause and resume");
		// Pausing and resuming reaches CloudBuilder.Suspended and Resumed through GameActivity.
		game.pause().resume();

		// facebookHandler.init runs in onCreate, so a session can exist before any login.
		say("session set up by init: " + (Session.getActiveSession() != null));
		say("tryFBLogin");
		CloudBuilder.tryFBLogin();
		// Each Facebook login job starts Facebook's login screen for result; answerScreen answers
		// it and returns the intent so the asked permissions can be printed.
		Intent login = answerScreen(activity, Activity.RESULT_OK, facebookLogin("CAAF1token", "email"));
		say("login screen asked for " + login.getStringArrayListExtra("permissions"));

		say("getFBWrite");
		CloudBuilder.getFBWrite();
		// The write request is answered with a new token and both permissions; the second
		// getFBWrite that follows is cancelled.
		login = answerScreen(activity, Activity.RESULT_OK, facebookLogin("CAAF2token", "email", "publish_actions"));
		say("login screen asked for " + login.getStringArrayListExtra("permissions"));
		CloudBuilder.getFBWrite();
		answerScreen(activity, Activity.RESULT_CANCELED, null);

		say("Publish, then Share, Cancel, close");
		// Three feed dialogs end with Share, Cancel and a plain close; the first carries a link,
		// the other two an empty one.
		facebookHandler.Publish("100007", "https://example.com/castle", "", "My castle", "Come and see it");
		answerFeedDialog(android.R.id.button1);
		facebookHandler.Publish("100007", "", "", "My castle", "Come and see it");
		answerFeedDialog(android.R.id.button2);
		facebookHandler.Publish("100007", "", "", "My castle", "Come and see it");
		answerFeedDialog(0);

		say("tryFBLogout");
		CloudBuilder.tryFBLogout();
		// idle() lets the logout's session change be reported before the next dialog opens.
		idle();
		say("Publish with no open session");
		// With no open session, pressing Share is expected to report didPublish(error), as
		// FacebookTest checks.
		facebookHandler.Publish("100007", "", "", "My castle", "Come and see it");
		answerFeedDialog(android.R.id.button1);

		say("a cancelled login");
		CloudBuilder.tryFBLogin();
		answerScreen(activity, Activity.RESULT_CANCELED, null);
		say("a login without the email permission");
		CloudBuilder.tryFBLogin();
		// A login granting only public_profile is refused and the session closed, as FacebookTest
		// checks.
		answerScreen(activity, Activity.RESULT_OK, facebookLogin("CAAF3token", "public_profile"));

		say("after a login, the game is restarted from its saved state");
		CloudBuilder.tryFBLogin();
		answerScreen(activity, Activity.RESULT_OK, facebookLogin("CAAF4token", "email"));
		Bundle saved = new Bundle();
		// The activity is saved and destroyed and the static session cleared, so the session
		// printed after setup(saved) can only come from the saved Bundle.
		game.saveInstanceState(saved).pause().stop().destroy();
		Session.setActiveSession(null);
		// game and activity are replaced, so every later screen is started and answered on the new
		// activity.
		game = Robolectric.buildActivity(GameActivity.class).setup(saved);
		activity = game.get();
		say("restored session open: " + Session.getActiveSession().isOpened() + ", token " + Session.getActiveSession().getAccessToken());

		// Printed before any Connect, so these games calls run with no games client connected.
		say("Games calls before the games client connects: ShowAllLeaderboards " + GooglePlusHandler.ShowAllLeaderboards()
				+ ", SubmitScore " + GooglePlusHandler.SubmitScore("lb_castles", 10) + ", IsGooglePlayConnected "
				+ GooglePlusHandler.IsGooglePlayConnected());
		// Connect returns at once and the sign-in runs on the main looper, so the state is only
		// read after idle(); a second Connect while connected gets 4 in GoogleTest.
		say("Connect " + GooglePlusHandler.Connect());
		idle();
		say("IsGooglePlayConnected " + GooglePlusHandler.IsGooglePlayConnected() + ", Connect again " + GooglePlusHandler.Connect());

		// The second Disconnect and the friends and Publish calls show the answers when nothing is
		// connected, 5 in GoogleTest.
		say("Disconnect " + GooglePlusHandler.Disconnect() + ", IsGooglePlayConnected "
				+ GooglePlusHandler.IsGooglePlayConnected() + ", Disconnect again " + GooglePlusHandler.Disconnect());
		say("not connected: GetGooglePlusFriends " + GooglePlusHandler.GetGooglePlusFriends() + ", Publish "
				+ GooglePlusHandler.Publish("102", "https://example.com/castle", "My castle"));

		say("without Play services");
		shadowOf(device.getPackageManager()).removePackage("com.google.android.gms");
		// Run again with a null handler after the package goes, and again once it is reinstalled,
		// so the later steps start from a normal setup.
		GooglePlusHandler.InitGooglePlayServices(activity, null);
		say("Connect " + GooglePlusHandler.Connect() + ", Publish " + GooglePlusHandler.Publish("102", "https://example.com/castle", "My castle")
				+ ", IsGooglePlayConnected " + GooglePlusHandler.IsGooglePlayConnected());
		install("com.google.android.gms");
		GooglePlusHandler.InitGooglePlayServices(activity, null);

		say("without a Google account, the sign-in screen is cancelled, then the user signs in");
		// With no account, Connect brings up the Google+ sign-in screen; it is cancelled, and a
		// second Connect's screen is answered OK only after the account is back.
		shadowOf(AccountManager.get(device)).removeAllAccounts();
		say("Connect " + GooglePlusHandler.Connect());
		idle();
		answerScreen(activity, Activity.RESULT_CANCELED, null);
		GooglePlusHandler.Connect();
		idle();
		shadowOf(AccountManager.get(device)).addAccount(new Account(ACCOUNT, "com.google"));
		answerScreen(activity, Activity.RESULT_OK, null);
		say("IsGooglePlayConnected " + GooglePlusHandler.IsGooglePlayConnected());

		say("the games client needs the user to sign in again");
		GooglePlusHandler.Disconnect();
		GooglePlusHandler.Connect();
		// runOneTask runs only the first queued task while the account still exists; the accounts
		// are removed before idle() runs the rest, so the games client is the one that asks for
		// sign-in, answered once the account returns.
		shadowOf(getMainLooper()).runOneTask();
		shadowOf(AccountManager.get(device)).removeAllAccounts();
		idle();
		say("IsGooglePlayConnected " + GooglePlusHandler.IsGooglePlayConnected());
		shadowOf(AccountManager.get(device)).addAccount(new Account(ACCOUNT, "com.google"));
		answerScreen(activity, Activity.RESULT_OK, null);
		say("IsGooglePlayConnected " + GooglePlusHandler.IsGooglePlayConnected());

		GoogleServices.circles.add(new Person("101", "Ada"));
		GoogleServices.circles.add(new Person("102", "Brice"));
		// Friends come back through a callback, so idle() follows.
		say("GetGooglePlusFriends " + GooglePlusHandler.GetGooglePlusFriends());
		idle();

		// Someone outside the circles gets no share screen; the next Publish to a circle member
		// starts one, answered OK, and its text, content URL and recipient ids are printed.
		say("Publish to someone not in the circles " + GooglePlusHandler.Publish("999", "https://example.com/castle", "My castle"));
		idle();
		say("Publish " + GooglePlusHandler.Publish("102", "https://example.com/castle", "My castle"));
		idle();
		Intent share = answerScreen(activity, Activity.RESULT_OK, null);
		say("share screen: " + share.getAction() + " " + share.getType() + " '" + share.getStringExtra(Intent.EXTRA_TEXT) + "' "
				+ share.getExtras().get("com.google.android.apps.plus.CONTENT_URL") + " to "
				+ share.getExtras().get("com.google.android.apps.plus.RECIPIENT_IDS"));
		GooglePlusHandler.Publish("101", "https://example.com/castle", "My castle");
		idle();
		// A cancelled share, then Publish with the Google+ app removed, which GoogleTest expects
		// to return 3.
		answerScreen(activity, Activity.RESULT_CANCELED, null);
		shadowOf(device.getPackageManager()).removePackage("com.google.android.apps.plus");
		say("Publish without the Google+ app " + GooglePlusHandler.Publish("101", "https://example.com/castle", "My castle"));

		// The first board has an icon URI and larger-is-better order, the second no icon and
		// smaller-is-better; metadata lists them in the order added.
		GoogleServices.leaderboards.add(new Leaderboard("lb_castles", "Castles built", Leaderboard.SCORE_ORDER_LARGER_IS_BETTER,
				Uri.parse("content://leaderboards/castles.png")));
		GoogleServices.leaderboards.add(new Leaderboard("lb_speed", "Fastest siege", Leaderboard.SCORE_ORDER_SMALLER_IS_BETTER, null));
		// Each Show call starts a screen for result, and getNextStartedActivityForResult takes it
		// so the next read sees the next screen's request code.
		say("ShowAllLeaderboards " + GooglePlusHandler.ShowAllLeaderboards() + ": "
				+ shadowOf(activity).getNextStartedActivityForResult().requestCode + ", ShowLeaderboard "
				+ GooglePlusHandler.ShowLeaderboard("lb_castles") + ": " + shadowOf(activity).getNextStartedActivityForResult().requestCode);

		say("SubmitScore " + GooglePlusHandler.SubmitScore("lb_castles", 42));
		// A score for a board that does not exist, so its callback can be seen next to the real
		// one after idle().
		GooglePlusHandler.SubmitScore("lb_unknown", 42);
		idle();

		say("LoadLeaderboardsMetadata " + GooglePlusHandler.LoadLeaderboardsMetadata());
		idle();
		GooglePlusHandler.LoadLeaderboardMetadata("lb_speed");
		idle();
		GooglePlusHandler.LoadLeaderboardMetadata("lb_unknown");
		idle();

		say("other players' scores, then LoadTopScores and LoadPlayerCenteredScores");
		String[] players = { "Ada", "Brice", "Chen", "Dara", "Eli" };
		for (int i = 0; i < players.length; i++)
		{
			// i runs from 0 to 4, so the five other players score 0, 20, 40, 60 and 80 on
			// lb_castles, the board added first.
			GoogleServices.leaderboards.get(0).submitScore(players[i], 20 * i);
		}
		// Both loads take the same arguments; in GoogleTest 2 in the fourth place returns two top
		// entries and 1 returns one player-centred entry.
		GooglePlusHandler.LoadTopScores("lb_castles", 2, 0, 3, 1);
		idle();
		GooglePlusHandler.LoadPlayerCenteredScores("lb_castles", 2, 0, 3, 1);
		idle();

		say("ShowAchievements " + GooglePlusHandler.ShowAchievements() + ": "
				+ shadowOf(activity).getNextStartedActivityForResult().requestCode);

		say("UnlockAchievement, RevealAchievement, IncrementAchievement");
		// One revealed and one hidden standard achievement and one incremental with 5 steps; the
		// increments of 3 then 2 reach its 5 steps, and incrementing a standard one or unlocking
		// an unknown id shows how those callbacks differ.
		GoogleServices.achievements.add(new Achievement("ach_first", "First castle", "Build a castle",
				Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED, 0));
		GoogleServices.achievements.add(new Achievement("ach_secret", "Hidden gate", "Find the hidden gate",
				Achievement.TYPE_STANDARD, Achievement.STATE_HIDDEN, 0));
		GoogleServices.achievements.add(new Achievement("ach_towers", "Tower builder", "Build 5 towers",
				Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 5));
		GooglePlusHandler.UnlockAchievement("ach_first");
		idle();
		GooglePlusHandler.RevealAchievement("ach_secret");
		idle();
		GooglePlusHandler.IncrementAchievement("ach_towers", 3);
		idle();
		GooglePlusHandler.IncrementAchievement("ach_towers", 2);
		idle();
		GooglePlusHandler.IncrementAchievement("ach_first", 1);
		idle();
		GooglePlusHandler.UnlockAchievement("ach_unknown");
		idle();

		say("LoadAchievements " + GooglePlusHandler.LoadAchievements(1));
		idle();

		say("Play services stop: onDisconnected");
		// GoogleTest expects ClearGooglePlusData twice after this, and a fresh Connect before the
		// games calls work again.
		GoogleServices.stop();
		say("Connect " + GooglePlusHandler.Connect());
		idle();
		say("ShowAchievements " + GooglePlusHandler.ShowAchievements());
	}
}
