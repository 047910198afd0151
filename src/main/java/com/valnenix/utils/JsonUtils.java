/*
 * Turns org.json trees into HashMap and ArrayList values. Both public methods pass each value to
 * convert, which calls back into them for nested objects and arrays and returns other values
 * unchanged.
 */
package com.valnenix.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 转成 Map / List；嵌套的对象和数组一并转换，JSON 的 null 保留（toString() 为 "null"）
 */
public class JsonUtils {

	public static Map parseJson(JSONObject obj) throws JSONException {
		// A HashMap keeps no key order, so iteration need not follow the JSON text.
		Map map = new HashMap();
		Iterator keys = obj.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			map.put(key, convert(obj.get(key)));
		}
		return map;
	}

	public static List parseJsonArray(JSONArray array) throws JSONException {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			list.add(convert(array.get(i)));
		}
		return list;
	}

	private static Object convert(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return parseJson((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return parseJsonArray((JSONArray) value);
		}
		return value;
	}
}
