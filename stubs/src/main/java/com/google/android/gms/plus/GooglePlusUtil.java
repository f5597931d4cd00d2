// Stand-in for Google Play services 3.x and Google's sign-in and games services (not served here, not
// rebuilt): the members GooglePlusHandler calls. The Google+ app is there when its package is installed.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleServices;

public final class GooglePlusUtil
{
	public static final int APP_MISSING = 1;

	private GooglePlusUtil()
	{
	}

	/**
	 * Checks only that the package is installed; the real check can also ask for an update.
	 */
	public static int checkGooglePlusApp(Context context)
	{
		return GoogleServices.isInstalled(context, "com.google.android.apps.plus") ? ConnectionResult.SUCCESS : APP_MISSING;
	}
}
