/*
 * Checks GooglePlusHandler's status codes and native callbacks on the device set up by
 * Example.startGame. Calls return a status at once while the sign-in and data work runs on the
 * main looper, so tests call idle() before reading NativeSide, and runOneTask() where they must
 * stop between the Google+ and the games sign-in. Screens started for result are answered with
 * Example.answerScreen, which reaches GameActivity.onActivityResult and from there
 * onResultGooglePlusActivity. In these tests 0 means accepted, 2 comes without Play services, 3
 * without the Google+ app, 4 from a repeated Connect, 5 when not connected and 6 before the games
 * client connects.
 */
package com.obravio.cloudbuilder;

import static com.obravio.cloudbuilder.Example.answerScreen;
import static com.obravio.cloudbuilder.Example.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.GoogleServices;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.plus.model.people.Person;
import com.obravio.game.GameActivity;
import com.obravio.game.nativeside.NativeSide;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccountManager;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest
{
	/**
	 * The empty first field means no error; e-mail, name and id come from the account and the
	 * person that startGame sets up.
	 */
	private static final String SIGNED_IN = "SetGooglePlusData(, player@example.com, Pan Player, 117)";

	private GameActivity activity;
	private ShadowAccountManager accounts;

	@Before
	public void startGame()
	{
		activity = Example.startGame().get();
		accounts = shadowOf(AccountManager.get(getApplication()));
		NativeSide.take();
	}

	private static void connect()
	{
		// Runs Connect and all its queued steps, then drops the sign-in line so the caller sees
		// only what follows.
		GooglePlusHandler.Connect();
		idle();
		NativeSide.take();
	}

	private int nextScreen()
	{
		// Takes the next screen started for result and returns its request code, so a second call
		// reads the screen after it.
		return shadowOf(activity).getNextStartedActivityForResult().requestCode;
	}

	@Test
	public void connectSignsInToGooglePlusThenToGames()
	{
		assertEquals(0, GooglePlusHandler.Connect());
		idle();
		assertEquals(Arrays.asList(SIGNED_IN), NativeSide.take());
		assertEquals(1, GooglePlusHandler.IsGooglePlayConnected());
		// While connected, a second Connect is turned down with 4.
		assertEquals(4, GooglePlusHandler.Connect());
	}

	@Test
	public void connectWithoutPlayServicesIsRefused()
	{
		shadowOf(getApplication().getPackageManager()).removePackage("com.google.android.gms");
		GooglePlusHandler.InitGooglePlayServices(activity, null);
		assertEquals(2, GooglePlusHandler.Connect());
		assertEquals(2, GooglePlusHandler.Disconnect());
		assertEquals(2, GooglePlusHandler.GetGooglePlusFriends());
		assertEquals(2, GooglePlusHandler.Publish("102", "https://example.com/castle", "My castle"));
		assertEquals(0, GooglePlusHandler.IsGooglePlayConnected());
	}

	@Test
	public void googlePlusSignInScreenResolvesAMissingAccount()
	{
		accounts.removeAllAccounts();
		GooglePlusHandler.Connect();
		idle();
		answerScreen(activity, Activity.RESULT_CANCELED, null);
		// A cancelled sign-in screen reports the error text with null for e-mail, name and id.
		assertEquals(Arrays.asList("SetGooglePlusData(Sign in Activity did not succeed, null, null, null)"), NativeSide.take());
		GooglePlusHandler.Connect();
		idle();
		// The account is back before the OK answer, so the sign-in that follows finds it.
		accounts.addAccount(new Account(Example.ACCOUNT, "com.google"));
		answerScreen(activity, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(SIGNED_IN), NativeSide.take());
		assertEquals(1, GooglePlusHandler.IsGooglePlayConnected());
	}

	@Test
	public void gamesSignInScreenHasItsOwnRequestCode()
	{
		GooglePlusHandler.Connect();
		// runOneTask lets only the first queued step run while the account exists; idle() runs the
		// rest after it is removed, so the games sign-in is the one left waiting on a screen.
		shadowOf(Looper.getMainLooper()).runOneTask();
		accounts.removeAllAccounts();
		idle();
		assertEquals(0, GooglePlusHandler.IsGooglePlayConnected());
		accounts.addAccount(new Account(Example.ACCOUNT, "com.google"));
		// peek leaves the screen in place for answerScreen to take; its request code is the games
		// sign-in one, not the Google+ one.
		assertEquals(GooglePlusHandler.ACTIVITY_GOOGLEPLAY_SIGN_IN,
				shadowOf(activity).peekNextStartedActivityForResult().requestCode);
		answerScreen(activity, Activity.RESULT_OK, null);
		assertEquals(1, GooglePlusHandler.IsGooglePlayConnected());
	}

	@Test
	public void gamesCallsWaitForTheGamesClient()
	{
		GooglePlusHandler.Connect();
		shadowOf(Looper.getMainLooper()).runOneTask();
		// After one task the Google+ side is done but the games client is not, and all twelve
		// games calls return 6.
		assertEquals(Arrays.asList(6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6),
				Arrays.asList(GooglePlusHandler.ShowAllLeaderboards(), GooglePlusHandler.ShowLeaderboard("lb"),
						GooglePlusHandler.SubmitScore("lb", 1), GooglePlusHandler.LoadLeaderboardMetadata("lb"),
						GooglePlusHandler.LoadLeaderboardsMetadata(), GooglePlusHandler.LoadPlayerCenteredScores("lb", 2, 0, 5, 0),
						GooglePlusHandler.LoadTopScores("lb", 2, 0, 5, 0), GooglePlusHandler.ShowAchievements(),
						GooglePlusHandler.IncrementAchievement("a", 1), GooglePlusHandler.LoadAchievements(0),
						GooglePlusHandler.RevealAchievement("a"), GooglePlusHandler.UnlockAchievement("a")));
	}

	@Test
	public void disconnectLeavesBothClients()
	{
		connect();
		assertEquals(0, GooglePlusHandler.Disconnect());
		assertEquals(0, GooglePlusHandler.IsGooglePlayConnected());
		// A second Disconnect finds nothing connected and returns 5, and the games calls go back
		// to 6.
		assertEquals(5, GooglePlusHandler.Disconnect());
		assertEquals(6, GooglePlusHandler.ShowAchievements());
		connect();
		GoogleServices.stop();
		// connect() dropped what the first Disconnect reported, so both lines here follow
		// GoogleServices.stop().
		assertEquals(Arrays.asList("ClearGooglePlusData()", "ClearGooglePlusData()"), NativeSide.take());
		assertEquals(5, GooglePlusHandler.GetGooglePlusFriends());
		connect();
		// A new connect() brings the games calls back to 0.
		assertEquals(0, GooglePlusHandler.ShowAchievements());
	}

	@Test
	public void friendsComeAsNamesAndIds()
	{
		assertEquals(5, GooglePlusHandler.GetGooglePlusFriends());
		GoogleServices.circles.add(new Person("101", "Ada"));
		GoogleServices.circles.add(new Person("102", "Brice"));
		connect();
		assertEquals(0, GooglePlusHandler.GetGooglePlusFriends());
		idle();
		// The circles come back as one flat JSON array holding each person's name then id, in the
		// order they were added.
		assertEquals(Arrays.asList("GetGoogleFriendsCallback([\"Ada\",\"101\",\"Brice\",\"102\"])"), NativeSide.take());
	}

	@Test
	public void publishSharesWithThePersonAndReportsTheOutcome()
	{
		GoogleServices.circles.add(new Person("102", "Brice"));
		assertEquals(5, GooglePlusHandler.Publish("102", "https://example.com/castle", "My castle"));
		connect();
		GooglePlusHandler.Publish("999", "https://example.com/castle", "My castle");
		idle();
		// A person outside the circles gets no share screen, so nothing was started for result.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		GooglePlusHandler.Publish("102", "https://example.com/castle", "My castle");
		idle();
		Intent share = answerScreen(activity, Activity.RESULT_OK, null);
		assertEquals("My castle", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("https://example.com/castle", share.getStringExtra("com.google.android.apps.plus.CONTENT_URL"));
		assertEquals(Arrays.asList("102"), share.getStringArrayListExtra("com.google.android.apps.plus.RECIPIENT_IDS"));
		GooglePlusHandler.Publish("102", "https://example.com/castle", "My castle");
		idle();
		answerScreen(activity, Activity.RESULT_CANCELED, null);
		// OK on the share screen reports GooglePlusPublish(0), cancelling reports
		// GooglePlusPublish(1).
		assertEquals(Arrays.asList("GooglePlusPublish(0)", "GooglePlusPublish(1)"), NativeSide.take());
		shadowOf(getApplication().getPackageManager()).removePackage("com.google.android.apps.plus");
		assertEquals(3, GooglePlusHandler.Publish("102", "https://example.com/castle", "My castle"));
	}

	@Test
	public void screensStartWithTheirRequestCodes()
	{
		connect();
		GooglePlusHandler.ShowAllLeaderboards();
		// Each Show call uses its own fixed request code, read by nextScreen in the order the
		// screens started.
		assertEquals(44778, nextScreen());
		GooglePlusHandler.ShowLeaderboard("lb_castles");
		assertEquals(44733, nextScreen());
		GooglePlusHandler.ShowAchievements();
		assertEquals(44709, nextScreen());
	}

	@Test
	public void scoresAndLeaderboardsFollowTheLeaderboardOrder()
	{
		Leaderboard speed = new Leaderboard("lb_speed", "Fastest siege", Leaderboard.SCORE_ORDER_SMALLER_IS_BETTER, null);
		GoogleServices.leaderboards.add(speed);
		// Smaller is better, so with the others' 10, 30 and 50 and the player's 40 the order is
		// 10, 30, 40, 50: the top two are 10 and 30, and the player's 40 ranks third.
		speed.submitScore("Ada", 30);
		speed.submitScore("Brice", 10);
		speed.submitScore("Chen", 50);
		connect();
		GooglePlusHandler.SubmitScore("lb_speed", 40);
		GooglePlusHandler.SubmitScore("lb_unknown", 40);
		idle();
		// With 2 in the fourth place two top entries come back; the player-centred load with 1
		// returns only the player's own entry.
		GooglePlusHandler.LoadTopScores("lb_speed", 2, 0, 2, 1);
		idle();
		GooglePlusHandler.LoadPlayerCenteredScores("lb_speed", 2, 0, 1, 1);
		idle();
		GooglePlusHandler.LoadTopScores("lb_unknown", 2, 0, 2, 1);
		idle();
		String board = "{\"DisplayName\":\"Fastest siege\",\"ID\":\"lb_speed\",\"ScoreOrder\":1,\"IconUri\":\"\"}";
		// Timestamps differ on each run, so every Timestamp value becomes T before comparing.
		String reported = NativeSide.take().toString().replaceAll("\"Timestamp\":\\d+", "\"Timestamp\":T");
		// For the unknown board the score and top-scores callbacks carry non-zero codes, and the
		// top-scores one an empty board and null scores.
		assertEquals("[ScoreSubmittedCallback(0, lb_speed), ScoreSubmittedCallback(1, lb_unknown), "
				+ "LoadTopScoresCallback(0, 0, " + board + ", [{\"Display Rank\":\"1\",\"DisplayScore\":\"10\",\"ScoreHolder\":\"Brice\","
				+ "\"Timestamp\":T},{\"Display Rank\":\"2\",\"DisplayScore\":\"30\",\"ScoreHolder\":\"Ada\",\"Timestamp\":T}]), "
				+ "LoadPlayerCenteredScoresCallback(0, 0, " + board + ", [{\"Display Rank\":\"3\",\"DisplayScore\":\"40\","
				+ "\"ScoreHolder\":\"player@example.com\",\"Timestamp\":T}]), LoadTopScoresCallback(44, 1, , null)]", reported);
	}

	@Test
	public void leaderboardMetadataForAllOneOrAnUnknownOne()
	{
		GoogleServices.leaderboards.add(new Leaderboard("lb_castles", "Castles built", Leaderboard.SCORE_ORDER_LARGER_IS_BETTER, null));
		GoogleServices.leaderboards.add(new Leaderboard("lb_speed", "Fastest siege", Leaderboard.SCORE_ORDER_SMALLER_IS_BETTER, null));
		connect();
		GooglePlusHandler.LoadLeaderboardsMetadata();
		idle();
		GooglePlusHandler.LoadLeaderboardMetadata("lb_speed");
		idle();
		GooglePlusHandler.LoadLeaderboardMetadata("lb_unknown");
		idle();
		// A null icon URI shows as an empty IconUri; ScoreOrder is 0 for larger-is-better and 1
		// for smaller-is-better in these strings.
		String castles = "{\"DisplayName\":\"Castles built\",\"ID\":\"lb_castles\",\"ScoreOrder\":0,\"IconUri\":\"\"}";
		String speed = "{\"DisplayName\":\"Fastest siege\",\"ID\":\"lb_speed\",\"ScoreOrder\":1,\"IconUri\":\"\"}";
		// Loading all boards gives a JSON array in the order added, one board a single object, and
		// an unknown id non-zero codes with an empty payload.
		assertEquals(Arrays.asList("LoadLeaderboardMetadataCallback(0, 0, 0, [" + castles + "," + speed + "])",
				"LoadLeaderboardMetadataCallback(0, 0, 1, " + speed + ")", "LoadLeaderboardMetadataCallback(44, 1, 1, )"),
				NativeSide.take());
	}

	@Test
	public void achievementsAreUpdatedAndLoaded()
	{
		// ach_first starts hidden and is revealed, then unlocked; both callbacks report 0 and 0.
		GoogleServices.achievements.add(new Achievement("ach_first", "First castle", "Build a castle",
				Achievement.TYPE_STANDARD, Achievement.STATE_HIDDEN, 0));
		GoogleServices.achievements.add(new Achievement("ach_towers", "Tower builder", "Build 5 towers",
				Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 5));
		connect();
		GooglePlusHandler.RevealAchievement("ach_first");
		idle();
		GooglePlusHandler.UnlockAchievement("ach_first");
		idle();
		// 3 of 5 steps leaves the last field at 0; the next 2 reach 3 + 2 = 5 steps, and that
		// callback's last field is 1, with 3003 as its second code.
		GooglePlusHandler.IncrementAchievement("ach_towers", 3);
		idle();
		GooglePlusHandler.IncrementAchievement("ach_towers", 2);
		idle();
		GooglePlusHandler.UnlockAchievement("ach_unknown");
		idle();
		GooglePlusHandler.LoadAchievements(0);
		idle();
		// In the loaded list the standard achievement has no step fields, while the incremental
		// one has totalSteps 5 and currentSteps 5 after both increments.
		assertEquals(Arrays.asList("RevealAchievementCallback(0, 0, ach_first)", "UnlockAchievementCallback(0, 0, ach_first)",
				"IncrementAchievementCallback(0, 0, ach_towers, 0)", "IncrementAchievementCallback(0, 3003, ach_towers, 1)",
				"UnlockAchievementCallback(44, 3001, ach_unknown)",
				"LoadAchievementsCallback(0, 0, [{\"id\":\"ach_first\",\"type\":0,\"description\":\"Build a castle\",\"name\":\"First castle\",\"state\":0},"
						+ "{\"id\":\"ach_towers\",\"type\":1,\"description\":\"Build 5 towers\",\"name\":\"Tower builder\",\"state\":0,\"totalSteps\":5,\"currentSteps\":5}])"),
				NativeSide.take());
	}
}
