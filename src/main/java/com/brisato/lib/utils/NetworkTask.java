/*
 * Runs one blocking HTTP POST per call of run, sending the string parameters gathered by putParam
 * to url as a UTF-8 form body. run reports to the CallbackRegistrable listener twice: once with
 * state 11 before the request, and once with 0 for success or -1 for failure. Afterwards the
 * caller can read the response body and the status. stop detaches the listener and marks the task,
 * so a pending run does nothing and a run in progress sends no final callback. Tasks can be
 * duplicated with the copy constructor, or carried in a Bundle through getBundle and the Bundle
 * constructor.
 */
package com.brisato.lib.utils;

import android.os.Bundle;
import android.os.SystemClock;

import com.brisato.lib.controller.GlobalLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NetworkTask implements Runnable {

	/**
	 * Caller data of any kind. The copy constructor carries it, but getBundle does not.
	 */
	public Object	attach;

	public String url;

	/**
	 * Copied, put into Bundles and shown by toString, but not used by the request.
	 */
	private String jsonStr;
	/**
	 * Holds 200, 404 or 500 from the server, 900 to 903 for the caught I/O failures, or -1 when
	 * nothing was sent or another error occurred.
	 */
	private int webStatus = -1;
	public int taskId = -1;
	public boolean isRun = false;
	public String webContent;

	/**
	 * Starts at 10, becomes 11 when run begins, then ends as 0 on success or -1 on any failure.
	 */
	public int state = ERR_INVALID_SOCKET;
	public String token = null;
	public String verify = null;
	public boolean isContinQueue = false;
	public boolean isReqStop = false;
	/**
	 * Form parameters, each a string key mapped to a string value.
	 */
	private Map jsonKey = new HashMap();

	protected CallbackRegistrable listener;

	public NetworkTask(int taskId) {
		this.taskId = taskId;
	}

	public NetworkTask(int taskId, String url) {
		this.taskId = taskId;
		this.url = url;
	}

	/**
	 * Copies the request data and flags but not verify or the listener, so the copy needs
	 * setListener before it can report anything. The parameters go into a new Hashtable, so
	 * changing one task's parameters doesn't affect the other.
	 */
	public NetworkTask(NetworkTask baseTask) {
		this.taskId = baseTask.taskId;
		this.url = baseTask.url;
		this.jsonStr = baseTask.jsonStr;
		if (baseTask.jsonKey != null) {
			this.jsonKey = new Hashtable();
			if (baseTask.jsonKey != null && baseTask.jsonKey.size() > 0) {
				this.jsonKey.putAll(baseTask.jsonKey);
			}
		}
		this.state = baseTask.state;
		this.isRun = baseTask.isRun;
		this.webContent = baseTask.webContent;
		this.webStatus = baseTask.webStatus;
		this.attach = baseTask.attach;
		this.token = baseTask.token;
		this.isContinQueue = baseTask.isContinQueue;
		this.isReqStop = baseTask.isReqStop;
	}

	/**
	 * Restores what getBundle stores. attach and the listener are not in the Bundle. A missing
	 * task_id or web_status defaults to -1, and a missing state to 0.
	 */
	public NetworkTask(Bundle bundle) {
		this.url = bundle.getString("url");
		this.jsonStr = bundle.getString("json_str");
		this.webContent = bundle.getString("web_content");
		this.token = bundle.getString("token");
		this.state = bundle.getInt("state");
		this.verify = bundle.getString("verify");
		this.taskId = bundle.getInt("task_id", -1);
		this.webStatus = bundle.getInt("web_status", -1);
		this.isRun = bundle.getBoolean("is_run");
		this.isContinQueue = bundle.getBoolean("is_contin_queue");
		this.isReqStop = bundle.getBoolean("is_req_stop");
		if (bundle.getSerializable("json_key") != null) {
			this.jsonKey.putAll((Map) bundle.getSerializable("json_key"));
		}
	}

	public final String getParam(String key) {
		if (jsonKey == null) {
			return null;
		}
		return (String) jsonKey.get(key);
	}

	public void setListener(CallbackRegistrable listener) {
		this.listener = listener;
	}

	/**
	 * A null value is stored as "" so the field is still sent and a Hashtable map doesn't throw on
	 * it.
	 */
	public final void putParam(String key, String value) {
		if (jsonKey == null) {
			jsonKey = new Hashtable();
		}
		if (value == null) {
			value = "";
		}
		jsonKey.put(key, value);
	}

	/**
	 * Clearing listener stops any further callback. isReqStop makes run return at once if it
	 * hasn't started yet. isRun false makes executeHttpPost refuse to send and keeps
	 * notifyListener silent.
	 */
	public void stop() {
		GlobalLog.e("Network Task REQ STOP");
		listener = null;
		this.isRun = false;
		this.isReqStop = true;
	}

	/**
	 * Reads listener once into a local, so a concurrent stop can't null it between the check and
	 * the call. Nothing is sent unless isRun is true.
	 */
	protected void notifyListener() {
		GlobalLog.e("send message: " + taskId + " state: " + state);
		CallbackRegistrable l = listener;
		if (this.isRun && l != null) {
			l.onStateChanged(state, this);
		}
	}

	public final String getWebContent() {
		return webContent;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NetworkTask other = (NetworkTask) obj;
		if (taskId != other.taskId)
			return false;
		if (token == null) {
			if (other.token != null)
				return false;
		} else if (!token.equals(other.token))
			return false;
		return true;
	}

	/**
	 * jsonKey is copied into a new HashMap because putSerializable needs a Serializable value.
	 */
	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("json_str", jsonStr);
		bundle.putString("web_content", webContent);
		bundle.putString("token", token);
		bundle.putInt("state", state);
		bundle.putString("verify", verify);
		bundle.putInt("task_id", taskId);
		bundle.putInt("web_status", webStatus);
		bundle.putBoolean("is_run", isRun);
		bundle.putBoolean("is_contin_queue", isContinQueue);
		bundle.putBoolean("is_req_stop", isReqStop);
		bundle.putSerializable("json_key", new HashMap(jsonKey));
		return bundle;
	}

	public final int getResCode() {
		return state;
	}

	/**
	 * Uses the same fields as equals, so equal tasks hash alike. For example, taskId 5 with no
	 * token gives 31 * (31 + 5) = 1116.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + taskId;
		result = prime * result + ((token == null) ? 0 : token.hashCode());
		return result;
	}

	/**
	 * True from the start of run until stop is called.
	 */
	public final boolean isRunning() {
		return isRun && !isReqStop;
	}

	/**
	 * Returns true and state 0 only when the server answered 200. Every other outcome sets state
	 * -1 and clears webContent, so callers see a body only on success.
	 */
	private boolean executeHttpPost() {
		if (url == null || jsonKey == null || !isRun) {
			webStatus = -1;
			state = -1;
			return false;
		}
		state = -1;
		webContent = null;

		GlobalLog.e("URL: " + url);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		List params = new ArrayList();
		String value;
		for (String key : (Set<String>) jsonKey.keySet()) {
			value = (String) jsonKey.get(key);
			params.add(new BasicNameValuePair(key, value));
			GlobalLog.e(key + "|" + value);
		}
		GlobalLog.e("jsonKey : " + jsonKey.toString());

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 发送请求
		try {
			// Both the socket read timeout and the connect timeout are 10 seconds. When either
			// expires, the request ends in one of the exception codes below.
			httpclient.getParams().setIntParameter("http.socket.timeout", 10 * 1000);
			httpclient.getParams().setIntParameter("http.connection.timeout",
					10 * 1000);
			HttpResponse httpResponse = httpclient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				webContent = EntityUtils.toString(entity);
				if (webContent != null) {
					GlobalLog.e("res content: " + webContent);
				}
			}
			if (statusCode == 200) {
				webStatus = 200;
			} else if (statusCode == 404) {
				webStatus = 404;
			} else if (statusCode == 500) {
				webStatus = 500;
			}
		} catch (ClientProtocolException e) {
			// The catches run from most specific to least. ConnectTimeoutException is an
			// InterruptedIOException, and both it and ClientProtocolException are IOExceptions, so
			// reordering them would hide the specific codes.
			webStatus = 900;
		} catch (ConnectTimeoutException e) {
			webStatus = 901;
		} catch (InterruptedIOException e) {
			webStatus = 902;
		} catch (IOException e) {
			webStatus = 903;
		} catch (Exception e) {
			webStatus = -1;
		}
		// A new client is created for every request, so its connection manager is shut down each
		// time.
		httpclient.getConnectionManager().shutdown();
		GlobalLog.e("server connect error" + webStatus);
		if (webStatus != 200) {
			if (webContent != null) {
				GlobalLog.e("Network Error: " + webContent);
			}
			webContent = null;
			state = -1;
			return false;
		}
		state = 0;
		return true;
	}

	@Override
	public void run() {
		// A stopped task returns without any callback.
		if (isReqStop) {
			GlobalLog.w("HAS REQ STOP");
			return;
		} else if (this.url == null) {
			// isRun has not been set yet at this point, so the listener hears this -1 only if
			// isRun was already true, as in a copy of a running task.
			state = -1;
			notifyListener();
			return;
		}
		// Must be set before notifyListener and executeHttpPost, because both do nothing while
		// isRun is false.
		isRun = true;
		// 初始化状态
		state = ERR_READY_CONNECT;

		notifyListener();

		if (jsonKey == null) {
			jsonKey = new HashMap();
		}

		long t = SystemClock.uptimeMillis();
		executeHttpPost();
		t = SystemClock.uptimeMillis() - t;
		GlobalLog.d("EXE TIME: " + t + " STATUS: " + webStatus);
		GlobalLog.i("WEB RES: " + webContent);

		// The final state is reported even on failure, unless stop ran during the request.
		notifyListener();
	}

	@Override
	public String toString() {
		return "NetworkTask [mWebStatus=" + webStatus + ", taskId=" + taskId
				+ ", isRun=" + isRun + " url=" + url + ", verify=" + verify
				+ ", jsonStr=" + jsonStr + ", attach=" + attach
				+ ", webContent=" + webContent + ", state=" + state
				+ ", token=" + token + ", jsonKey=" + jsonKey + "]";
	}

    /**
     * State sent to the listener when the request is about to start.
     */
    private static final int ERR_READY_CONNECT = 11;
    /**
     * Initial state of a task that hasn't run yet.
     */
    private static final int ERR_INVALID_SOCKET = 10;

}
