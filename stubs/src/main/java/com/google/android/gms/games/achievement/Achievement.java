// Stand-in for Google Play services 3.x and Google's sign-in and games services (not served here, not
// rebuilt): the members GooglePlusHandler calls. An achievement of the game and the player's progress on it.
package com.google.android.gms.games.achievement;

import com.google.android.gms.games.GamesClient;

public class Achievement
{
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;

	private final String achievementId;
	private final String name;
	private final String description;
	private final int type;
	private final int totalSteps;
	private int state;
	private int currentSteps = 0;

	public Achievement(String achievementId, String name, String description, int type, int state, int totalSteps)
	{
		this.achievementId = achievementId;
		this.name = name;
		this.description = description;
		this.type = type;
		this.state = state;
		this.totalSteps = totalSteps;
	}

	public String getAchievementId()
	{
		return achievementId;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public int getType()
	{
		return type;
	}

	public int getState()
	{
		return state;
	}

	public int getTotalSteps()
	{
		return totalSteps;
	}

	public int getCurrentSteps()
	{
		return currentSteps;
	}

	/**
	 * Moves the achievement towards unlocked (revealing never hides an unlocked one); answers the
	 * games service's status.
	 */
	public int advance(int newState)
	{
		state = Math.min(state, newState);
		return GamesClient.STATUS_OK;
	}

	/**
	 * Adds steps to an incremental achievement; reaching the total unlocks it.
	 */
	public int increment(int numSteps)
	{
		if (type != TYPE_INCREMENTAL)
		{
			return GamesClient.STATUS_ACHIEVEMENT_NOT_INCREMENTAL;
		}
		currentSteps = Math.min(totalSteps, currentSteps + numSteps);
		if (currentSteps < totalSteps)
		{
			return GamesClient.STATUS_OK;
		}
		state = STATE_UNLOCKED;
		return GamesClient.STATUS_ACHIEVEMENT_UNLOCKED;
	}
}
