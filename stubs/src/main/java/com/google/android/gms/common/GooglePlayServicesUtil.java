// Stand-in for Google Play services 3.x and Google's sign-in and games services (not served here, not
// rebuilt): the members GooglePlusHandler calls. Play services are there when their package is installed.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil
{
	private GooglePlayServicesUtil()
	{
	}

	public static int isGooglePlayServicesAvailable(Context context)
	{
		// Never reports an outdated or disabled package.
		return GoogleServices.isInstalled(context, "com.google.android.gms")
				? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
	}
}
