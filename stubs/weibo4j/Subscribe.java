/*
 * Stand-in for weibo4j.Subscribe, the client of Weibo's commercial subscription API, which no
 * registry serves. It calls no server: it keeps each subscription's keywords and uids in memory,
 * shared by every instance, applies the adds and removes, and prints each change.
 */
package weibo4j;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Subscribe {
	private static Map<Integer, Set<String>> keywords = new HashMap<Integer, Set<String>>();
	private static Map<Integer, Set<String>> uids = new HashMap<Integer, Set<String>>();

	/**
	 * Each list is comma-separated or null; answers true when the call named something to add or
	 * remove.
	 */
	public boolean update_subscribe(String source, int subid, String addKeywords, String delKeywords,
			String addUids, String delUids) {
		synchronized (Subscribe.class) {
			apply(keywords, subid, addKeywords, true);
			apply(keywords, subid, delKeywords, false);
			apply(uids, subid, addUids, true);
			apply(uids, subid, delUids, false);
			System.out.println("subscribe " + subid + " (" + source + "): keywords " + keywords.get(subid)
					+ ", uids " + uids.get(subid));
		}
		return addKeywords != null || delKeywords != null || addUids != null || delUids != null;
	}

	private static void apply(Map<Integer, Set<String>> subs, int subid, String list, boolean add) {
		if (list == null)
			return;
		if (!subs.containsKey(subid))
			subs.put(subid, new HashSet<String>());
		for (String item : list.split(",")) {
			if (add)
				subs.get(subid).add(item);
			else
				subs.get(subid).remove(item);
		}
	}
}
