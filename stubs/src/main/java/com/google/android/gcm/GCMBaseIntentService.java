// Stand-in for Google's GCM client library (not served by any registry here): the base service that
// receives GCM's answers (registration, unregistration, errors and messages) as the intents it is
// started with, and hands each to the subclass.
package com.google.android.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GCMBaseIntentService extends Service
{
	private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	protected GCMBaseIntentService()
	{
	}

	protected abstract String[] getSenderIds(Context context);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total)
	{
	}

	protected boolean onRecoverableError(Context context, String errorId)
	{
		return true;
	}

	/**
	 * This stub handles each intent on the main thread in onStartCommand. The library's service is
	 * an IntentService that handles them on a worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action))
		{
			handleRegistration(intent);
		}
		else if ("com.google.android.c2dm.intent.RECEIVE".equals(action))
		{
			if ("deleted_messages".equals(intent.getStringExtra("message_type")))
			{
				onDeletedMessages(this, Integer.parseInt(intent.getStringExtra("total_deleted")));
			}
			else
			{
				onMessage(this, intent);
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void handleRegistration(Intent intent)
	{
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		if (registrationId != null)
		{
			GCMRegistrar.setRegistrationId(this, registrationId);
			onRegistered(this, registrationId);
		}
		else if (intent.getStringExtra("unregistered") != null)
		{
			String oldRegistrationId = GCMRegistrar.getRegistrationId(this);
			GCMRegistrar.setRegistrationId(this, "");
			onUnregistered(this, oldRegistrationId);
		}
		else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error))
		{
			if (onRecoverableError(this, error))
			{
				// This stub retries at once, where the library schedules the retry with a growing
				// backoff.
				GCMRegistrar.register(this, getSenderIds(this));
			}
		}
		else if (error != null)
		{
			onError(this, error);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
