// Stand-in for the Facebook SDK 3.x and Facebook's services (a sign-in service, not rebuilt here): the
// members facebookHandler calls. The feed dialog: a plain dialog with the post's name and text and
// Share/Cancel buttons. Share posts (with no open session it fails), Cancel gives no post_id, closing the
// dialog cancels it.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder
	{
		private final Context context;
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener = null;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters)
		{
			this.context = context;
			this.session = session;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener)
		{
			this.listener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(context, session, parameters, listener);
		}
	}

	/**
	 * This stub builds plain text views and buttons instead of the SDK's web page for the feed
	 * dialog, and sends the post nowhere.
	 */
	private WebDialog(Context context, final Session session, Bundle parameters, final OnCompleteListener listener)
	{
		super(context);
		setTitle("Facebook");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		addView(layout, new TextView(context), android.R.id.text1, parameters.getString("name"));
		addView(layout, new TextView(context), android.R.id.text2, parameters.getString("description"));
		addView(layout, new Button(context), android.R.id.button1, "Share").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
				if (session != null && session.isOpened())
				{
					Bundle values = new Bundle();
					// The post id here is the click time in milliseconds, not an id given by
					// Facebook.
					values.putString("post_id", String.valueOf(System.currentTimeMillis()));
					listener.onComplete(values, null);
				}
				else
				{
					listener.onComplete(null, new FacebookException("Session is not open"));
				}
			}
		});
		addView(layout, new Button(context), android.R.id.button2, "Cancel").setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dismiss();
				listener.onComplete(new Bundle(), null);
			}
		});
		setContentView(layout);
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				listener.onComplete(null, new FacebookOperationCanceledException("Dialog closed"));
			}
		});
	}

	private static TextView addView(LinearLayout layout, TextView view, int id, String text)
	{
		view.setId(id);
		view.setText(text);
		layout.addView(view);
		return view;
	}
}
