// Stand-in for Google Play services 3.x and Google's sign-in and games services (not served here, not
// rebuilt): the members GooglePlusHandler calls. What a score submission answers.
package com.google.android.gms.games.leaderboard;

public class SubmitScoreResult
{
	private final String leaderboardId;

	public SubmitScoreResult(String leaderboardId)
	{
		this.leaderboardId = leaderboardId;
	}

	public String getLeaderboardId()
	{
		return leaderboardId;
	}
}
