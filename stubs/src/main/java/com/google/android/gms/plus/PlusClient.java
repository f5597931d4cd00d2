// Stand-in for Google Play services 3.x and Google's sign-in and games services (not served here, not
// rebuilt): the members GooglePlusHandler calls. The Google+ client: the signed-in person and the people in their circles.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GoogleServices;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public class PlusClient extends GooglePlayServicesClient
{
	public interface OnAccessRevokedListener
	{
		void onAccessRevoked(ConnectionResult status);
	}

	public interface OnPeopleLoadedListener
	{
		void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
	}

	public interface OnPersonLoadedListener
	{
		void onPersonLoaded(ConnectionResult status, Person person);
	}

	public static class Builder
	{
		private final PlusClient client;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
		{
			client = new PlusClient(context, callbacks, failedListener);
		}

		public Builder setScopes(String... scopes)
		{
			client.scopes = scopes;
			return this;
		}

		public PlusClient build()
		{
			return client;
		}
	}

	private PlusClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
	{
		super(context, callbacks, failedListener);
	}

	public String getAccountName()
	{
		return accountName;
	}

	public void clearDefaultAccount()
	{
		accountName = null;
	}

	public Person getCurrentPerson()
	{
		return GoogleServices.currentPerson;
	}

	/**
	 * The collection asked for is not told apart: the people in the user's circles come back.
	 */
	public void loadPeople(final OnPeopleLoadedListener listener, int collection)
	{
		GoogleServices.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.SUCCESS, null),
						new PersonBuffer(GoogleServices.circles), null);
			}
		});
	}

	public void loadPerson(final OnPersonLoadedListener listener, final String personId)
	{
		GoogleServices.post(new Runnable()
		{
			@Override
			public void run()
			{
				for (Person person : GoogleServices.circles)
				{
					if (person.getId().equals(personId))
					{
						listener.onPersonLoaded(new ConnectionResult(ConnectionResult.SUCCESS, null), person);
						return;
					}
				}
				listener.onPersonLoaded(new ConnectionResult(ConnectionResult.INTERNAL_ERROR, null), null);
			}
		});
	}
}
