// Stand-in for the Facebook SDK 3.x and Facebook's services (a sign-in service, not rebuilt here): the
// members facebookHandler calls. The user cancelled a login, a permission request or a dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
	public FacebookOperationCanceledException(String message)
	{
		super(message);
	}
}
