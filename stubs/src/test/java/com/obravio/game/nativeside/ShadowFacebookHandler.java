// Stand-in for the game's native side (its engine, not rebuilt here): a Robolectric shadow that implements
// facebookHandler's native method.
package com.obravio.game.nativeside;

import com.obravio.cloudbuilder.facebookHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(facebookHandler.class)
public class ShadowFacebookHandler
{
	@Implementation
	protected static int didPublish(String str)
	{
		return NativeSide.call("didPublish", str);
	}
}
