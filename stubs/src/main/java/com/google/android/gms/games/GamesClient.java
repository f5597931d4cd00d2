// Stand-in for Google Play services 3.x and Google's sign-in and games services (not served here, not
// rebuilt): the members GooglePlusHandler calls. The Play Games client: the leaderboards' and achievements'
// screens, scores and achievements, answered from the content in GoogleServices for the signed-in player
// (the account).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GoogleServices;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardMetadataLoadedListener;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GamesClient extends GooglePlayServicesClient
{
	public static final int STATUS_OK = 0;
	public static final int STATUS_INTERNAL_ERROR = 1;
	public static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
	public static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;
	public static final int STATUS_ACHIEVEMENT_UNLOCKED = 3003;
	private static final String GAMES_PACKAGE = "com.google.android.gms";

	public static class Builder
	{
		private final GamesClient client;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
		{
			client = new GamesClient(context, callbacks, failedListener);
		}

		public Builder setScopes(String... scopes)
		{
			client.scopes = scopes;
			return this;
		}

		public GamesClient create()
		{
			return client;
		}
	}

	private GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
	{
		super(context, callbacks, failedListener);
	}

	public Intent getAllLeaderboardsIntent()
	{
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS").setPackage(GAMES_PACKAGE);
	}

	public Intent getLeaderboardIntent(String leaderboardId)
	{
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").setPackage(GAMES_PACKAGE)
				.putExtra("leaderboard_id", leaderboardId);
	}

	public Intent getAchievementsIntent()
	{
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS").setPackage(GAMES_PACKAGE);
	}

	public void submitScoreImmediate(final OnScoreSubmittedListener listener, final String leaderboardId, final long score)
	{
		GoogleServices.post(new Runnable()
		{
			@Override
			public void run()
			{
				Leaderboard leaderboard = findLeaderboard(leaderboardId);
				if (leaderboard != null)
				{
					// Unlike the Play Games service, which sends the score to its servers, this
					// stub keeps it only in the in-process leaderboard that GoogleServices shares,
					// under the client's accountName.
					leaderboard.submitScore(accountName, score);
				}
				listener.onScoreSubmitted(leaderboard != null ? STATUS_OK : STATUS_INTERNAL_ERROR,
						new SubmitScoreResult(leaderboardId));
			}
		});
	}

	public void loadLeaderboardMetadata(final OnLeaderboardMetadataLoadedListener listener)
	{
		GoogleServices.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onLeaderboardMetadataLoaded(STATUS_OK, new LeaderboardBuffer(GoogleServices.leaderboards));
			}
		});
	}

	public void loadLeaderboardMetadata(final OnLeaderboardMetadataLoadedListener listener, final String leaderboardId)
	{
		GoogleServices.post(new Runnable()
		{
			@Override
			public void run()
			{
				Leaderboard leaderboard = findLeaderboard(leaderboardId);
				listener.onLeaderboardMetadataLoaded(leaderboard != null ? STATUS_OK : STATUS_INTERNAL_ERROR,
						new LeaderboardBuffer(listOf(leaderboard)));
			}
		});
	}

	/**
	 * The span and the collection are not told apart: every player's all-time best counts.
	 */
	public void loadTopScores(OnLeaderboardScoresLoadedListener listener, String leaderboardId, int span,
			int leaderboardCollection, int maxResults, boolean forceReload)
	{
		// This stub ignores forceReload and ranks the in-memory scores afresh on each call,
		// whereas in the Play Games client a true value drops cached data and fetches fresh scores
		// from the server.
		loadScores(listener, leaderboardId, maxResults, false);
	}

	public void loadPlayerCenteredScores(OnLeaderboardScoresLoadedListener listener, String leaderboardId, int span,
			int leaderboardCollection, int maxResults, boolean forceReload)
	{
		// This stub ignores span, leaderboardCollection and forceReload here too, so the window
		// comes from every holder's all-time best, whereas the Play Games client limits it to the
		// asked time span and the public or social collection.
		loadScores(listener, leaderboardId, maxResults, true);
	}

	/**
	 * Gives maxResults scores from the top, or around the player's own when centred on a player who
	 * has a score.
	 */
	private void loadScores(final OnLeaderboardScoresLoadedListener listener, final String leaderboardId,
			final int maxResults, final boolean centered)
	{
		GoogleServices.post(new Runnable()
		{
			@Override
			public void run()
			{
				Leaderboard leaderboard = findLeaderboard(leaderboardId);
				List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
				if (leaderboard != null)
				{
					scores = leaderboard.rankedScores();
				}
				int first = 0;
				for (int i = 0; centered && i < scores.size(); i++)
				{
					if (scores.get(i).getScoreHolderDisplayName().equals(accountName))
					{
						first = Math.max(0, Math.min(i - maxResults / 2, scores.size() - maxResults));
					}
				}
				scores = scores.subList(first, Math.min(scores.size(), first + maxResults));
				listener.onLeaderboardScoresLoaded(leaderboard != null ? STATUS_OK : STATUS_INTERNAL_ERROR,
						new LeaderboardBuffer(listOf(leaderboard)), new LeaderboardScoreBuffer(scores));
			}
		});
	}

	public void unlockAchievementImmediate(OnAchievementUpdatedListener listener, String achievementId)
	{
		updateAchievement(listener, achievementId, Achievement.STATE_UNLOCKED, 0);
	}

	public void revealAchievementImmediate(OnAchievementUpdatedListener listener, String achievementId)
	{
		updateAchievement(listener, achievementId, Achievement.STATE_REVEALED, 0);
	}

	public void incrementAchievementImmediate(OnAchievementUpdatedListener listener, String achievementId, int numSteps)
	{
		updateAchievement(listener, achievementId, Achievement.STATE_REVEALED, numSteps);
	}

	private void updateAchievement(final OnAchievementUpdatedListener listener, final String achievementId,
			final int state, final int numSteps)
	{
		GoogleServices.post(new Runnable()
		{
			@Override
			public void run()
			{
				int status = STATUS_ACHIEVEMENT_UNKNOWN;
				for (Achievement achievement : GoogleServices.achievements)
				{
					if (achievement.getAchievementId().equals(achievementId))
					{
						status = (numSteps > 0) ? achievement.increment(numSteps) : achievement.advance(state);
					}
				}
				listener.onAchievementUpdated(status, achievementId);
			}
		});
	}

	public void loadAchievements(final OnAchievementsLoadedListener listener)
	{
		GoogleServices.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAchievementsLoaded(STATUS_OK, new AchievementBuffer(GoogleServices.achievements));
			}
		});
	}

	private static Leaderboard findLeaderboard(String leaderboardId)
	{
		for (Leaderboard leaderboard : GoogleServices.leaderboards)
		{
			if (leaderboard.getLeaderboardId().equals(leaderboardId))
			{
				return leaderboard;
			}
		}
		return null;
	}

	private static List<Leaderboard> listOf(Leaderboard leaderboard)
	{
		return (leaderboard != null) ? Collections.singletonList(leaderboard) : Collections.<Leaderboard>emptyList();
	}
}
