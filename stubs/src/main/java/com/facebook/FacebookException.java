// Stand-in for the Facebook SDK 3.x and Facebook's services (a sign-in service, not rebuilt here): the
// members facebookHandler calls. A Facebook error.
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
