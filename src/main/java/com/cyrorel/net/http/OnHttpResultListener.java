/*
 * Receives the HttpResult of one request.
 */
package com.cyrorel.net.http;

public interface OnHttpResultListener {

	void onHttpResult(HttpResult httpResult);
}
