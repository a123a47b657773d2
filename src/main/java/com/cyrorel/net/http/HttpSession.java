/*
 * Carries one request's description (address, method, params, headers, response handler) and
 * receives the response code, headers and decoded data written back by HttpConnect. Lists are
 * created on the first add, so their getters return null until then, and pairs with a null name or
 * value are skipped. Each instance gets a random UUID, and equals compares only that id.
 */
package com.cyrorel.net.http;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HttpSession {

	private String address;

	private HttpMethod httpMethod;

	/**
	 * Generated per instance, so two sessions built with identical fields are still not equal.
	 */
	private final String sessionId = UUID.randomUUID().toString();

	public String getSessionId() {
		return sessionId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	private List<HttpPair> requestParams;

	public void addParam(String name, String value) {
		if (name != null && value != null) {
			if (requestParams == null) {
				requestParams = new ArrayList<HttpPair>();
			}

			requestParams.add(new HttpPair(name, value));
		}
	}

	public List<HttpPair> getRequestParams() {
		return requestParams;
	}

	/**
	 * An explicit method is kept. Otherwise adding even one parameter makes the default POST,
	 * because the parameter list stays null until then.
	 */
	public void defaultHttpMethod() {
		if (getHttpMethod() == null) {
			if (getRequestParams() != null) {
				setHttpMethod(HttpMethod.POST);
			} else {
				setHttpMethod(HttpMethod.GET);
			}
		}
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	private List<HttpPair> requestHeaders;

	public void addHeader(String name, String value) {
		if (name != null && value != null) {
			if (requestHeaders == null) {
				requestHeaders = new ArrayList<HttpPair>();
			}

			requestHeaders.add(new HttpPair(name, value));
		}
	}

	public List<HttpPair> getRequestHeaders() {
		return requestHeaders;
	}

	private int responseCode;

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

	private List<HttpPair> responseHeaders;

	public void addResponseHeaders(String name, String value) {
		if (name != null && value != null) {
			if (responseHeaders == null) {
				responseHeaders = new ArrayList<HttpPair>();
			}

			responseHeaders.add(new HttpPair(name, value));
		}
	}

	public List<HttpPair> getResponseHeaders() {
		return responseHeaders;
	}

	private Object responseData;

	public void setResponseData(Object responseData) {
		this.responseData = responseData;
	}

	public Object getResponseData() {
		return responseData;
	}

	private HttpResponseHandler<?> responseHandler;

	public void setResponseHandler(HttpResponseHandler<?> responseHandler) {
		this.responseHandler = responseHandler;
	}

	public HttpResponseHandler<?> getResponseHandler() {
		return responseHandler;
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof test already fails for null; equality then depends only on the session
		// ids.
		if (o == null || !(o instanceof HttpSession)) {
			return false;
		}

		HttpSession httpSession = (HttpSession) o;
		if (getSessionId().equals(httpSession.getSessionId())) {
			return true;
		}

		return false;
	}

	// http请求的方法
	public static enum HttpMethod {
		/**
		 * HttpConnect opens connections only for GET and POST; the other constants are marked
		 * deprecated.
		 */
		GET, POST,
		@Deprecated
		HEAD,
		@Deprecated
		OPTIONS,
		@Deprecated
		PUT,
		@Deprecated
		DELETE,
		@Deprecated
		TARCE
	}

}
