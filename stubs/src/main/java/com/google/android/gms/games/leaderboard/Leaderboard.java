// Stand-in for Google Play services 3.x and Google's sign-in and games services (not served here, not
// rebuilt): the members GooglePlusHandler calls. A leaderboard of the game, with each player's best score.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboard
{
	public static final int SCORE_ORDER_SMALLER_IS_BETTER = 0;
	public static final int SCORE_ORDER_LARGER_IS_BETTER = 1;

	private final String leaderboardId;
	private final String displayName;
	private final int scoreOrder;
	private final Uri iconImageUri;
	private final Map<String, LeaderboardScore> bestScores = new LinkedHashMap<String, LeaderboardScore>();

	public Leaderboard(String leaderboardId, String displayName, int scoreOrder, Uri iconImageUri)
	{
		this.leaderboardId = leaderboardId;
		this.displayName = displayName;
		this.scoreOrder = scoreOrder;
		this.iconImageUri = iconImageUri;
	}

	public String getLeaderboardId()
	{
		return leaderboardId;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public int getScoreOrder()
	{
		return scoreOrder;
	}

	public Uri getIconImageUri()
	{
		return iconImageUri;
	}

	/**
	 * Keeps the score when it is the holder's first or beats their best one.
	 */
	public void submitScore(String holderName, long score)
	{
		LeaderboardScore best = bestScores.get(holderName);
		if (best == null || compare(score, best.getRawScore()) < 0)
		{
			bestScores.put(holderName, new LeaderboardScore(0, score, holderName, System.currentTimeMillis()));
		}
	}

	/**
	 * Each holder's best score, from the best down, ranked from 1.
	 */
	public List<LeaderboardScore> rankedScores()
	{
		List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>(bestScores.values());
		Collections.sort(scores, new Comparator<LeaderboardScore>()
		{
			@Override
			public int compare(LeaderboardScore first, LeaderboardScore second)
			{
				return Leaderboard.this.compare(first.getRawScore(), second.getRawScore());
			}
		});
		for (int i = 0; i < scores.size(); i++)
		{
			LeaderboardScore score = scores.get(i);
			scores.set(i, new LeaderboardScore(i + 1, score.getRawScore(), score.getScoreHolderDisplayName(), score.getTimestampMillis()));
		}
		return scores;
	}

	private int compare(long first, long second)
	{
		return (scoreOrder == SCORE_ORDER_LARGER_IS_BETTER) ? Long.compare(second, first) : Long.compare(first, second);
	}
}
