// Stand-in for the Facebook SDK 3.x and Facebook's services (a sign-in service, not rebuilt here): the
// members facebookHandler calls. Opening a session or asking for permissions starts Facebook's login screen
// for result with the requested permissions ("permissions"). Its answer comes back through the activity's
// onActivityResult: RESULT_OK with the token ("access_token"), the granted permissions ("permissions") and
// the user's profile (id, name, username, email) opens the session; RESULT_CANCELED fails the request.
// Each change of state is posted to the callbacks on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session
{
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
	private static final String SAVE_KEY = "com.facebook.Session";
	private static Session activeSession = null;

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest
	{
		private final Activity activity;
		private StatusCallback callback = null;
		private List<String> permissions = new ArrayList<String>();

		public OpenRequest(Activity activity)
		{
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions)
		{
			this.permissions = permissions;
			return this;
		}
	}

	public static class NewPermissionsRequest
	{
		private final Activity activity;
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions)
		{
			this.activity = activity;
			this.permissions = permissions;
		}
	}

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken = null;
	private ArrayList<String> permissions = new ArrayList<String>();
	private Bundle profile = new Bundle();
	private boolean loginPending = false;

	/**
	 * This stub ignores the context, so a new session starts empty in CREATED. The SDK's Session
	 * loads any token cached for that context.
	 */
	public Session(Context context)
	{
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public static void setActiveSession(Session session)
	{
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = new Session(activity);
		setActiveSession(session);
		// This stub always makes the new session active and returns it. The SDK, with allowLoginUI
		// false and no cached token, opens nothing and returns null.
		if (allowLoginUI)
		{
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		}
		return session;
	}

	public static void saveSession(Session session, Bundle bundle)
	{
		if (session != null)
		{
			Bundle saved = new Bundle();
			saved.putString("state", session.state.name());
			saved.putString("access_token", session.accessToken);
			saved.putStringArrayList("permissions", session.permissions);
			saved.putBundle("profile", session.profile);
			bundle.putBundle(SAVE_KEY, saved);
		}
	}

	/**
	 * The token caching strategy is not kept by this stand-in.
	 */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle)
	{
		Bundle saved = bundle.getBundle(SAVE_KEY);
		if (saved == null)
		{
			return null;
		}
		Session session = new Session(context);
		session.state = SessionState.valueOf(saved.getString("state"));
		session.accessToken = saved.getString("access_token");
		session.permissions = saved.getStringArrayList("permissions");
		session.profile = saved.getBundle("profile");
		session.addCallback(callback);
		return session;
	}

	public void addCallback(StatusCallback callback)
	{
		if (callback != null && !callbacks.contains(callback))
		{
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback)
	{
		callbacks.remove(callback);
	}

	public boolean isOpened()
	{
		return state.isOpened();
	}

	public boolean isClosed()
	{
		return state.isClosed();
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public List<String> getPermissions()
	{
		return permissions;
	}

	Bundle getProfile()
	{
		return profile;
	}

	public void openForRead(OpenRequest request)
	{
		addCallback(request.callback);
		startLogin(request.activity, request.permissions);
		changeState(SessionState.OPENING, null);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request)
	{
		if (!isOpened())
		{
			throw new UnsupportedOperationException("Session: new permissions need an open session");
		}
		startLogin(request.activity, request.permissions);
	}

	private void startLogin(Activity activity, List<String> requestedPermissions)
	{
		Intent intent = new Intent().setClassName(activity, "com.facebook.LoginActivity");
		intent.putStringArrayListExtra("permissions", new ArrayList<String>(requestedPermissions));
		loginPending = true;
		activity.startActivityForResult(intent, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || !loginPending)
		{
			return false;
		}
		loginPending = false;
		boolean opening = (state == SessionState.OPENING);
		if (resultCode == Activity.RESULT_OK)
		{
			accessToken = data.getStringExtra("access_token");
			permissions = data.getStringArrayListExtra("permissions");
			profile = data.getExtras();
			changeState(opening ? SessionState.OPENED : SessionState.OPENED_TOKEN_UPDATED, null);
		}
		else
		{
			changeState(opening ? SessionState.CLOSED_LOGIN_FAILED : state,
					new FacebookOperationCanceledException("Login canceled by the user"));
		}
		return true;
	}

	public void closeAndClearTokenInformation()
	{
		accessToken = null;
		permissions = new ArrayList<String>();
		changeState(SessionState.CLOSED, null);
	}

	private void changeState(final SessionState newState, final Exception exception)
	{
		state = newState;
		for (final StatusCallback callback : callbacks)
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					callback.call(Session.this, newState, exception);
				}
			});
		}
	}
}
