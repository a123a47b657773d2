/*
 * An immutable name and value pair. Both fields are set once in the constructor.
 */
package com.cyrorel.net.http;

/** 请求参数或头部的一个键值对 */
public class HttpPair {

	private final String name;
	private final String value;

	public HttpPair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
