/*
 * Wraps one server reply: from a parsed JSON object it copies the code and message fields and
 * keeps the whole reply as text, and a null object becomes a network-error reply with code "500".
 * Callers then test the code with isOk, or with isOks for replies that use "000000" as their
 * success code.
 */
package com.sytetor.model;

import android.content.Context;

import com.sytetor.utils.T;

import java.io.Serializable;

import org.json.JSONObject;

public class ResponseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String CODE_SUCCESE = "0";
	public static final String RESPONSE = "resultData";
	public static final String CODE = "code";
	public static final String MESSAGE = "message";
	/**
	 * Transient, so serializing the model drops the parsed object; after deserialization getJo
	 * returns null while code, message and response are kept.
	 */
	private transient JSONObject jo;
	private String code;
	private String message;
	/**
	 * Filled by the JSON constructor with the full reply text, not only the resultData part.
	 */
	private Object response;

	/**
	 * @param jo
	 *            接口返回的JSON，为null时视为网络异常
	 */
	public ResponseModel(JSONObject jo) {
		this.jo = jo;
		if (this.jo != null) {
			// optString gives "" for a missing or null key, so a reply without a code field gets
			// code "" and fails isOk.
			code = jo.optString(CODE);
			message = jo.optString(MESSAGE);
			// The whole object is stored as a string, e.g. {"code":"0","message":"ok"} stays that
			// exact text.
			response = jo.toString();
		} else {
			message = "网络异常";
			code = "500";
		}
	}

	public ResponseModel() {

	}

	public ResponseModel(String code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * 返回结果是否正常
	 */
	public boolean isOk(Context mContext, boolean isToast) {
		// The toast appears only when isToast is true and the code is not "0"; the return value
		// uses the same test, so a toast always means false.
		if (isToast && !CODE_SUCCESE.equals(code))
			T.showShort(mContext, message);
		return CODE_SUCCESE.equals(code);
	}

	/**
	 * 返回结果是否正常
	 */
	public boolean isOk() {
		return CODE_SUCCESE.equals(code);
	}

	public boolean isOks() {
		// Compares against "000000" rather than CODE_SUCCESE, so a reply with code "0" passes isOk
		// but not isOks.
		return "000000".equals(code);
	}

	public JSONObject getJo() {
		return jo;
	}

	public void setJo(JSONObject jo) {
		this.jo = jo;
	}

	public Object getResponse() {
		return response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
