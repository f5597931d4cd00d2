// Stand-in for the Facebook SDK 3.x and Facebook's services (a sign-in service, not rebuilt here): the
// members facebookHandler calls. The user's profile as the Graph API answers it.
package com.facebook.model;

import android.os.Bundle;

public class GraphUser
{
	private final Bundle profile;

	public GraphUser(Bundle profile)
	{
		this.profile = profile;
	}

	public String getId()
	{
		return profile.getString("id");
	}

	public String getName()
	{
		return profile.getString("name");
	}

	public String getUsername()
	{
		return profile.getString("username");
	}

	public Object getProperty(String propertyName)
	{
		return profile.get(propertyName);
	}
}
