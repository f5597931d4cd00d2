// Stand-in for Google Play services 3.x and Google's sign-in and games services (not served here, not
// rebuilt): the members GooglePlusHandler calls. The buffer that the services' answers come in.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public class DataBuffer<T>
{
	private final List<T> items;

	protected DataBuffer(List<T> items)
	{
		this.items = new ArrayList<T>(items);
	}

	public int getCount()
	{
		return items.size();
	}

	public T get(int position)
	{
		return items.get(position);
	}

	public void close()
	{
		items.clear();
	}
}
