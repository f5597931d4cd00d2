/*
 * Robolectric tests of push registration and delivery. Each test starts the game and drains the
 * native call log, then calls CloudBuilder or feeds a GCM answer through gcmAnswers. It then
 * checks the service intents started, the stored GCM state and the calls native received. Requests
 * to GCM are read off Robolectric's queue of started services, so a null from nextRequest means
 * nothing was asked. The registration id stored from one answer is what lets a later
 * QueryRegisterDevice answer native without asking GCM.
 */
package com.obravio.cloudbuilder;

import static com.obravio.cloudbuilder.Example.gcmAnswers;
import static com.obravio.cloudbuilder.Example.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gcm.GCMRegistrar;
import com.obravio.game.GCMIntentService;
import com.obravio.game.GameActivity;
import com.obravio.game.nativeside.NativeSide;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	private ActivityController<GameActivity> game;

	@Before
	public void startGame()
	{
		game = Example.startGame();
		// Drops the calls made while the game starts, since every test compares take's list with
		// its own calls only.
		NativeSide.take();
	}

	private static Intent nextRequest()
	{
		// Robolectric removes and returns the oldest started service intent not yet taken, or null
		// when there is none.
		return shadowOf(getApplication()).getNextStartedService();
	}

	/**
	 * Runs a full first registration with id APA91-first and consumes its REGISTER request and its
	 * native call, so the test starts from a registered device with an empty queue and an empty
	 * log.
	 */
	private static void register()
	{
		CloudBuilder.QueryRegisterDevice();
		nextRequest();
		gcmAnswers("REGISTRATION", "registration_id", "APA91-first");
		NativeSide.take();
	}

	@Test
	public void registerAsksGcmThenHandsItsIdToNative()
	{
		CloudBuilder.QueryRegisterDevice();
		Intent request = nextRequest();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals(GameActivity.SENDER_ID, request.getStringExtra("sender"));
		// Native hears nothing until GCM answers.
		assertEquals(Collections.emptyList(), NativeSide.take());

		gcmAnswers("REGISTRATION", "registration_id", "APA91-first");
		assertEquals(Arrays.asList("RegisterDevice(" + Build.MODEL + ", APA91-first)"), NativeSide.take());
		assertTrue(GCMRegistrar.isRegisteredOnServer(getApplication()));
	}

	@Test
	public void storedIdGoesToNativeWithoutAskingGcm()
	{
		register();
		CloudBuilder.QueryRegisterDevice();
		assertEquals(Arrays.asList("RegisterDevice(" + Build.MODEL + ", APA91-first)"), NativeSide.take());
		// The stored id is enough, so no REGISTER intent is queued this time.
		assertNull(nextRequest());
	}

	@Test
	public void onlyServiceNotAvailableAsksGcmAgain()
	{
		CloudBuilder.QueryRegisterDevice();
		nextRequest();
		gcmAnswers("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		// SERVICE_NOT_AVAILABLE makes the GCM service register again with the sender ids, which
		// queues a second REGISTER. Another error, such as ACCOUNT_MISSING, queues nothing and
		// gives native no call.
		assertEquals(GameActivity.SENDER_ID, nextRequest().getStringExtra("sender"));
		gcmAnswers("REGISTRATION", "error", "ACCOUNT_MISSING");
		assertNull(nextRequest());
		assertEquals(Collections.emptyList(), NativeSide.take());
	}

	@Test
	public void unregisterClearsTheRegistration()
	{
		register();
		CloudBuilder.UnregisterDevice();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", nextRequest().getAction());
		// The unregistered answer stores an empty id, so the next query has to ask GCM again.
		gcmAnswers("REGISTRATION", "unregistered", "com.obravio.game");
		assertFalse(GCMRegistrar.isRegisteredOnServer(getApplication()));
		CloudBuilder.QueryRegisterDevice();
		assertEquals("com.google.android.c2dm.intent.REGISTER", nextRequest().getAction());
	}

	@Test
	public void withoutGcmNothingIsAskedAgain()
	{
		CloudBuilder.sContext = null;
		CloudBuilder.QueryRegisterDevice();
		CloudBuilder.UnregisterDevice();
		assertFalse(CloudBuilder.sGCMAvailable);
		assertNull(nextRequest());
	}

	@Test
	public void pushMessageIsNotifiedAndHandedToNative()
	{
		gcmAnswers("RECEIVE", "message", "Your castle is under attack");
		Notification notification = shadowOf((NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertEquals(android.R.drawable.stat_notify_chat, notification.icon);
		assertEquals("PAN ! wants your attention ", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your castle is under attack", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(GameActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		Intent broadcast = shadowOf(getApplication()).getBroadcastIntents().get(0);
		assertEquals(GCMIntentService.ACTION, broadcast.getAction());
		assertEquals(Arrays.asList("HandleRemoteNotification(Your castle is under attack)"), NativeSide.take());
	}

	@Test
	public void noIntentOrNoExtrasHandsAnEmptyMessage()
	{
		CloudBuilder.HandleNotification(null);
		CloudBuilder.HandleNotification(new Intent());
		// A null intent and an intent without extras both reach native as an empty message.
		assertEquals(Arrays.asList("HandleRemoteNotification()", "HandleRemoteNotification()"), NativeSide.take());
	}

	@Test
	public void pauseAndResumeReachNative()
	{
		game.pause().resume();
		idle();
		assertEquals(Arrays.asList("Suspended()", "Resumed()"), NativeSide.take());
	}
}
