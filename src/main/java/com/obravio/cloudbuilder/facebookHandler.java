/*
 * Drives Facebook SDK Session login, write-permission requests and feed-dialog publishing for one
 * activity, and reports each outcome to CloudBuilder or to native code. init must run first. It
 * records the activity, sets the static self that Publish uses, and ensures an active Session
 * exists. The activity's onStart, onStop, onActivityResult and onSaveInstanceState calls must be
 * forwarded to the matching methods here. Every session state change reaches one
 * SessionStatusCallback, which uses inWriteRequest to tell a write-permission result from a login
 * result. A login that holds email permission fetches the user profile asynchronously, and
 * completeLogin then reports it with an empty error string.
 */
package com.obravio.cloudbuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class facebookHandler
{
	 	/**
	 	 * Set in init. It serves as the context for new sessions, permission requests, the feed
	 	 * dialog and the reflective willOpenFacebookDialog call.
	 	 */
	 	Activity mainActivity;
	 	/**
	 	 * Holds the last instance whose init ran. The static Publish forwards to it, so Publish
	 	 * requires init to have run.
	 	 */
	 	static facebookHandler self;
	 	/**
	 	 * Set by retreiveWritePerm and cleared by the next callback. That first status change
	 	 * after a request is reported as the write result, whatever state it carries.
	 	 */
	 	private boolean inWriteRequest = false;
		boolean pendingPublishReauthorization = false;
		
		/**
		 * Profile fields filled in by getdata's Graph callback just before completeLogin runs.
		 */
		String username;
		String Email;
		String name;
		String accessToken;		
		String fbid;
		
		public void init(Activity activity, Bundle savedInstanceState)
		{
			mainActivity = activity;
			self = this;
			
			// Logging of access tokens is switched on here and switched off again only in logout.
			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
			
		    Session session = Session.getActiveSession();
		    // The session is chosen in this order: keep an existing active one, otherwise restore
		    // one from the saved bundle, otherwise create a fresh one. restoreSession can yield
		    // null, which leads to the fresh-session branch.
		    if (session == null)
		    {
		        if (savedInstanceState != null)
		        {
		            session = Session.restoreSession(mainActivity,  null, statusCallback, savedInstanceState);
		        }
		        if (session != null)
		        	Session.setActiveSession(session);
		        else
		        {
			        session = new Session(mainActivity);
			        Session.setActiveSession(session);
		        }
		    }
		    
		}
		
		
		public void onStart()
		{
			// The same statusCallback object is added here and removed in onStop, so the callback
			// is attached only while the activity is started.
			if (Session.getActiveSession() != null)
				Session.getActiveSession().addCallback(statusCallback);				
		}
		
	    public void onStop()
	    {
	    	if (Session.getActiveSession() != null)
	    		Session.getActiveSession().removeCallback(statusCallback);
	    }
	    
		public void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
			// Results for these two request codes are not forwarded to the Facebook session
			if ( (requestCode != GooglePlusHandler.ACTIVITY_GOOGLEPLUS_SIGN_IN) && (requestCode != GooglePlusHandler.ACTIVITY_GOOGLEPLUS_SHARE) && (Session.getActiveSession() != null) )
				Session.getActiveSession().onActivityResult(mainActivity, requestCode, resultCode, data);
	    }

	    public void onSaveInstanceState( Bundle outState )
	    {
	        Session session = Session.getActiveSession();
	        Session.saveSession( session, outState );
	    }
	    
	    /**
	     * A session that is neither opened nor closed, such as a new one, is opened for read with
	     * the "email" permission and statusCallback. Any other session goes through
	     * openActiveSession with the login UI allowed. Both paths end in SessionStatusCallback,
	     * which checks for email permission.
	     */
	    public void retreiveData()
	    {
		    Session session = Session.getActiveSession();
			
			if (session == null)
			{
		        session = new Session(mainActivity);
		        Session.setActiveSession(session);
			}	    	
		    
		    if (!session.isOpened() && !session.isClosed())
		    {
		    	Session.OpenRequest openReq = new Session.OpenRequest(mainActivity).setCallback(statusCallback);
		    	openReq.setPermissions( Arrays.asList( "email" ) );
		        session.openForRead( openReq );
		    }
		    else
		    	Session.openActiveSession(mainActivity, true, statusCallback);
	    }
	    
		public void retreiveWritePerm()
		{
			// The flag is raised before the request so that the callback the request triggers is
			// routed to the write branch. It is raised even when there is no active session.
			inWriteRequest = true;
			
			Session session = Session.getActiveSession();
			if (session != null)
			{
				// Only "publish_actions" is requested, and the outcome arrives in
				// SessionStatusCallback rather than as a return value.
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mainActivity, Arrays.asList("publish_actions"));
				session.requestNewPublishPermissions(newPermissionsRequest);
			}
		}

		/**
		 * Static so the callback can call it without the outer instance. It needs an active
		 * session, and it does nothing when that session is already closed.
		 */
		public static void logout()
		{
		    Session session = Session.getActiveSession();
		    if (!session.isClosed())
		    {
			    session.closeAndClearTokenInformation();
			    Session.setActiveSession(null);
			    Settings.removeLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		    }
		}	    
	    
		
	    /**
	     * The token is read at once, but the profile arrives asynchronously. If the Graph response
	     * has no user object, nothing is reported to CloudBuilder for this login.
	     */
	    void getdata(Session session)
	    {
	    	accessToken = session.getAccessToken();
		    Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
		          // callback after Graph API response with user object
		          @Override
		          public void onCompleted(GraphUser user, Response response)
		          {
		        	  if (user != null)
		        	  {
		        		  username = user.getUsername();
		        		  name = user.getName();
		        		  // The property is null when the account gave no email, and completeLogin
		        		  // logs that case and passes the null on.
		        		  Email = (String)user.getProperty("email");
		        		  fbid = user.getId();
		        		  
		        		  completeLogin(username, name, Email, accessToken, fbid);
		        	  }
		          }
		    });
	    	
	    }
	    
	    /**
	     * Each field is logged, or an error line is written when it is null, and then the values
	     * are reported with an empty error string, which marks success.
	     */
	    void completeLogin(String user, String name, String Email, String access, String fbid)
	    {
	    	if(user != null)
	    	{
	    		Log.d("FACEBOOK-Final", user);
	    	}
	    	else
	    	{
	    		Log.e("FACEBOOK-Final", "FB username is null");
	    	}

	    	if(Email != null)
	    	{
	    		Log.d("FACEBOOK-Final", Email);
	    	}
	    	else
	    	{
	    		Log.e("FACEBOOK-Final", "FB Email is null");
	    	}

	    	if(name != null)
	    	{
	    		Log.d("FACEBOOK-Final", name);
	    	}
	    	else
	    	{
				Log.e("FACEBOOK-Final", "FB name is null");
	    	}

	    	if(fbid != null)
	    	{
	    		Log.d("FACEBOOK-Final", fbid);
	    	}
	    	else
	    	{
	    		Log.e("FACEBOOK-Final", "FB ID is null");
	    	}
	    	
	    	CloudBuilder.FacebookData("", user, name, Email, access, fbid);

	    }
	    
	    /**
	     * Returns true when every element of subset is in superset, and an empty subset gives
	     * true. For example, ["email"] against ["email","public_profile"] gives true, but against
	     * ["public_profile"] gives false.
	     */
	    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset)
	    {
	        for (String string : subset)
	        {
	            if (!superset.contains(string)) {
	                return false;
	            }
	        }
	        return true;
	    }
	    
	    private boolean hasEmailPermission(Session session)
	    {
			List<String> permissions = session.getPermissions();
			return isSubsetOf(Arrays.asList("email"), permissions);
	    }
	    
	    /**
	     * The order of the checks matters. A pending write request wins first, then any exception,
	     * then the opened, closed and token-updated states, so only one report is made per
	     * callback.
	     */
	    private class SessionStatusCallback implements Session.StatusCallback
	    {
	    	/**
	    	 * Set once a profile fetch starts after a successful login. The next closed state then
	    	 * reports "Logged out; Retry login" a single time and resets it, while a close with no
	    	 * earlier successful login reports nothing.
	    	 */
	    	private boolean mProcessLogout = false;
	        @Override
	        public void call(Session session, SessionState state, Exception exception)
	        {
	        	if (inWriteRequest)
	        	{
	        		Log.d("FACEBOOK", "\t\tCallback in write Request");
	        		inWriteRequest = false;
	                if (exception != null)
	                {
	                	Log.e("FACEBOOK", "\t\t\t" + exception.getLocalizedMessage());
	        			// On failure, native code receives the exception text with an empty token.
	        			// On success it receives an empty error string with the session's current
	        			// token.
	        			CloudBuilder.FacebookWriteToken(exception.getLocalizedMessage(), "");
	                }
	                else
	                {
		                Log.d("FACEBOOK", "\t\t\tNo exception)");
	        			CloudBuilder.FacebookWriteToken("", session.getAccessToken());
	                }
	                
	        	}
	            else
	        	if (exception != null)
	            {
	            	Log.e("FACEBOOK", "\t\t" + exception.getLocalizedMessage());
	    			CloudBuilder.FacebookData(exception.getLocalizedMessage(), "", "", "", "", "");
	            }
	            else if (state.isOpened())
	            {
	            	Log.d("FACEBOOK", "\t\tLogged in...");
	            	if (hasEmailPermission(session))
	            	{
		            	Log.d("FACEBOOK", "\t\t\tHas permission...");
	            		mProcessLogout = true;
	            		getdata(session);
	            	}
	            	else
	            	{
		            	Log.d("FACEBOOK", "\t\t\tHas no permission...");
	            		// Without email permission the session is closed and cleared before the
	            		// failure is reported, so the next retreiveData starts from a closed
	            		// session.
	            		logout();
	        			CloudBuilder.FacebookData("Connection to Facebook opened but no permission acquired", "", "", "", "", "");
	            	}
	            }
	            else if (state.isClosed())
	            {
	            	Log.d("FACEBOOK", "\t\tLogged out...");
	            	if (mProcessLogout)
	            	{
	        			CloudBuilder.FacebookData("Logged out; Retry login", "", "", "", "", "");
	        			mProcessLogout = false;
	            	}
	            }
	            else if (state.equals(SessionState.OPENED_TOKEN_UPDATED))
	            {
	            	Log.d("FACEBOOK", "\t\tGet Authorize...");
	            	if (hasEmailPermission(session))
	            	{
		            	Log.d("FACEBOOK", "\t\t\tReceive permission...");
	            		mProcessLogout = true;
	            		getdata(session);
	            	}
	            	else
	            	{
		            	Log.d("FACEBOOK", "\t\t\tReceive no permission...");
	            		logout();
	    				CloudBuilder.FacebookData("No permission for current session", "", "", "", "", "");
	            	}
	            }
	            
	        }
	    }
	    
	    /**
	     * One callback instance serves every session and every registration, so mProcessLogout
	     * carries over from one session to the next.
	     */
	    private Session.StatusCallback statusCallback = new SessionStatusCallback();

	    /**
	     * A static entry point that forwards to the instance stored by the latest init.
	     */
	    public static void Publish(String player, String link, String picture, String name, String text)
	    {
	    	self.publishStory(player, link, picture, name, text);
	    }

    	/**
    	 * First calls a public no-argument willOpenFacebookDialog on the activity by reflection,
    	 * only logging any failure, and then always builds and shows the feed dialog. Link and
    	 * picture are added only when they are non-null and non-empty, so otherwise they are left
    	 * out of the post.
    	 */
    	public void publishStory(final String player, String link, String picture, final String name, String text)
    	{
    		
    		try
    		{
    			Log.e("FACEBOOK method", "try get method");
    			Method method = mainActivity.getClass().getMethod("willOpenFacebookDialog");
    			Log.e("FACEBOOK method", "try invoke");
                method.invoke(mainActivity);
    			Log.e("FACEBOOK method", "invoked");
    		}
    		catch(SecurityException e)
    		{
    			Log.e("FACEBOOK method", e.getMessage());
    		}
    		catch(NoSuchMethodException e)
    		{
    			Log.e("FACEBOOK method", e.getMessage());
    		} 
    		catch (IllegalArgumentException e)
    		{
    			Log.e("FACEBOOK method", e.getMessage());
			} 
    		catch (IllegalAccessException e)
    		{
    			Log.e("FACEBOOK method", e.getMessage());
			} 
    		catch (InvocationTargetException e)
    		{
    			// For InvocationTargetException the logged text comes from the cause, meaning the
    			// exception thrown inside willOpenFacebookDialog.
    			Log.e("FACEBOOK method", e.getCause().toString());
			}
    		
    	    Bundle postParams = new Bundle();
    	    postParams.putString("to", player);
    	    postParams.putString("name", name);
    	    postParams.putString("caption", name);
    	    postParams.putString("description", text);

    	    if (link != null && link.length() > 0)
    	    	postParams.putString("link", link);

    	    if (picture != null && picture.length() > 0)
    	    	postParams.putString("picture", picture);   	    

    	    // The dialog is built on whatever session is active at this moment.
    	    WebDialog feedDialog = (
    	        new WebDialog.FeedDialogBuilder(mainActivity,
    	            Session.getActiveSession(),
    	            postParams)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

    	                @Override
    	                public void onComplete(Bundle values, FacebookException error)
    	                {
    	                    // Outcomes map as follows: a post_id gives "", no error but no post_id
    	                    // gives "canceled", a cancel exception gives "canceled closed", and
    	                    // any other error gives "error". Exactly one of these strings reaches
    	                    // didPublish.
    	                    if (error == null) {
    	                        // When the story is posted, report success
    	                        final String postId = values.getString("post_id");
    	                        if (postId != null) {
    								Log.e("FACEBOOK Publish", "Done !");
    								didPublish("");
    	                        } else {
    	                            // User clicked the Cancel button
    								Log.e("FACEBOOK Publish", "Cancel !");
    								didPublish("canceled");
    	                        }
    	                    } else if (error instanceof FacebookOperationCanceledException) {
    	                        // User clicked the "x" button
    	                        Log.e("FACEBOOK Publish", "Cancel by Closing!");
    	                        didPublish("canceled closed");
    	                    } else {
    	                        // Generic, ex: network error
    	                      	Log.e("FACEBOOK Publish", "Error!");
    	                      	didPublish("error");
    	                    }
    	                }

    	            })
    	            .build();
    	    feedDialog.show();
    	}    	

    	/**
    	 * Implemented in native code. It receives the outcome string of each feed dialog, where
    	 * the empty string means the story was posted.
    	 */
    	private static native int didPublish(String str);

}
