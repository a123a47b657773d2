/*
 * Pairs a session with an optional error and extra values. Success means no error was set. Both
 * setters return this so they can be chained, for example
 * setHttpError(RESPONSE_ERROR).setExtra(code).
 */
package com.cyrorel.net.http;

/** 一次请求的结果：无错误即成功；RESPONSE_ERROR 时 extra[0] 为响应码 */
public class HttpResult {

	private final HttpSession httpSession;
	private HttpError httpError;
	private Object[] extra;

	public HttpResult(HttpSession httpSession) {
		this.httpSession = httpSession;
	}

	public HttpResult setHttpError(HttpError httpError) {
		this.httpError = httpError;
		return this;
	}

	public HttpResult setExtra(Object... extra) {
		this.extra = extra;
		return this;
	}

	public Object[] getExtra() {
		return extra;
	}

	public HttpError getHttpError() {
		return httpError;
	}

	public HttpSession getHttpSession() {
		return httpSession;
	}

	public boolean isSuccess() {
		return httpError == null;
	}

	public static enum HttpError {
		CANCEL, CONNECT_FAILED, CONNECT_TIME_OUT, RESPONSE_ERROR, ERROR, OUT_OF_MEMORY
	}
}
