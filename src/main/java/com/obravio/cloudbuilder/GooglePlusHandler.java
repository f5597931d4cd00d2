/*
 * Bridges a native game layer to Google Plus sign-in, friends and sharing, and to Google Play
 * Games leaderboards and achievements. The static entry points act on one instance that
 * InitGooglePlayServices must create first. Each entry point checks state, starts an asynchronous
 * request and returns an int status. Results arrive in this instance's listener methods, which
 * turn the returned buffers into JSON strings and pass them to the native callback functions.
 * Sign-in runs in two stages, Plus and then Games, counted in mConnectStep, and the results of
 * activities launched here must be fed back through onResultGooglePlusActivity.
 */
package com.obravio.cloudbuilder;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;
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
import com.google.android.gms.plus.GooglePlusUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusHandler
	implements GooglePlayServicesClient.ConnectionCallbacks,
	GooglePlayServicesClient.OnConnectionFailedListener,
	PlusClient.OnAccessRevokedListener, // to be notified if access is revoked (no action should be required)
	PlusClient.OnPeopleLoadedListener,	// See list of people
	PlusClient.OnPersonLoadedListener, // See one person
	OnLeaderboardMetadataLoadedListener,   // leaderboard retrieval of information
	OnLeaderboardScoresLoadedListener, // leaderboard retrieval of scores
	OnScoreSubmittedListener, // result on score submission
	OnAchievementUpdatedListener,  // achievement update
	OnAchievementsLoadedListener // achievements loading
{
	// Activity codes
	public static final int ACTIVITY_GOOGLEPLUS_SIGN_IN = 44561;
	/**
	 * These request codes and the sign-in one above are what ProcessGooglePlusActivity matches
	 * results against, so each must stay distinct from the others and from any other request code
	 * the activity uses.
	 */
	public static final int ACTIVITY_GOOGLEPLUS_SHARE = 44627;
	public static final int ACTIVITY_GOOGLEPLAY_ALL_LEADERBOARDS = 44778;
	public static final int ACTIVITY_GOOGLEPLAY_SHOW_LEADERBOARD = 44733;
	public static final int ACTIVITY_GOOGLEPLAY_SIGN_IN = 43537;
	public static final int ACTIVITY_GOOGLEPLAY_ACHIEVEMENTS = 44709;
   
  // Error feedback for users of the plugin
	private static final int NO_ERROR = 0;
	/**
	 * mError starts at NO_INIT_DONE. It is set to GOOGLE_PLAY_SERVICES_NOT_AVAILABLE only in the
	 * constructor and to NO_ERROR only when Plus connects. The remaining codes are never stored;
	 * the entry points return them directly.
	 */
	private static final int NO_INIT_DONE = 1;
	private static final int GOOGLE_PLAY_SERVICES_NOT_AVAILABLE = 2;
	private static final int GOOGLEPLUS_APP_NOT_INSTALLED = 3;
	private static final int GOOGLE_PLUS_ALREADY_CONNECTED = 4;
	private static final int GOOGLE_PLUS_NOT_CONNECTED = 5;
	private static final int GOOGLE_PLAY_NOT_CONNECTED = 6;
	
	// GooglePlay to Unity calls
	private native static int SetGooglePlusData( String aError, String aUserName, String aPerson, String aPlayer);
	/**
	 * Implemented on the native side. Each listener below ends by calling one of these with int
	 * status codes and JSON strings, and their int return values are ignored here.
	 */
	private native static int ClearGooglePlusData();
	private native static int GetGoogleFriendsCallback( String aFriendList );
	private native static int GooglePlusPublish( int aError );
	private native static int LoadLeaderboardMetadataCallback( int aJavaError, int aGPlayError, int aSpecificLB, String aLeaderboards );
	private native static int LoadPlayerCenteredScoresCallback( int aJavaError, int aGPlayError, String aLeaderboard, String aScores );
	private native static int LoadTopScoresCallback( int aJavaError, int aGPlayError, String aLeaderboard, String aScores );
	private native static int ScoreSubmittedCallback( int aSubmitResult, String aLeaderboard );
	private native static int LoadAchievementsCallback( int aError, int aGPlayError, String aAchivementList );
	private native static int IncrementAchievementCallback( int aError, int aGPlayError, String aAchivement, int aAchievUnlocked );
	private native static int RevealAchievementCallback( int aError, int aGPlayError, String aAchivement );
	private native static int UnlockAchievementCallback( int aError, int aGPlayError, String aAchivement );
  
	// type of operations on connection/disconnection
	private final static int CONNECT_NONE = 1;
	/**
	 * onConnected increments mConnectStep, so these values must stay consecutive: CONNECT_NONE (1)
	 * becomes CONNECT_PLUS (2) after the Plus client connects, and CONNECT_GAME (3) after the
	 * Games client connects.
	 */
	private final static int CONNECT_PLUS = 2;
	private final static int CONNECT_GAME = 3;
  
  // possible operations on achievements
  private final static int ACHIEVEMENT_INCREMENT = 1;
  /**
   * Stored in mUpdateAchievementType so that onAchievementUpdated, which is shared by all three
   * update calls, knows which native callback to fire.
   */
  private final static int ACHIEVEMENT_REVEAL = 2;
  private final static int ACHIEVEMENT_UNLOCK = 3;

  
  /**
   * Set to true by LoadLeaderboardMetadata and to false by LoadLeaderboardsMetadata.
   * onLeaderboardMetadataLoaded reads it to choose single-object or array output and passes it on
   * as 1 or 0.
   */
  private boolean mLoadSingleLeaderboard;
  /**
   * True for LoadPlayerCenteredScores and false for LoadTopScores; onLeaderboardScoresLoaded uses
   * it to pick the native callback.
   */
  private boolean mLoadCenteredLeaderboard;
  /**
   * Holds one of the ACHIEVEMENT_ values once an update call has run; it starts at 0, which
   * matches none of them.
   */
  private int mUpdateAchievementType;

	/**
	 * Every static entry point dereferences this without a null check, so InitGooglePlayServices
	 * must run before any of them.
	 */
	private static GooglePlusHandler sInstance = null;
	
	// Availability state of the services, NO_INIT_DONE until initialised
	private int mError = NO_INIT_DONE;

	// the main activity has to be kept as everything has to be run inside its context
	private Activity mActivity = null;	
	
	private String mUserName = null;         // hold G+ user name (cache)
	private boolean mConnected = false;      // To detect if we are connected	
	private String mLink = null;			       // current link attached to the share
	private String mPostTitle = null;		     // Title used by Google Plus for the visibility of the UI
	/**
	 * Disconnect and onDisconnected also reset this to CONNECT_NONE. The Games entry points
	 * proceed only when it equals CONNECT_GAME.
	 */
	private int mConnectStep = CONNECT_NONE; // Is used to detect which step we are entering into as callback

	private PlusClient mPlusClient = null;   // plus client
	private GamesClient mGameClient = null;  //  Games active (game hub)
	
	/**
	 * Builds both clients only when Google Play services reports SUCCESS. Otherwise they stay null
	 * and mError marks the services unavailable, which makes the entry points that check mError
	 * return early. Both builders register this object as the connection and failure listener, so
	 * onConnected and onConnectionFailed serve both clients.
	 */
	GooglePlusHandler( Activity aActivity, Handler aHandler ) {
		mActivity = aActivity;
		
		// Check if the Google Play services library is available
		final int Error = GooglePlayServicesUtil.isGooglePlayServicesAvailable( mActivity );
		if ( Error != ConnectionResult.SUCCESS ) {
			Log.d("CloudBuilder/G+", String.format("Error with GooglePlayServices availability: %d", Error));			
			mError = GOOGLE_PLAY_SERVICES_NOT_AVAILABLE;
		}
		else {
			Log.d("CloudBuilder/G+", "GooglePlayServices available and ready");
				
			// Now we try to create the Plus Client
			final PlusClient.Builder PlusClientBuilder = new PlusClient.Builder(mActivity, this, this );
			PlusClientBuilder.setScopes("https://www.googleapis.com/auth/plus.login", "https://www.googleapis.com/auth/games");
			mPlusClient = PlusClientBuilder.build();

			final GamesClient.Builder GameClientBuilder = new GamesClient.Builder(mActivity, this, this);
			GameClientBuilder.setScopes( "https://www.googleapis.com/auth/games" );
			mGameClient = GameClientBuilder.create();
		}
	}
	
	// Called to get the instance of the GooglePlayServices as well as to 
	// create this instance
	public static void InitGooglePlayServices( Activity aActivity, Handler aHandler ) {
		// Each call builds a new handler and replaces sInstance, so any state held by an earlier
		// instance is no longer reachable from the static methods.
		Log.d("CloudBuilder/G+", "Instantiating GooglePlus services");
		sInstance = new GooglePlusHandler( aActivity, aHandler  );
	}
	
	// Routine called when one of the activity launch by this service
	// finishes
	public static void onResultGooglePlusActivity( int aRequest, int aResultCode ) {
		Log.d("CloudBuilder/G+", "Processing GooglePlus ResolutionForResult");
		// Static entry point so callers can forward activity results without holding the instance;
		// the request code picks the branch in ProcessGooglePlusActivity.
		sInstance.ProcessGooglePlusActivity( aRequest, aResultCode );
	}

	// Connect to Google Plus and Google Play Games
	static int Connect() {
		// Only the Plus client is started here; the Games client is connected later from
		// onConnected. NO_ERROR therefore means only that connecting began, and the sign-in
		// outcome arrives asynchronously.
		int Result = NO_ERROR;
		if ( sInstance.mError == GOOGLE_PLAY_SERVICES_NOT_AVAILABLE ) {
			Result = sInstance.mError;
		}
		else if ( sInstance.mConnected ) {
			Result = GOOGLE_PLUS_ALREADY_CONNECTED;
		}
		else {
			Log.d("CloudBuilder/G+", "Calling PlusClient.connect()");
			sInstance.mPlusClient.connect();
		}
		return Result;
	}

	// Disconnect from Google Plus and Google Play Games
	static int Disconnect() {
		int Result = NO_ERROR;
		// The step is reset before the checks, so a later onConnected counts from CONNECT_NONE
		// again even when this call returns an error.
		sInstance.mConnectStep = CONNECT_NONE;
		if ( sInstance.mError == GOOGLE_PLAY_SERVICES_NOT_AVAILABLE ) {
			Result = sInstance.mError;
		}
		else if ( !sInstance.mConnected ) {
			Result = GOOGLE_PLUS_NOT_CONNECTED;
		}
		else {
			Log.d("CloudBuilder/G+", "Disconnecting from GooglePlus");

			// Clear plus account
			sInstance.mPlusClient.clearDefaultAccount();
			// Disconnect from both
			sInstance.mPlusClient.disconnect();
			sInstance.mGameClient.disconnect();

			// Update state
			sInstance.mConnected = false;
		}
		return Result;
	}

  // Load list of friends from Google Plus
  public static int GetGooglePlusFriends() {
    // Returns immediately. The friend list reaches the native side later through onPeopleLoaded,
    // and nothing is sent there when this returns an error.
    int Result = NO_ERROR;
    Log.d("CloudBuilder/G+", "Trying to fetch GooglePlus friends");
    if ( sInstance.mError == GOOGLE_PLAY_SERVICES_NOT_AVAILABLE ) {
      Log.d("CloudBuilder/G+", "Can't fetch friends, not available");
      Result = sInstance.mError;
    }
    else if ( !sInstance.mConnected ) {
      Log.d("CloudBuilder/G+", "Can't fetch friends, not connected");
      Result = GOOGLE_PLUS_NOT_CONNECTED;
    }
    else {
      Log.d("CloudBuilder/G+", "Fetching friends, reauest sent");
      // This instance is passed as the OnPeopleLoadedListener, so the result lands in
      // onPeopleLoaded below.
      sInstance.mPlusClient.loadPeople( sInstance, 0 );
    }
    return Result;
  }
  
  // Shares a link with one person on Google Plus; the share dialog is opened once the person is loaded
  public static int Publish( String aObjectID, String aLink, String aLinkTitle  ) {
    int Result = NO_ERROR;
    Log.d("CloudBuilder/G+", "About to publish on a stream");
    // The link and title are stored because onPersonLoaded builds the share from them once the
    // person arrives.
    final int GPlusError = GooglePlusUtil.checkGooglePlusApp(sInstance.mActivity);
    if ( sInstance.mError == GOOGLE_PLAY_SERVICES_NOT_AVAILABLE ) {
      Result = sInstance.mError;
    }
    else if ( !sInstance.mConnected ) {
      Result = GOOGLE_PLUS_NOT_CONNECTED;
    }
    else if (GPlusError == ConnectionResult.SUCCESS) {
      // We need to get first the person to pass it on to other method
      sInstance.mLink = aLink;
      sInstance.mPostTitle = aLinkTitle;
      // aObjectID identifies the person to load; onPersonLoaded then opens the share dialog
      // addressed to that person.
      sInstance.mPlusClient.loadPerson( sInstance, aObjectID );
    } else {
      // Return the error encountered
      Result = GOOGLEPLUS_APP_NOT_INSTALLED;
    }
    return Result;
  }
  
  /**
   * Opens the leaderboard list activity. Like every Games entry point, it needs mConnectStep at
   * CONNECT_GAME and otherwise returns GOOGLE_PLAY_NOT_CONNECTED. ProcessGooglePlusActivity has no
   * branch for this request code.
   */
  public static int ShowAllLeaderboards( ) {
    int Result = NO_ERROR;
    if ( sInstance.mConnectStep == CONNECT_GAME ) {
      // No callback are called on asking for this
      sInstance.mActivity.startActivityForResult( sInstance.mGameClient.getAllLeaderboardsIntent(),
  				ACTIVITY_GOOGLEPLAY_ALL_LEADERBOARDS );
    }
    else {
      Result = GOOGLE_PLAY_NOT_CONNECTED;
    }
    return Result;
  }

  /**
   * Same as ShowAllLeaderboards, but for the single leaderboard id given.
   */
  public static int ShowLeaderboard( String aLeaderboard ) {
    int Result = NO_ERROR;
    if ( sInstance.mConnectStep == CONNECT_GAME ) {
      // No callback are called on asking for this
      sInstance.mActivity.startActivityForResult(
          sInstance.mGameClient.getLeaderboardIntent( aLeaderboard ),
  				ACTIVITY_GOOGLEPLAY_SHOW_LEADERBOARD);
    }
    else {
      Result = GOOGLE_PLAY_NOT_CONNECTED;
    }
    return Result;
  }
  
  /**
   * The outcome arrives in onScoreSubmitted, which reports the raw submit status and the
   * leaderboard id to the native side.
   */
  public static int SubmitScore( String aLeaderboard, long aScore ) {
    int Result = NO_ERROR;
    if ( sInstance.mConnectStep == CONNECT_GAME ) {
      sInstance.mGameClient.submitScoreImmediate( sInstance, aLeaderboard, aScore );
    }
    else {
      Result = GOOGLE_PLAY_NOT_CONNECTED;
    }
    return Result;
  }
  
  /**
   * Marks the request as single, so onLeaderboardMetadataLoaded sends one JSON object built from
   * the first buffer entry.
   */
  public static int LoadLeaderboardMetadata( String aLeaderboardID ) {
    int Result = NO_ERROR;
    if ( sInstance.mConnectStep == CONNECT_GAME ) {
      Log.d( "CloudBuilder/G+", String.format("Retrieving metadata for leaderboard: %s", aLeaderboardID));
      sInstance.mLoadSingleLeaderboard = true;
      sInstance.mGameClient.loadLeaderboardMetadata( sInstance, aLeaderboardID );
    }
    else {
      Log.d( "CloudBuilder/G+", "Can't retrieve leaderboard, not connected to GooglePlay Services");
      Result = GOOGLE_PLAY_NOT_CONNECTED;
    }
    return Result;
  }
  
  /**
   * Clears the single flag, so the callback sends a JSON array describing every leaderboard
   * returned.
   */
  public static int LoadLeaderboardsMetadata( ) {
    int Result = NO_ERROR;
    if ( sInstance.mConnectStep == CONNECT_GAME ) {
      Log.d( "CloudBuilder/G+", "Retrieving metadata for all leaderboards");
      sInstance.mLoadSingleLeaderboard = false;
      sInstance.mGameClient.loadLeaderboardMetadata( sInstance );
    }
    else {
      Log.d( "CloudBuilder/G+", "Can't retrieve leaderboards, not connected to GooglePlay Services");
      Result = GOOGLE_PLAY_NOT_CONNECTED;
    }
    return Result;
  }
  
  /**
   * aForceReload comes from the native side as an int, and any nonzero value becomes true. Span,
   * collection and maximum count are passed through unchanged. Results come to
   * onLeaderboardScoresLoaded, which answers through LoadPlayerCenteredScoresCallback because of
   * the flag set here.
   */
  public static int LoadPlayerCenteredScores(
      String aLeaderboard, int aSpan, int aLeaderboardCollection, int aMaxResults, int aForceReload ) {
    int Result = NO_ERROR;
    if ( sInstance.mConnectStep == CONNECT_GAME ) {
      Log.d("CloudBuilder/G+", String.format("Retrieving scores for leaderboard %s", aLeaderboard));
      sInstance.mLoadCenteredLeaderboard = true;
      sInstance.mGameClient.loadPlayerCenteredScores( sInstance,
          aLeaderboard, aSpan, aLeaderboardCollection, aMaxResults, (aForceReload != 0) );
    }
    else {
      Log.d("CloudBuilder/G+", "Can't retrieve scores for this leaderboard, not connected to GooglePlay Services");
      Result = GOOGLE_PLAY_NOT_CONNECTED;
    }
    return Result;
  }
  
  /**
   * Same as LoadPlayerCenteredScores, but it clears the flag so the results go to
   * LoadTopScoresCallback.
   */
  public static int LoadTopScores(
      String aLeaderboard, int aSpan, int aLeaderboardCollection, int aMaxResults, int aForceReload ) {
    int Result = NO_ERROR;
    if ( sInstance.mConnectStep == CONNECT_GAME ) {
      Log.d("CloudBuilder/G+", String.format("Retrieving scores for leaderboard %s", aLeaderboard));
      sInstance.mLoadCenteredLeaderboard = false;
      sInstance.mGameClient.loadTopScores( sInstance,
          aLeaderboard, aSpan, aLeaderboardCollection, aMaxResults, (aForceReload != 0) );
    }
    else {
      Log.d("CloudBuilder/G+", "Can't retrieve scores for this leaderboard, not connected to GooglePlay Services");
      Result = GOOGLE_PLAY_NOT_CONNECTED;
    }
    return Result;
  }
  
	/**
	 * Returns 1 or 0 rather than a status code. It checks the Games client directly instead of
	 * mConnectStep, and the null test covers the case where the services were unavailable and no
	 * client was built.
	 */
	public static int IsGooglePlayConnected( ) {
	  // That's right, this is not the JNI result...
    // allows to send it back to game without using a convertion on the
	  // other side
		int Result;
		if ( sInstance.mGameClient != null && sInstance.mGameClient.isConnected() ) {
			Result = 1;
		}
		else {
			Result = 0;
		}
		return Result;
	}
	
  /**
   * Opens the achievements activity. ProcessGooglePlusActivity has no branch for this request
   * code.
   */
  public static int ShowAchievements( ) {
    int Result = NO_ERROR;
    if ( sInstance.mConnectStep == CONNECT_GAME ) {
      // No callback are called on asking for this
      sInstance.mActivity.startActivityForResult(
          sInstance.mGameClient.getAchievementsIntent(),
          ACTIVITY_GOOGLEPLAY_ACHIEVEMENTS);
    }
    else {
      Result = GOOGLE_PLAY_NOT_CONNECTED;
    }
    return Result;
  }

  /**
   * onAchievementUpdated reads the recorded type to call IncrementAchievementCallback, the only
   * achievement callback that also carries whether the achievement became unlocked.
   */
  public static int IncrementAchievement( String aAchievementID, int aNumSteps ) {
    int Result = NO_ERROR;
    if ( sInstance.mConnectStep == CONNECT_GAME ) {
      sInstance.mGameClient.incrementAchievementImmediate( sInstance, aAchievementID, aNumSteps );
      sInstance.mUpdateAchievementType = ACHIEVEMENT_INCREMENT;
    }
    else {
      Result = GOOGLE_PLAY_NOT_CONNECTED;
    }
    return Result;
  }
  
  /**
   * Results arrive in onAchievementsLoaded as a JSON array of achievement objects.
   */
  public static int LoadAchievements( int aForceReload ) {
    int Result = NO_ERROR;
    if ( sInstance.mConnectStep == CONNECT_GAME ) {
      sInstance.mGameClient.loadAchievements( sInstance );
    }
    else {
      Result = GOOGLE_PLAY_NOT_CONNECTED;
    }
    return Result;
  }
  
  /**
   * Marks the pending update as a reveal, so the shared callback calls RevealAchievementCallback.
   */
  public static int RevealAchievement( String aAchievementID ) {
    int Result = NO_ERROR;
    if ( sInstance.mConnectStep == CONNECT_GAME ) {
      sInstance.mGameClient.revealAchievementImmediate( sInstance, aAchievementID );
      sInstance.mUpdateAchievementType = ACHIEVEMENT_REVEAL;
    }
    else {
      Result = GOOGLE_PLAY_NOT_CONNECTED;
    }
    return Result;
  }
	
  /**
   * Marks the pending update as an unlock, so the shared callback calls UnlockAchievementCallback.
   */
  public static int UnlockAchievement( String aAchievementID ) {
    int Result = NO_ERROR;
    if ( sInstance.mConnectStep == CONNECT_GAME ) {
      sInstance.mGameClient.unlockAchievementImmediate( sInstance, aAchievementID );
      sInstance.mUpdateAchievementType = ACHIEVEMENT_UNLOCK;
    }
    else {
      Result = GOOGLE_PLAY_NOT_CONNECTED;
    }
    return Result;
  }
	
	// Callbacks
	@Override
	public void onAccessRevoked(final ConnectionResult aStatus) {
		// Only logged: no state changes and nothing is sent to the native side.
		Log.d("CloudBuilder/G+", "Access revoked for G+");
	}

	/**
	 * Serves both clients, so the connection step tells which one failed: CONNECT_NONE means the
	 * Plus client and CONNECT_PLUS means the Games client. The resolution result returns with the
	 * matching request code through onResultGooglePlusActivity, where RESULT_OK retries the same
	 * client. At any other step the request code stays 0, which ProcessGooglePlusActivity has no
	 * branch for.
	 */
	@Override
	public void onConnectionFailed(final ConnectionResult aResult) {
		// Try to resolve the failure through the resolution activity
		if (aResult.getErrorCode() != ConnectionResult.SUCCESS) {
			// --- for connection to google plus
			try {
				// Sets the appropriate code
				int CallbackID = 0;
				if ( mConnectStep == CONNECT_NONE ) {
					Log.d("CloudBuilder/G+", String.format("Connection to GooglePlus failed: %d", aResult.getErrorCode()));
					CallbackID = ACTIVITY_GOOGLEPLUS_SIGN_IN; 
				}
				else if ( mConnectStep == CONNECT_PLUS ) {
					Log.d("CloudBuilder/G+", String.format("Connection to GooglePlay failed: %d", aResult.getErrorCode()));
					CallbackID = ACTIVITY_GOOGLEPLAY_SIGN_IN;
				}

				Log.d("CloudBuilder/G+", "Trying to launch ResolutionForResult");
				aResult.startResolutionForResult(mActivity, CallbackID );
				
			} catch (IntentSender.SendIntentException e) {
				// Issue in starting the activity to resolve the user account
				Log.d("CloudBuilder/G+", "Could not start ResolutionForResult");
				// Only a Plus failure reaches the native side, as an error text with null user
				// data; a Games failure is only logged.
				if ( mConnectStep == CONNECT_NONE )
				{
					// Connection failed, report the error to the plugin
					Log.d("CloudBuilder/G+", "Could not log into G+");
					SetGooglePlusData("Exception in launching Intent for startResolutionForResult", null, null, null);
				}
				else if ( mConnectStep == CONNECT_PLUS ) {
					Log.d("CloudBuilder/G+", "Could not log in GooglePLay");
				}
			}
		}
	}

	/**
	 * Called for both clients, and incrementing the step is what tells them apart. The Plus
	 * connection sets mConnected, caches the account name, clears mError and sends the user data
	 * before it starts the Games client. The Games client is therefore started only after Plus has
	 * connected, and reaching CONNECT_GAME enables the Games entry points.
	 */
	@Override
	public void onConnected( Bundle connectionHint ) {
		mConnectStep++;
		if ( mConnectStep == CONNECT_PLUS ) {
			// hand application state locally
			Person person = mPlusClient.getCurrentPerson();
			mConnected = true;
			mUserName = mPlusClient.getAccountName();
			mError = NO_ERROR;
			Log.d("CloudBuilder/G+", "Signed in GooglePlus as " + mUserName);

			// Add security check
			if ( person == null ) {
				Log.d("CloudBuilder/G+", "Warning!!! person variable is null!");
			}
			else {
				if ( person.getDisplayName() == null ) {
					Log.d("CloudBuilder/G+", "Warning!!! person.getDisplayName() is null!");
				}
				if ( person.getId() == null ) {
					Log.d("CloudBuilder/G+", "Warning!!! person.getId() is null!");
				}
			}

			// Success is signalled by an empty error string; the display name and id fall back to
			// null when no current person is available.
			SetGooglePlusData("", mUserName,
					person != null ? person.getDisplayName() : null,
					person != null ? person.getId() : null);
			Log.d("CloudBuilder/G+", "Trying to connect into GooglePlay Services");
		  // Now connect to GooglePlay Game
     	mGameClient.connect();		
		} 
		else if ( mConnectStep == CONNECT_GAME ) {
      Log.d("CloudBuilder/G+", "Connected in GooglePlay");
		}
  }
	
	/**
	 * Registered with both clients, so this may run for either one. It clears both connection
	 * flags and the native side's user data.
	 */
	@Override
	public void onDisconnected() {
		mConnected = false;
		mConnectStep = CONNECT_NONE;
		Log.d("CloudBuilder/G+", "Signed off from GooglePlus");
		ClearGooglePlusData();
	}

	@Override
	public void onPeopleLoaded(
			ConnectionResult aStatus, 
			PersonBuffer aPersonBuffer, 
			String aNextPageToken) {
		// On failure nothing reaches the native side; only the page delivered in this call is ever
		// sent.
		if ( aStatus.getErrorCode() == ConnectionResult.SUCCESS ) {
			// A flat array alternating display name and id. For example, two friends give four
			// entries: nameA, idA, nameB, idB.
			JSONArray FriendList = new JSONArray();
			int FriendNumber = aPersonBuffer.getCount();
			Log.d("CloudBuilder/G+", String.format("Retrieving %d GooglePlus friends", FriendNumber));
			for (int i = 0; i < FriendNumber; i++) {
				FriendList.put( aPersonBuffer.get(i).getDisplayName() );
				FriendList.put( aPersonBuffer.get(i).getId() );
			}
			GetGoogleFriendsCallback( FriendList.toString() );
		}
		else {
			Log.d("CloudBuilder/G+", String.format("Could not retrieve GooglePlus friends (%d)", aStatus.getErrorCode()));
		}
		// The buffer is closed on both the success and the failure path.
		aPersonBuffer.close();
	}

	/**
	 * The share activity's result is handled in ProcessGooglePlusActivity, which reports it
	 * through GooglePlusPublish.
	 */
	@Override
	public void onPersonLoaded(ConnectionResult aStatus, Person aPerson) {
	  // The share is built from the link and title stored by Publish; the recipient list always
	  // holds exactly this one person. Nothing is shared, nor sent to the plugin, when loading fails.
	  if ( aStatus.getErrorCode() != ConnectionResult.SUCCESS ) {
	    Log.d("CloudBuilder/G+", String.format("Could not load the GooglePlus person to share with (%d)", aStatus.getErrorCode()));
	    return;
	  }
	  // Arrays.asList wraps the single loaded person in the list form that setRecipients takes.
	  List<Person> Friend = Arrays.asList(aPerson);

    // Prepare the post to be send by GooglePlus
    Intent Post = new PlusShare.Builder( sInstance.mActivity, sInstance.mPlusClient )
    .setType("text/plain")
    .setText(sInstance.mPostTitle)
    .setContentUrl(Uri.parse( sInstance.mLink ))
    .setRecipients(Friend) // Can handle an array but not used here (only one person)
    .getIntent();

    // call back
    sInstance.mActivity.startActivityForResult(Post, ACTIVITY_GOOGLEPLUS_SHARE);	  
	}
	
	/**
	 * Routes the results of activities started here by request code. For Plus sign-in, RESULT_OK
	 * reconnects the Plus client so onConnected runs again, while RESULT_CANCELED reports an error
	 * text. Other result codes and unlisted request codes do nothing.
	 */
	public void ProcessGooglePlusActivity( int aRequest, int aResultCode ) {
	  
	  if ( aRequest == ACTIVITY_GOOGLEPLUS_SIGN_IN ) {
	    switch ( aResultCode ) {
	    case Activity.RESULT_OK : 
	      // success , we reconnect to GooglePlusHandler
	      Log.d("CloudBuilder/G+", "ResolutionForResult returned fine, trying to connect again in G+");
	      mPlusClient.connect();
	      break;
	    case Activity.RESULT_CANCELED : {
	      // Failed to resolved. Could popup window to indicate
	      // the user or should pass on error with exception
	      Log.d("CloudBuilder/G+", "ResolutionForResult could not succeed for G+");
	      SetGooglePlusData("Sign in Activity did not succeed", null, null, null );
	    }
	    }
	  }
	  else if ( aRequest == ACTIVITY_GOOGLEPLUS_SHARE ) {
	    switch ( aResultCode ) {
	    // The share result reaches the native side as 0 for a published post and 1 for a cancelled
	    // one.
	    case Activity.RESULT_OK:
	      Log.d("CloudBuilder/G+", "Post was successfully published in the stream");
	      GooglePlusPublish( NO_ERROR );
	      break;
	    case Activity.RESULT_CANCELED: 
	      // User cancelled the share log
	      Log.d("CloudBuilder/G+", "User cancelled publishing of the post in the stream");
	      GooglePlusPublish( 1 );
	      break;
	    }
	  }
	  else if ( aRequest == ACTIVITY_GOOGLEPLAY_SIGN_IN ) {
      // Only the Games client is retried. A cancel is only logged, so the native side hears
      // nothing and the Games entry points keep returning GOOGLE_PLAY_NOT_CONNECTED.
      switch ( aResultCode ) {
      case Activity.RESULT_OK : 
        // success , we reconnect to GooglePlayHandler
        Log.d("CloudBuilder/G+", "ResolutionForResult returned fine, trying to connect again in GooglePlay");
        mGameClient.connect();
        break;
      case Activity.RESULT_CANCELED : {
        // Failed to resolved. Could popup window to indicate
        // the user or should pass on error with exception
        Log.d("CloudBuilder/G+", "ResolutionForResult could not succeed for GooglePlay");
      }
      }
	  }
	}
	
  /**
   * With STATUS_OK, builds either an array of every entry or, when mLoadSingleLeaderboard is set,
   * the description of entry 0 alone. On error the JSON stays an empty string and the raw status
   * is sent as the Play error. The buffer is closed only after the native call.
   */
  @Override
  public void onLeaderboardMetadataLoaded( int aStatusCode, LeaderboardBuffer aLeaderboard ) {
    int GPlayError = GamesClient.STATUS_OK;
    int JavaError = NO_ERROR;
    
    Log.d( "CloudBuilder/G+", String.format("onLeaderboardMetadataLoaded returns %d with %d results", aStatusCode, aLeaderboard.getCount() ));
    
    String JSon = "";
    if ( aStatusCode != GamesClient.STATUS_OK ) {
      GPlayError = aStatusCode;

      // Any Google Play error is reported to the plugin as error 44
      JavaError = 44;

      Log.d( "CloudBuilder/G+", String.format("Error %d happened when retrieving leaderboard", aStatusCode )); 
    }
    else {
      if ( !mLoadSingleLeaderboard ) {
        JSONArray AllLeaderboards = new JSONArray();
        int LeaderboardNumber = aLeaderboard.getCount();
        int i = 0;
        while( i < LeaderboardNumber ) {
          AllLeaderboards.put( 
              GetLeaderboardDescription( aLeaderboard.get( i ) ));
          i++;
        }
        JSon = AllLeaderboards.toString();
        Log.d("CloudBuilder/G+", String.format("Leaderboards retrieved: %s", JSon));
      }
      else {
        JSon = GetLeaderboardDescription( aLeaderboard.get( 0 ) ).toString();
        Log.d("CloudBuilder/G+", String.format("Leaderboard retrieved: %s", JSon));
      }
    }

    // Unity call
    LoadLeaderboardMetadataCallback( JavaError, GPlayError, mLoadSingleLeaderboard?1:0, JSon );
    
    // Auto release of memory
    aLeaderboard.close();
  }
  
  /**
   * Only the first leaderboard in the buffer is described. Each score becomes an object with the
   * four keys below; a failed put is only printed, and the object still goes into the array. On
   * error the description is an empty string and the scores stay null.
   */
  @Override
  public void onLeaderboardScoresLoaded(
      int aGPlayError, 
      LeaderboardBuffer aLeaderboard, 
      LeaderboardScoreBuffer aScores) {
    int GPlayError = GamesClient.STATUS_OK;
    int JavaError = NO_ERROR;

    Log.d("CloudBuilder/G+", String.format("onLeaderboardScoresLoaded returns %d", aGPlayError));
    
    String LeaderboardDesc = null;
    String Scores = null;
    if ( aGPlayError == GamesClient.STATUS_OK ) {
      JSONObject LeaderboardJSon = GetLeaderboardDescription( aLeaderboard.get( 0 ) );
      JSONArray Ranks = new JSONArray();
      int ScoreNumber = aScores.getCount();

      Log.d("CloudBuilder/G+", String.format("Retrieving %d scores in leadeboard", ScoreNumber ));
      
      // Add all retrieved score
      int i = 0;
      while( i < ScoreNumber ) {
        LeaderboardScore Score = aScores.get( i );
        JSONObject ScoreObject = new JSONObject();
        try {
          ScoreObject.put( "Display Rank", Score.getDisplayRank() );
          ScoreObject.put( "DisplayScore", Score.getDisplayScore() );
          ScoreObject.put( "ScoreHolder", Score.getScoreHolderDisplayName() );
          ScoreObject.put( "Timestamp", Score.getTimestampMillis() );
        } catch (JSONException e) {
          e.printStackTrace();
        }
        Ranks.put( ScoreObject );
        i++;
      }

      // Get data ready to be sent back to Unity
      LeaderboardDesc = LeaderboardJSon.toString();
      Scores = Ranks.toString();
    }
    else {
      GPlayError = aGPlayError;
      JavaError = 44;
      
      LeaderboardDesc = "";
      
      Log.d("CloudBuilder/G+", String.format("Error %d happened when retrieving scores", aGPlayError ));
    }
    
    // The flag from the most recent score request picks the native callback, and both callbacks
    // get the same arguments.
    if ( mLoadCenteredLeaderboard ) {
      LoadPlayerCenteredScoresCallback( JavaError, GPlayError, LeaderboardDesc, Scores );
    }
    else {
      LoadTopScoresCallback( JavaError, GPlayError, LeaderboardDesc, Scores );
    }
    
    // clean up memory
    aLeaderboard.close();
    // Both buffers are closed after the native call, so their data is read only before it.
    aScores.close();
  }

  /**
   * Passes the submit status unchanged, together with the leaderboard id read from the result.
   */
  @Override
  public void onScoreSubmitted(int aResult, SubmitScoreResult aScore) {
  Log.d( "CloudBuilder/G+", String.format("Score submitted result is %d", aResult)  );
  ScoreSubmittedCallback( aResult, aScore.getLeaderboardId());
  }
  
  @Override
  public void onAchievementUpdated(int aStatus, String aAchievementId) {
    // Converts the Google Play API's 3003 (achievement unlocked) return value into a 0
    // So there's no need to test for this exception on plugin side.
    // Any other error is sent to plugin with error code 44
    int JavaStatus = NO_ERROR;
    // IsUnlocked reaches only IncrementAchievementCallback; the reveal and unlock callbacks get
    // the status pair alone.
    int IsUnlocked = 0;
    if ( aStatus == GamesClient.STATUS_OK ) {
      JavaStatus = NO_ERROR;
      IsUnlocked = 0;
    }
    else if ( aStatus == GamesClient.STATUS_ACHIEVEMENT_UNLOCKED ) { 
      JavaStatus = NO_ERROR;
      IsUnlocked = 1;
    }
    else {
      JavaStatus = 44;
    }
    
    // Only one callback shall be triggered!
    switch ( mUpdateAchievementType ) {
    
    // When mUpdateAchievementType holds none of these values, as before any update call, no native
    // callback fires.
    case ACHIEVEMENT_INCREMENT :
    {
      Log.d( "CloudBuilder/G+", String.format("Achievement increment result is %d", aStatus) );
      IncrementAchievementCallback( JavaStatus, aStatus, aAchievementId, IsUnlocked );
    }
    break;
    
    case ACHIEVEMENT_REVEAL : 
    {
      Log.d( "CloudBuilder/G+", String.format("Achievement reveal result is %d", aStatus));
      RevealAchievementCallback( JavaStatus, aStatus, aAchievementId );
    }
    break;

    case ACHIEVEMENT_UNLOCK : 
    {
      Log.d( "CloudBuilder/G+", String.format("Achievement unlock result is %d", aStatus) );
      UnlockAchievementCallback( JavaStatus, aStatus, aAchievementId );
    }
    break;
    
    }
  }

  /**
   * Each achievement becomes an object with id, type, description, name and state, and incremental
   * ones also get totalSteps and currentSteps. On error the array stays empty and is still sent as
   * "[]". The buffer is closed after the native call.
   */
  @Override
  public void onAchievementsLoaded(int aStatus, AchievementBuffer aAchievements) {
    JSONArray Achievements = new JSONArray();
    Log.d( "CloudBuilder/G+", String.format("Achievements loading result is %d", aStatus) );
    int GPlayError = GamesClient.STATUS_OK;
    // aStatus itself is overwritten, so the first argument sent is the raw status on success and
    // 44 on failure, while GPlayError keeps the original code.
    if ( aStatus != GamesClient.STATUS_OK ) {
      GPlayError = aStatus;
      aStatus = 44;  // Google Play error, reported to the plugin as error 44
    }
    else {
      int AchievementNumber = aAchievements.getCount();
      int i = 0;
      while( i < AchievementNumber ) {
        Achievement Achiev = aAchievements.get( i );
        JSONObject AchievObject = new JSONObject();
        int Type = Achiev.getType();
        
        try {
          AchievObject.put( "id", Achiev.getAchievementId() );
          AchievObject.put( "type", Type );
          AchievObject.put( "description", Achiev.getDescription() );
          AchievObject.put( "name", Achiev.getName() );
          AchievObject.put( "state", Achiev.getState() );
          // Step counts are added only for incremental achievements, so the native side must treat
          // both keys as optional.
          if ( Type == Achievement.TYPE_INCREMENTAL ) {
            AchievObject.put( "totalSteps", Achiev.getTotalSteps() );
            AchievObject.put( "currentSteps", Achiev.getCurrentSteps() );
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        
        Achievements.put( AchievObject );
        i++;
      }
    }
    LoadAchievementsCallback( aStatus, GPlayError, Achievements.toString() );
    aAchievements.close();
  }

  
  /**
   * Shared by both leaderboard listeners. ScoreOrder is 0 for larger-is-better and 1 for any other
   * order, and IconUri is an empty string when there is no icon. A failed put is only printed, and
   * the partly filled object is still returned.
   */
  private JSONObject GetLeaderboardDescription( Leaderboard aLeaderboard ) {
    JSONObject LeaderboaredJSon = new JSONObject();
    
    // Put all values of the leaderboard into JSON
    try {
      LeaderboaredJSon.put( "DisplayName", aLeaderboard.getDisplayName() );
      LeaderboaredJSon.put( "ID", aLeaderboard.getLeaderboardId() );
      if ( aLeaderboard.getScoreOrder() == Leaderboard.SCORE_ORDER_LARGER_IS_BETTER ) {
        LeaderboaredJSon.put( "ScoreOrder", 0 );
      }
      else {
        LeaderboaredJSon.put( "ScoreOrder", 1 );
      }
      if ( aLeaderboard.getIconImageUri() != null ) {
        LeaderboaredJSon.put( "IconUri", aLeaderboard.getIconImageUri().toString() );
      }
      else {
        LeaderboaredJSon.put( "IconUri", "" );
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    
    return LeaderboaredJSon;
  }

}
