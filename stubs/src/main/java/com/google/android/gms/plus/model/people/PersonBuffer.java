// Stand-in for Google Play services 3.x and Google's sign-in and games services (not served here, not
// rebuilt): the members GooglePlusHandler calls.
package com.google.android.gms.plus.model.people;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class PersonBuffer extends DataBuffer<Person>
{
	public PersonBuffer(List<Person> items)
	{
		super(items);
	}
}
