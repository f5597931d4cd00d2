// Stand-in for Google Play services 3.x and Google's sign-in and games services (not served here, not
// rebuilt): the members GooglePlusHandler calls. The resolution is the Intent of the screen that resolves the failure.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int INTERNAL_ERROR = 8;

	private final int errorCode;
	private final Intent resolution;

	public ConnectionResult(int errorCode, Intent resolution)
	{
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
	{
		if (resolution == null)
		{
			throw new IntentSender.SendIntentException("No resolution for error " + errorCode);
		}
		// Starts a plain Intent; the library sends a PendingIntent.
		activity.startActivityForResult(resolution, requestCode);
	}
}
