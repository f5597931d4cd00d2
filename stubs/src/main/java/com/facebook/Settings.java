// Stand-in for the Facebook SDK 3.x and Facebook's services (a sign-in service, not rebuilt here): the
// members facebookHandler calls. Keeps the logging behaviours turned on.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class Settings
{
	/**
	 * Stored only; nothing here reads them.
	 */
	private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<LoggingBehavior>();

	private Settings()
	{
	}

	public static void addLoggingBehavior(LoggingBehavior behavior)
	{
		loggingBehaviors.add(behavior);
	}

	public static void removeLoggingBehavior(LoggingBehavior behavior)
	{
		loggingBehaviors.remove(behavior);
	}
}
