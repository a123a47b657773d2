/*
 * Concrete reply that parses its body at construction; the other reply classes extend it to add
 * their own fields.
 */
package com.cyrorel.session.response;

public class BaseJsonResponse extends AbstractBaseResponse {

	public BaseJsonResponse(String json) {
		setResponseJson(json);
	}
}
