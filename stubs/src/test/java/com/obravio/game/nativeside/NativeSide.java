// Stand-in for the game's native side (its engine, not rebuilt here): the one ordered log of the calls that
// the plug-in makes into native code. Each call is logged and printed as Name(arg1, arg2, ...) and
// answers 0; tests and the example read and clear the log.
package com.obravio.game.nativeside;

import java.util.ArrayList;
import java.util.List;

public final class NativeSide
{
	private static final List<String> calls = new ArrayList<String>();

	private NativeSide()
	{
	}

	static int call(String name, Object... arguments)
	{
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < arguments.length; i++)
		{
			line.append(i > 0 ? ", " : "").append(String.valueOf(arguments[i]));
		}
		calls.add(line.append(')').toString());
		System.out.println(line);
		return 0;
	}

	/**
	 * The calls logged since the last take, in order; the log is cleared.
	 */
	public static List<String> take()
	{
		List<String> taken = new ArrayList<String>(calls);
		calls.clear();
		return taken;
	}
}
