/*
 * Parses a JSON string into an instance of the given class with Gson, returning null for null or
 * empty input.
 */
package com.galdedex.electriccooker.http;

import android.text.TextUtils;

import com.google.gson.Gson;

public class WzhGson {
	public static <T> T wzhfromJson(String json, Class<T> clazz) {
		T result = null;
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			result = gson.fromJson(json, clazz);
		}
		return result;
	}

}
