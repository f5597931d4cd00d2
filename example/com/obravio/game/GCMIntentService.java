// The game's part (its real service belongs to the game, not to this plug-in): the CloudBuilder subclass
// that GCM's answers are delivered to.
package com.obravio.game;

import android.content.Context;
import android.content.Intent;

import com.obravio.cloudbuilder.CloudBuilder;

public class GCMIntentService extends CloudBuilder
{
	public static final String ACTION = "com.obravio.game.PUSH_MESSAGE";

	@Override
	public int GetNotificationIcon()
	{
		return android.R.drawable.stat_notify_chat;
	}

	/**
	 * Returns the action that GameActivity's receiver is registered for.
	 */
	@Override
	public String GetNotificationName()
	{
		return ACTION;
	}

	@Override
	public Intent GetIntent(Context context)
	{
		return new Intent(context, GameActivity.class);
	}
}
