// Stand-in for Google Play services 3.x and Google's sign-in and games services (not served here, not
// rebuilt): the members GooglePlusHandler calls. Builds the Intent of Google+'s share screen.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public class PlusShare
{
	public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";
	public static final String EXTRA_RECIPIENT_IDS = "com.google.android.apps.plus.RECIPIENT_IDS";

	public static class Builder
	{
		private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

		public Builder(Activity launchingActivity, PlusClient plusClient)
		{
		}

		public Builder setType(String mimeType)
		{
			intent.setType(mimeType);
			return this;
		}

		public Builder setText(CharSequence text)
		{
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setContentUrl(Uri uri)
		{
			intent.putExtra(EXTRA_CONTENT_URL, uri.toString());
			return this;
		}

		public Builder setRecipients(List<Person> recipients)
		{
			ArrayList<String> ids = new ArrayList<String>();
			for (Person person : recipients)
			{
				ids.add(person.getId());
			}
			intent.putStringArrayListExtra(EXTRA_RECIPIENT_IDS, ids);
			return this;
		}

		public Intent getIntent()
		{
			return intent;
		}
	}
}
