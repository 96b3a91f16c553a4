// Stand-in for xUtils 2's HttpUtils: sends the request with OkHttp off the main thread and answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class HttpUtils {
	private static final OkHttpClient client = new OkHttpClient();

	/**
	 * Returns nothing, while xUtils 2's send returns an HttpHandler that can cancel the request.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		Request request = new Request.Builder().url(url).method(method.name(), params.body()).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, final IOException e) {
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(new HttpException(e.toString(), e), e.toString());
					}
				});
			}

			@Override
			public void onResponse(final Response response) throws IOException {
				final String body = response.body().string();
				main.post(new Runnable() {
					@Override
					public void run() {
						if (response.isSuccessful()) {
							callBack.onSuccess(new ResponseInfo<String>(body));
						} else {
							String msg = response.code() + " " + response.message();
							// The status is kept only in the message, while xUtils 2's
							// HttpException also keeps it as its exception code.
							callBack.onFailure(new HttpException(msg, null), msg);
						}
					}
				});
			}
		});
	}
}
