package com.cyrorel.net.http;

/** 把响应体转换为 HttpSession 的 responseData */
public interface HttpResponseHandler<T> {

	T handleResponse(byte[] bytes) throws Exception;
}
