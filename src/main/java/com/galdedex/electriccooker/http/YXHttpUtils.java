/*
 * Thin static wrappers that forward POST requests and image loading to MyHttpUtils. Each call
 * builds a fresh MyHttpUtils from the given Context and passes it the URL, which is typically an
 * HttpUtil constant, along with the parameter map and callback, so no state is shared between
 * calls.
 */
package com.galdedex.electriccooker.http;

import android.content.Context;
import android.widget.ImageView;

import com.sytetor.utils.Callback;
import com.sytetor.utils.MyHttpUtils;

import java.util.Map;

/**
 * 封装的HTTPUtils
 * 
 */
public class YXHttpUtils {

	public static void doPost(Context context, Map<String, String> params,
			String url, boolean showloading, boolean showResult,
			MyHttpUtils.HttpCallback callback) {

		MyHttpUtils http = new MyHttpUtils(context);
		http.doPost(url, params, callback, showResult);

	}

	// 使用okhttp方式请求
	public static void doOkPost(Context context, Map<String, String> params,
			String url, boolean showloading, boolean showResult,
			MyHttpUtils.HttpCallback callback) {

		MyHttpUtils   http = new MyHttpUtils (context);
		// Takes the same arguments as doPost, but routes them through MyHttpUtils' OkHttp-based
		// post method instead.
		http.doOkHttpPost(url, params, callback, showResult);
	}

	public static void showImg(Context context, String imgurl, ImageView imageview,
			Integer errImgId) {
		MyHttpUtils http = new MyHttpUtils(context);
		http.showImage(imgurl, imageview, errImgId);
	}

	/**
	 * Overload that also passes a Callback through to showImage, alongside the fallback image
	 * resource.
	 */
	public static void showImg(Context context, String imgurl, ImageView imageview,
			Integer errImgId, Callback callback) {

		MyHttpUtils http = new MyHttpUtils (context);
		http.showImage(imgurl, imageview, errImgId, callback);
	}

}
