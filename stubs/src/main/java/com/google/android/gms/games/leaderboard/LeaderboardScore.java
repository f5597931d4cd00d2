// Stand-in for Google Play services 3.x and Google's sign-in and games services (not served here, not
// rebuilt): the members GooglePlusHandler calls. One player's score on a leaderboard, with its rank.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore
{
	private final int rank;
	private final long rawScore;
	private final String holderName;
	private final long timestamp;

	LeaderboardScore(int rank, long rawScore, String holderName, long timestamp)
	{
		this.rank = rank;
		this.rawScore = rawScore;
		this.holderName = holderName;
		this.timestamp = timestamp;
	}

	public long getRawScore()
	{
		return rawScore;
	}

	public String getDisplayRank()
	{
		return String.valueOf(rank);
	}

	/**
	 * Gives the raw number as text; the real service formats it by the leaderboard's score format.
	 */
	public String getDisplayScore()
	{
		return String.valueOf(rawScore);
	}

	public String getScoreHolderDisplayName()
	{
		return holderName;
	}

	public long getTimestampMillis()
	{
		return timestamp;
	}
}
