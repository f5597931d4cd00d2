/*
 * Bridges Google Cloud Messaging push registration and delivery, and Facebook login results,
 * between Android and native code through JNI. Init must run first, because it stores the context
 * and sender ID that the other static methods read. QueryRegisterDevice either asks GCM for a
 * registration ID or passes an existing one straight to native RegisterDevice. GCM then calls back
 * onRegistered, which marks the device as registered on the server only when native code returns
 * 0. Each incoming message raises a status-bar notification built from the subclass hooks and is
 * re-broadcast under the subclass's action name. The Facebook helpers reach into the stored
 * context by reflection, and their results come back through FacebookData and FacebookWriteToken
 * into native code.
 */
package com.obravio.cloudbuilder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class CloudBuilder extends GCMBaseIntentService
{
	private static final String TAG 	  = "GCMCloudbuilder";
	/**
	 * Set only by Init and read by the reflection helpers, QueryRegisterDevice, UnregisterDevice
	 * and getSenderIds, so all of them depend on Init having run.
	 */
	static Context   sContext   		  = null;
	static String    sSenderID  		  = null;
	/**
	 * Starts true and is cleared only when getRegistrationId throws NullPointerException. Nothing
	 * sets it back, so from then on QueryRegisterDevice and UnregisterDevice skip every GCM call
	 * for the rest of the process.
	 */
	static boolean   sGCMAvailable        = true;
	
	/**
	 * Implemented in the native library. onRegistered treats a return of 0 from RegisterDevice as
	 * success and any other value as failure.
	 */
	private static native int    RegisterDevice(String model, String regId);
	private static native int    HandleRemoteNotification(String message);
	private static native int 	 SetFacebookData(String fbErro,String fbUsername, String fbName, String fbEmail, String accessToken, String fbId);
	private static native int 	 SetFacebookWriteToken(String fbErro,String fbWriteToken);
	
	public static native int 	 Suspended();
	public static native int 	 Resumed();

	/**
	 * Subclass hooks that supply the notification icon resource, the broadcast action used in
	 * onMessage, and the intent launched when the notification is tapped.
	 */
	public abstract    int 	 	  GetNotificationIcon();
	public abstract    String 	  GetNotificationName();
	public abstract    Intent 	  GetIntent(Context context);
	
	/**
	 * The context and sender ID are stored before the device checks, so they are kept even if
	 * checkDevice or checkManifest throws. Those failures are only logged, so the caller gets no
	 * signal that GCM is unusable.
	 */
	public static void   Init(Context context, String senderID)
	{
		sContext = context;
		sSenderID = senderID;
		try
		{
			Log.v(TAG,"Calling the GCMRegistrar");
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
		}
		catch (Exception e)
		{
			Log.v(TAG, "Failed calling the GCMRegistrar");
			e.printStackTrace();
		}
	}
	
	/**
	 * A null intent, or one without extras, passes an empty message to native code.
	 */
	public static void HandleNotification(Intent intent)
	{
		String message = "";
		if(intent!=null && intent.getExtras()!=null)
		{
			// Bundle.getString returns null when the "message" key is absent, so native code can
			// receive null here as well as the empty default.
			message = intent.getExtras().getString("message");
		}
		Log.i(TAG, "HandleRemoteNotification (message = " + message + ")");
		HandleRemoteNotification(message);
		
	}

	public static void FacebookData(String error, String fbUsername, String fbName, String fbEmail, String accessToken, String fbID)
	{
		// The error string is logged unchanged. completeLogin passes an empty string for success,
		// and the session callback passes an exception message or fixed text for failure.
		Log.i("FACEBOOK", error);
		SetFacebookData(error, fbUsername, fbName, fbEmail,accessToken,fbID);
	}

	public static void FacebookWriteToken(String error, String accessToken)
	{
		Log.i("FACEBOOK", error);
		SetFacebookWriteToken(error, accessToken);
	}

	/**
	 * Finds a public no-argument method named retreiveFacebook on the object Init stored,
	 * including inherited methods, and invokes it. This class therefore needs no compile-time
	 * knowledge of the activity type. Every lookup or invocation failure is logged and swallowed.
	 */
	static void tryFBLogin()
	{
		Log.v("FACEBOOK","try FB Login");
	    try
	    {
	        // Look up the method by name on the context object
	        Method method = sContext.getClass().getMethod("retreiveFacebook");
	        try
	        {
	            method.invoke(sContext);
	        }
	        catch(IllegalArgumentException e)
	        {
				Log.e("FACEBOOK","bad Argument Activity.retreiveFacebook");
	        }
	        catch (IllegalAccessException e)
	        {
				Log.e("FACEBOOK","Illegal access Activity.retreiveFacebook");
	        }
	        catch (InvocationTargetException e)
	        {
				Log.e("FACEBOOK","Can't invoke Activity.retreiveFacebook");
	        }
	    }
	    catch(SecurityException e)
	    {
			Log.e("FACEBOOK","No access to Activity.retreiveFacebook");
	    }
	    catch(NoSuchMethodException e)
	    {
			Log.e("FACEBOOK","No method Activity.retreiveFacebook");
	    }
	}

	/**
	 * Follows the same reflective pattern as tryFBLogin, but targets logoutFacebook.
	 */
	static void tryFBLogout()
	{
		Log.v("FACEBOOK","try FB Logout");
	    try
	    {
	        // Look up the method by name on the context object
	        Method method = sContext.getClass().getMethod("logoutFacebook");
	        try
	        {
	            method.invoke(sContext);
	        }
	        catch(IllegalArgumentException e)
	        {
				Log.e("FACEBOOK","bad Argument Activity.logoutFacebook");
	        }
	        catch (IllegalAccessException e)
	        {
				Log.e("FACEBOOK","Illegal access Activity.logoutFacebook");
	        }
	        catch (InvocationTargetException e)
	        {
				Log.e("FACEBOOK","Can't invoke Activity.logoutFacebook");
	        }
	    }
	    catch(SecurityException e)
	    {
			Log.e("FACEBOOK","No access to Activity.logoutFacebook");
	    }
	    catch(NoSuchMethodException e)
	    {
			Log.e("FACEBOOK","No method Activity.logoutFacebook");
	    }
	}

	/**
	 * Follows the same reflective pattern, targeting retreiveFacebookWritePermission. Its result
	 * arrives later through FacebookWriteToken rather than as a return value.
	 */
	static void getFBWrite()
	{
		Log.v("FACEBOOK","getFBWrite");
	    try
	    {
	        // Look up the method by name on the context object
	        Method method = sContext.getClass().getMethod("retreiveFacebookWritePermission");
	        try
	        {
	            method.invoke(sContext);
	        }
	        catch(IllegalArgumentException e)
	        {
				Log.e("FACEBOOK","bad Argument Activity.retreiveFacebookWritePermission");
	        }
	        catch (IllegalAccessException e)
	        {
				Log.e("FACEBOOK","Illegal access Activity.retreiveFacebookWritePermission");
	        }
	        catch (InvocationTargetException e)
	        {
				Log.e("FACEBOOK","Can't invoke Activity.retreiveFacebookWritePermission");
	        }
	    }
	    catch(SecurityException e)
	    {
			Log.e("FACEBOOK","No access to Activity.retreiveFacebookWritePermission");
	    }
	    catch(NoSuchMethodException e)
	    {
			Log.e("FACEBOOK","No method Activity.retreiveFacebookWritePermission");
	    }
	}

	/**
	 * An empty stored ID starts GCM registration, and the result comes back asynchronously in
	 * onRegistered. A stored ID such as "abc" goes straight to RegisterDevice(Build.MODEL, "abc"),
	 * and that native return value is ignored here.
	 */
	static void QueryRegisterDevice()
	{
		Log.v(TAG, "QueryRegisterDevice, get ID with GCMRegistrar");
		String regId = "";
		try
		{
			regId = GCMRegistrar.getRegistrationId(sContext);
		}
		catch (NullPointerException e)
		{
			sGCMAvailable = false;
		}
		
		if (sGCMAvailable)
		{
			Log.v("RabbitFactory", String.format("GCMRegistrar ID = %s", regId));
			if (regId.equals(""))
			{
				// No registration ID yet: ask GCM for one.
				GCMRegistrar.register(sContext, sSenderID);
			}
			else
			{
				RegisterDevice(Build.MODEL, regId);
			}
		}
	}
	
	
	
	static void UnregisterDevice()
	{
		Log.v(TAG, "UnregisterDevice");
		if (sGCMAvailable)
			GCMRegistrar.unregister(sContext);
	}
	
	/**
	 * GCM asks for the sender IDs here. The method returns a one-element array holding sSenderID,
	 * which is null if Init never ran.
	 */
	@Override
	protected String[] getSenderIds(Context context) 
	{
		Log.v("GCMIntentService","GetSenderIds");
		String[] senderIdList = new String[1];
		senderIdList[0] = sSenderID;
		return(senderIdList);
	}
	
	
	
	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		Log.i(TAG, "Registering device (regId = " + registrationId + ")");
		// The registered-on-server flag is set only when native code returns 0, and onUnregistered
		// later relies on that flag.
		if (RegisterDevice(Build.MODEL, registrationId) == 0)
		{
			// Everything went well
			GCMRegistrar.setRegisteredOnServer(context, true);
			Log.i(TAG, "Device successfully registered through CloudBuilder");
		}
		else
		{
			// Something wrong happened
			Log.e(TAG, "Device failed to register through CloudBuilder");
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		Log.i(TAG, "Unregistering device (regId = " + registrationId + ")");
		// The flag was set by onRegistered only after native registration succeeded, so a device
		// that never reached that point takes the "non registered" branch.
		if (GCMRegistrar.isRegisteredOnServer(context))
		{
			Log.i(TAG, "Successfully unregistered device");
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
		else
		{
			Log.i(TAG, "Trying to unregister a non registered device... Ignoring");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		Log.i(TAG, "Received message");
		// This is null when the push payload has no "message" extra. It is still used both for the
		// notification text and for the broadcast.
		String message = intent.getStringExtra("message");
		generateNotification(context, message);
		
		
		 //send intent to application. use to notify application when GCM notification is received
        Intent in = new Intent();
        // Receivers in the app must register for the action returned by GetNotificationName to get
        // this broadcast, which carries the same "message" extra.
        in.setAction(GetNotificationName());
        in.putExtra("message", message);
        context.sendBroadcast(in);
		
	}

	@Override
	protected void onDeletedMessages(Context context, int total)
	{
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId)
	{
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		
		Log.i(TAG, "Received recoverable error: " + errorId);
		// The base class decides whether GCM retries, so the override only adds logging.
		return super.onRecoverableError(context, errorId);
	}
	

	/**
	 * The message is set as the ticker text through the constructor and as EXTRA_TEXT under a
	 * fixed title. The notification is posted with ID 0, so each new message replaces the previous
	 * notification instead of stacking.
	 */
	private void generateNotification(Context context, String message)
	{
		int icon = GetNotificationIcon();
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// The icon comes from the subclass's GetNotificationIcon()
		Notification notification = new Notification(icon, message, when);

		String title = "PAN ! wants your attention ";

		// Create an abstracted intent that will be used in the notification
		// popup. GetIntent() is provided by the subclass.
		Intent notificationIntent = GetIntent(context);
		// If the target activity is already on the task stack, the activities above it are cleared
		// and the existing instance receives the intent instead of a new one being created.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Uses request code 0 and no flags, so an equal existing PendingIntent is reused as-is
		// rather than updated.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, message);
		notification.contentIntent = intent;
		notification.defaults |= Notification.DEFAULT_SOUND; // Make a sound
		notification.defaults |= Notification.DEFAULT_VIBRATE; // Vibrate
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // Removed when
																// the user
																// clicks it
		notificationManager.notify(0, notification);
		Log.v(TAG,"Notification ="+notification);
	}
}
