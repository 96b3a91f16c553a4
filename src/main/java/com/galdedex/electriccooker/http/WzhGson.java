package com.galdedex.electriccooker.http;

import android.text.TextUtils;

import com.google.gson.Gson;

public class WzhGson {
	public static Object wzhfromJson(String json, Class<?> clazz) {
		Object result = null;
		if (!TextUtils.isEmpty(json)) {
			Gson gson = new Gson();
			result = gson.fromJson(json, clazz);
		}
		return result;
	}

}
