// Stand-in for the Facebook SDK 3.x and Facebook's services (a sign-in service, not rebuilt here): the
// members facebookHandler calls. What the SDK logs.
package com.facebook;

public enum LoggingBehavior
{
	INCLUDE_ACCESS_TOKENS
}
