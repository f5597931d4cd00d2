// Stand-in for the Facebook SDK 3.x and Facebook's services (a sign-in service, not rebuilt here): the
// members facebookHandler calls. The Graph API's "me" request, answered later on the main thread with the
// profile that the login screen gave the session, or null when the session is not open.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request
{
	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				GraphUser user = session.isOpened() ? new GraphUser(session.getProfile()) : null;
				callback.onCompleted(user, new Response());
			}
		});
	}
}
