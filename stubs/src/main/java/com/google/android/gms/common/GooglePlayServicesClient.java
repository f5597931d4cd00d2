// Stand-in for Google Play services 3.x and Google's sign-in and games services (not served here, not
// rebuilt): the members GooglePlusHandler calls. What PlusClient and GamesClient share: a client connects
// when the device has a Google account, else it fails with SIGN_IN_REQUIRED and the sign-in screen as its
// resolution. disconnect() does not call onDisconnected, as the real clients do not.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class GooglePlayServicesClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	protected String[] scopes = new String[0];
	protected String accountName = null;
	private boolean connected = false;

	protected GooglePlayServicesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
	{
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect()
	{
		GoogleServices.post(new Runnable()
		{
			@Override
			public void run()
			{
				Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
				if (accounts.length > 0)
				{
					accountName = accounts[0].name;
					connected = true;
					GoogleServices.connectedClients.add(GooglePlayServicesClient.this);
					callbacks.onConnected(null);
				}
				else
				{
					Intent signIn = new Intent("com.google.android.gms.SIGN_IN").setPackage("com.google.android.gms");
					signIn.putExtra("scopes", scopes);
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn));
				}
			}
		});
	}

	public void disconnect()
	{
		connected = false;
		GoogleServices.connectedClients.remove(this);
	}

	void lose()
	{
		disconnect();
		callbacks.onDisconnected();
	}

	public boolean isConnected()
	{
		return connected;
	}
}
