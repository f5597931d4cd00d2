// The game's part (its real activity belongs to the game, not to this plug-in): the activity that sets the
// plug-in up, hands it its lifecycle and results, and offers the methods CloudBuilder calls by reflection.
package com.obravio.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.obravio.cloudbuilder.CloudBuilder;
import com.obravio.cloudbuilder.GooglePlusHandler;
import com.obravio.cloudbuilder.facebookHandler;

public class GameActivity extends Activity
{
	/**
	 * The GCM sender id that onCreate hands to CloudBuilder.Init.
	 */
	public static final String SENDER_ID = "470214836215";

	/**
	 * One facebookHandler per activity instance; a rebuilt activity gets a new one, which is given
	 * the saved Bundle in init.
	 */
	private final facebookHandler facebook = new facebookHandler();
	/**
	 * Broadcasts with GCMIntentService.ACTION reach the plug-in through this receiver while it is
	 * registered.
	 */
	private final BroadcastReceiver pushReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CloudBuilder.HandleNotification(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// init gets savedInstanceState so a session saved in onSaveInstanceState comes back after
		// a restart; on a first start it is null.
		facebook.init(this, savedInstanceState);
		GooglePlusHandler.InitGooglePlayServices(this, new Handler());
		CloudBuilder.Init(this, SENDER_ID);
		registerReceiver(pushReceiver, new IntentFilter(GCMIntentService.ACTION));
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onCreate; without it the receiver stays registered after
		// the activity is destroyed and rebuilt.
		unregisterReceiver(pushReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		facebook.onStart();
	}

	@Override
	protected void onStop()
	{
		// FacebookTest checks that after this call a logout while stopped reports no session
		// change to the native side.
		facebook.onStop();
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		CloudBuilder.Suspended();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		CloudBuilder.Resumed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		facebook.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both handlers: facebookHandler leaves out the Google+ sign-in and
		// share codes, and GooglePlusHandler gets only the request and result codes, not the data.
		facebook.onActivityResult(requestCode, resultCode, data);
		GooglePlusHandler.onResultGooglePlusActivity(requestCode, resultCode);
	}

	public void retreiveFacebook()
	{
		facebook.retreiveData();
	}

	public void logoutFacebook()
	{
		facebookHandler.logout();
	}

	public void retreiveFacebookWritePermission()
	{
		facebook.retreiveWritePerm();
	}
}
