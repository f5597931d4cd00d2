// Stand-in for Google Play services 3.x and Google's sign-in and games services (not served here, not
// rebuilt). Google's side: the content its services serve (the signed-in person, the people in their
// circles, the game's leaderboards and achievements), kept in memory and set by the example or a test.
// Its answers are posted to the main thread, as the real services answer later.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public final class GoogleServices
{
	public static Person currentPerson = null;
	public static final List<Person> circles = new ArrayList<Person>();
	public static final List<Leaderboard> leaderboards = new ArrayList<Leaderboard>();
	public static final List<Achievement> achievements = new ArrayList<Achievement>();
	static final List<GooglePlayServicesClient> connectedClients = new ArrayList<GooglePlayServicesClient>();

	private GoogleServices()
	{
	}

	public static void clear()
	{
		currentPerson = null;
		circles.clear();
		leaderboards.clear();
		achievements.clear();
		connectedClients.clear();
	}

	/**
	 * Google Play services stops: each connected client loses its connection and is told so.
	 */
	public static void stop()
	{
		for (GooglePlayServicesClient client : new ArrayList<GooglePlayServicesClient>(connectedClients))
		{
			client.lose();
		}
	}

	public static void post(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public static boolean isInstalled(Context context, String packageName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
