package net.fenletix.utils;

import java.util.ArrayList;
import java.util.HashMap;

public final class ParserUtil {

	/**
	 * Returns a list for the parser repeat: every element of the given list
	 * is wrapped in a HashMap under the given key.
	 */
	public static ArrayList list4Repeat(ArrayList list, String name) {
		// Builds one single-key map for each element, so a repeat body can refer to the element as
		// <?name?>.
		ArrayList listRepeat;
		int listSize = list.size();
		listRepeat = new ArrayList(listSize);
		HashMap rowHash;
		for (int i=0;i<listSize;i++) {
			rowHash = new HashMap();
			rowHash.put(name, list.get(i));
			listRepeat.add(i,rowHash);
		}
		return listRepeat;
	}

	public static ArrayList list4Repeat(ArrayList list) {
		return list4Repeat(list, DEFAULT_KEY);
	}

	public static String substituteEnv(String toChange) {
		Parser parser = new Parser();
		// The environment map is read-only, which is fine because the parser only reads variables.
		return parser.substitute(toChange, System.getenv());
	}

	/**
	 * The key used by list4Repeat when no name is given.
	 */
	final public static String DEFAULT_KEY = "DEFAULT_KEY";

}
