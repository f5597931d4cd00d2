// Stand-in for the game's native side (its engine, not rebuilt here): a Robolectric shadow that implements
// GooglePlusHandler's native methods.
package com.obravio.game.nativeside;

import com.obravio.cloudbuilder.GooglePlusHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GooglePlusHandler.class)
public class ShadowGooglePlusHandler
{
	@Implementation
	protected static int SetGooglePlusData(String aError, String aUserName, String aPerson, String aPlayer)
	{
		return NativeSide.call("SetGooglePlusData", aError, aUserName, aPerson, aPlayer);
	}

	@Implementation
	protected static int ClearGooglePlusData()
	{
		return NativeSide.call("ClearGooglePlusData");
	}

	@Implementation
	protected static int GetGoogleFriendsCallback(String aFriendList)
	{
		return NativeSide.call("GetGoogleFriendsCallback", aFriendList);
	}

	@Implementation
	protected static int GooglePlusPublish(int aError)
	{
		return NativeSide.call("GooglePlusPublish", aError);
	}

	@Implementation
	protected static int LoadLeaderboardMetadataCallback(int aJavaError, int aGPlayError, int aSpecificLB, String aLeaderboards)
	{
		return NativeSide.call("LoadLeaderboardMetadataCallback", aJavaError, aGPlayError, aSpecificLB, aLeaderboards);
	}

	@Implementation
	protected static int LoadPlayerCenteredScoresCallback(int aJavaError, int aGPlayError, String aLeaderboard, String aScores)
	{
		return NativeSide.call("LoadPlayerCenteredScoresCallback", aJavaError, aGPlayError, aLeaderboard, aScores);
	}

	@Implementation
	protected static int LoadTopScoresCallback(int aJavaError, int aGPlayError, String aLeaderboard, String aScores)
	{
		return NativeSide.call("LoadTopScoresCallback", aJavaError, aGPlayError, aLeaderboard, aScores);
	}

	@Implementation
	protected static int ScoreSubmittedCallback(int aSubmitResult, String aLeaderboard)
	{
		return NativeSide.call("ScoreSubmittedCallback", aSubmitResult, aLeaderboard);
	}

	@Implementation
	protected static int LoadAchievementsCallback(int aError, int aGPlayError, String aAchivementList)
	{
		return NativeSide.call("LoadAchievementsCallback", aError, aGPlayError, aAchivementList);
	}

	@Implementation
	protected static int IncrementAchievementCallback(int aError, int aGPlayError, String aAchivement, int aAchievUnlocked)
	{
		return NativeSide.call("IncrementAchievementCallback", aError, aGPlayError, aAchivement, aAchievUnlocked);
	}

	@Implementation
	protected static int RevealAchievementCallback(int aError, int aGPlayError, String aAchivement)
	{
		return NativeSide.call("RevealAchievementCallback", aError, aGPlayError, aAchivement);
	}

	@Implementation
	protected static int UnlockAchievementCallback(int aError, int aGPlayError, String aAchivement)
	{
		return NativeSide.call("UnlockAchievementCallback", aError, aGPlayError, aAchivement);
	}
}
