package com.gartanor.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects from one activity to the next. The values live in a static map keyed by the
 * from/to pair, so a DataMap made with the same two names in the next activity reads what the
 * first one put.
 */
public class DataMap {
	private static Map<String, Map<String, Object>> maps = new HashMap<String, Map<String, Object>>();
	private String key;

	public DataMap(String from, String to) {
		key = from + "->" + to;
	}

	public void putData(String name, Object value) {
		synchronized (maps) {
			Map<String, Object> map = maps.get(key);
			if (map == null) {
				map = new HashMap<String, Object>();
				maps.put(key, map);
			}
			map.put(name, value);
		}
	}

	/**
	 * Returns null when nothing was put under this name for the pair.
	 */
	public Object getData(String name) {
		synchronized (maps) {
			Map<String, Object> map = maps.get(key);
			if (map == null) {
				return null;
			}
			return map.get(name);
		}
	}
}
