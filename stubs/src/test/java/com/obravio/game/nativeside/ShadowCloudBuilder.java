// Stand-in for the game's native side (its engine, not rebuilt here): a Robolectric shadow that implements
// CloudBuilder's native methods. CloudBuilder is a Service, so its shadow is one too.
package com.obravio.game.nativeside;

import com.obravio.cloudbuilder.CloudBuilder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(CloudBuilder.class)
public class ShadowCloudBuilder extends ShadowService
{
	@Implementation
	protected static int RegisterDevice(String model, String regId)
	{
		return NativeSide.call("RegisterDevice", model, regId);
	}

	@Implementation
	protected static int HandleRemoteNotification(String message)
	{
		return NativeSide.call("HandleRemoteNotification", message);
	}

	@Implementation
	protected static int SetFacebookData(String fbErro, String fbUsername, String fbName, String fbEmail, String accessToken, String fbId)
	{
		return NativeSide.call("SetFacebookData", fbErro, fbUsername, fbName, fbEmail, accessToken, fbId);
	}

	@Implementation
	protected static int SetFacebookWriteToken(String fbErro, String fbWriteToken)
	{
		return NativeSide.call("SetFacebookWriteToken", fbErro, fbWriteToken);
	}

	@Implementation
	protected static int Suspended()
	{
		return NativeSide.call("Suspended");
	}

	@Implementation
	protected static int Resumed()
	{
		return NativeSide.call("Resumed");
	}
}
