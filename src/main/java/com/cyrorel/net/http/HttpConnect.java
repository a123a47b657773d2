/*
 * Runs each request on a new background thread with HttpURLConnection and posts the HttpResult
 * back to the main thread. Parameters are form-encoded and go in the query string for GET or in
 * the body for POST. The response code, headers and handler-decoded body are written into the
 * HttpSession itself. The cancel flag is checked at several points between steps, and exceptions
 * are mapped to HttpError kinds.
 */
package com.cyrorel.net.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

public class HttpConnect {

	private final static String TAG = "@CyroRel.Http";

	private HttpSession httpSession;

	protected OnHttpResultListener onHttpResultListener;

	public void setOnHttpResultListener(OnHttpResultListener onHttpResultListener) {
		this.onHttpResultListener = onHttpResultListener;
	}

	/**
	 * Null means the 15000 ms default, used for both the connect and read timeouts.
	 */
	private Integer timeoutMillis;

	public void setTimeout(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * cancel only sets this flag. The worker thread checks it between steps, so a send or read
	 * already in progress runs on until the next check.
	 */
	private boolean isCancel;

	public void cancel() {
		this.isCancel = true;
	}

	public boolean isCancelled() {
		return isCancel;
	}

	/**
	 * A null session is ignored: no thread starts and no result is reported.
	 */
	public void request(HttpSession httpSession) {
		if (httpSession != null) {
			this.httpSession = httpSession;

			requestThread();
		}
	}

	private void requestThread() {
		new Thread() {
			@Override
			public void run() {
				try {

					String addressUrl = httpSession.getAddress();

					// Joins name=value pairs with "&", URL-encoding only the values as UTF-8. For
					// example, a="x y" and b="1" give a=x+y&b=1. Names are appended as they are.
					StringBuilder requestParamsBuilder = new StringBuilder();
					if (httpSession.getRequestParams() != null) {
						for (HttpPair httpPair : httpSession.getRequestParams()) {
							if (requestParamsBuilder.length() > 0) {
								requestParamsBuilder.append("&");
							}
							requestParamsBuilder.append(httpPair.getName());
							requestParamsBuilder.append("=");
							requestParamsBuilder.append(URLEncoder.encode(httpPair.getValue(), "utf-8"));
						}
					}

					HttpURLConnection httpUrlConnection = null;

					// Fixes the method if none was set: POST when any parameter exists, otherwise
					// GET.
					httpSession.defaultHttpMethod();
					if (httpSession.getHttpMethod() == HttpSession.HttpMethod.GET) {
						// No "?" is added when there are no parameters.
						if (!TextUtils.isEmpty(requestParamsBuilder)) {
							addressUrl += ("?" + requestParamsBuilder.toString());
						}
						Log.d(TAG, "request:" + addressUrl);
						httpUrlConnection = (HttpURLConnection) new URL(addressUrl).openConnection();
						httpUrlConnection.setRequestMethod("GET");
						httpUrlConnection.setDoOutput(false);
						httpUrlConnection.setDoInput(true);
					} else if (httpSession.getHttpMethod() == HttpSession.HttpMethod.POST) {
						Log.d(TAG, "request:" + addressUrl);
						if (httpSession.getRequestParams() != null) {
							for (HttpPair httpPair : httpSession.getRequestParams()) {
								Log.d(TAG,  "requestParams:"+httpPair.getName());
							}
						}
						httpUrlConnection = (HttpURLConnection) new URL(addressUrl).openConnection();
						httpUrlConnection.setRequestMethod("POST");
						httpUrlConnection.setDoOutput(true);
						httpUrlConnection.setDoInput(true);
					}

					httpUrlConnection.setConnectTimeout(timeoutMillis != null ? timeoutMillis : 15 * 1000);
					httpUrlConnection.setReadTimeout(timeoutMillis != null ? timeoutMillis : 15 * 1000);

					if (httpSession.getRequestHeaders() != null) {
						for (HttpPair httpPair : httpSession.getRequestHeaders()) {
							httpUrlConnection.setRequestProperty(httpPair.getName(), httpPair.getValue());
						}
					}

					httpUrlConnection.setRequestProperty("Connection", "keep-alive");

					if (httpSession.getHttpMethod() == HttpSession.HttpMethod.POST) {
						// The length is taken from the same getBytes call used for writing, so
						// header and body agree in the default charset.
						httpUrlConnection.setRequestProperty("Content-Length", String.valueOf(requestParamsBuilder.toString().getBytes().length));
						OutputStream outputStream = httpUrlConnection.getOutputStream();
						try {
							outputStream.write(requestParamsBuilder.toString().getBytes());
							outputStream.flush();
						} catch (Exception e) {
							Log.e(TAG, "", e);
						} finally {
							// A write failure is only logged; the stream is closed and the code
							// still goes on to read the response.
							outputStream.close();
						}
					}

					if (isCancelled()) {
						Log.d(TAG, "responseError:"+HttpResult.HttpError.CANCEL.toString());
						onResult(new HttpResult(httpSession)
								.setHttpError(HttpResult.HttpError.CANCEL));
						return;
					}

					int responseCode = httpUrlConnection.getResponseCode();
					Log.d(TAG, "responseCode:" + String.valueOf(responseCode));
					httpSession.setResponseCode(responseCode);
					// The code is stored for every status, but only 200 counts as success. Others,
					// e.g. 404, become RESPONSE_ERROR with the code as extra.
					if (responseCode == HttpURLConnection.HTTP_OK) {

						Map<String, List<String>> headerFields = httpUrlConnection.getHeaderFields();
						for (String key : headerFields.keySet()) {
							// List.toString gives "[a, b]"; dropping the first and last characters
							// leaves "a, b". addResponseHeaders drops the null key that
							// HttpURLConnection uses for the status line.
							String value = headerFields.get(key).toString();
							value = value.substring(1, value.length() - 1);
							httpSession.addResponseHeaders(key, value);
						}

						if (isCancelled()) {
							Log.d(TAG, "responseError:"+HttpResult.HttpError.CANCEL.toString());
							onResult(new HttpResult(httpSession)
									.setHttpError(HttpResult.HttpError.CANCEL));
							return;
						}

						InputStream netInputStream = httpUrlConnection.getInputStream();
						ByteArrayOutputStream responseByteArrayOutputStream = new ByteArrayOutputStream();
						try {
							// Reads 1024-byte chunks until -1, so the whole body is held in
							// memory.
							byte[] buffer = new byte[1024];
							for (; ; ) {
								int count = netInputStream.read(buffer);
								if (count == -1) {
									break;
								}
								responseByteArrayOutputStream.write(buffer, 0, count);
							}
							byte[] responseBytes = responseByteArrayOutputStream.toByteArray();

							// A string handler is stored in the session when none was set.
							if (httpSession.getResponseHandler() == null) {
								httpSession.setResponseHandler(new HttpResponseHandlerString());
							}
							Object responseData = httpSession.getResponseHandler().handleResponse(responseBytes);

							httpSession.setResponseData(responseData);
							if (responseData instanceof String) {
								Log.d(TAG, "response:" + responseData);
							}

						} catch (Exception e) {
							Log.e(TAG, "", e);
							// Rethrown after logging so the outer catches classify it; the finally
							// block closes both streams first.
							throw e;
						} finally {
							netInputStream.close();
							responseByteArrayOutputStream.close();
						}

						if (isCancelled()) {
							Log.d(TAG, "responseError:"+HttpResult.HttpError.CANCEL.toString());
							onResult(new HttpResult(httpSession)
									.setHttpError(HttpResult.HttpError.CANCEL));
							return;
						}

						onResult(new HttpResult(httpSession));
					} else {
						onResult(new HttpResult(httpSession)
								.setHttpError(HttpResult.HttpError.RESPONSE_ERROR)
								.setExtra(responseCode));
					}
				} catch (UnknownHostException e) {
					Log.d(TAG, "responseError:"+HttpResult.HttpError.CONNECT_FAILED.toString());
					onResult(new HttpResult(httpSession)
							.setHttpError(HttpResult.HttpError.CONNECT_FAILED));
				} catch (SocketException e) {
					Log.d(TAG, "responseError:"+HttpResult.HttpError.CONNECT_FAILED.toString());
					onResult(new HttpResult(httpSession)
							.setHttpError(HttpResult.HttpError.CONNECT_FAILED));
				} catch (SocketTimeoutException e) {
					// SocketTimeoutException is not a SocketException, so it reaches this branch
					// and reports CONNECT_TIME_OUT.
					Log.d(TAG, "responseError:"+HttpResult.HttpError.CONNECT_TIME_OUT.toString());
					onResult(new HttpResult(httpSession)
							.setHttpError(HttpResult.HttpError.CONNECT_TIME_OUT));
				} catch (Exception e) {
					Log.d(TAG, "responseError:"+HttpResult.HttpError.ERROR.toString());
					Log.w(TAG, e);
					onResult(new HttpResult(httpSession)
							.setHttpError(HttpResult.HttpError.ERROR));
				} catch (OutOfMemoryError e) {
					// OutOfMemoryError is an Error, not an Exception, so the catch above does not
					// take it.
					Log.d(TAG, "responseError:"+HttpResult.HttpError.OUT_OF_MEMORY.toString());
					onResult(new HttpResult(httpSession)
							.setHttpError(HttpResult.HttpError.OUT_OF_MEMORY));
				}
			}
		}.start();
	}

	/**
	 * Posts to the main looper so listeners run on the UI thread. With no listener set, the result
	 * is dropped.
	 */
	private void onResult(final HttpResult httpResult) {
		if (onHttpResultListener != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					onHttpResultListener.onHttpResult(httpResult);
				}
			});
		}
	}

}
