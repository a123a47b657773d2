/*
 * Decodes the response body bytes as a UTF-8 string.
 */
package com.cyrorel.net.http;

public class HttpResponseHandlerString implements HttpResponseHandler<String> {

	@Override
	public String handleResponse(byte[] bytes) throws Exception {
		return new String(bytes, "UTF-8");
	}
}
