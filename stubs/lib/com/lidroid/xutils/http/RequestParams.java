// Stand-in for xUtils 2's RequestParams: the form-encoded body of a request (UTF-8).
package com.lidroid.xutils.http;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

public class RequestParams {
	private final FormEncodingBuilder form = new FormEncodingBuilder();

	public RequestParams(String charset) {
	}

	public void addBodyParameter(String name, String value) {
		form.add(name, value == null ? "" : value);
	}

	public RequestBody body() {
		return form.build();
	}
}
