/*
 * Builds service URLs from a request type code by joining a host, a path prefix and an endpoint
 * name. buildUrl covers the push endpoints and hands codes 7, 10 and 11 to buildAppUrl, which uses
 * the web host and the api prefix; unlisted codes give null. When BrisatoConfig has testServer
 * set, both methods first overwrite the static host fields. Because those fields are static, the
 * swap lasts for every later call in the process.
 */
package com.brisato.lib.utils;

public final class UrlBuilder {
	private static String mainHost;
	private static String pushHost;
	private static String testHost;
	private static String productName;
	private static String webHost;
	private static String ipHost;//IP地址
	private static String apiPrefix;

	static {
		mainHost = "http://www.alpha-portal.example:8080/";
		pushHost = "http://push.alpha-portal.example:8080/";
		testHost = "http://test.beta-portal.example:8080/";
		productName = "PushCenter";
		webHost = "http://www.beta-portal.example:8080/";
		ipHost="http://203.0.113.10:80/";
		apiPrefix = "Portal/";
	}
	public static String buildAppUrl(int type) {
		// In test mode the IP host is replaced by the configured testHost when one is given and is
		// then used as webHost; with no testHost, the built-in IP host is used.
		if(BrisatoConfig.getInstance().testServer) {
			if (BrisatoConfig.getInstance().testHost != null) {
				ipHost = BrisatoConfig.getInstance().testHost;
			}
			webHost =  ipHost;
		}
		String ret = null;
		switch(type) {
			case 7 : {
				ret = new StringBuilder().append(webHost).append(apiPrefix).append("game/TouchSimulateCheckAction").toString();
				break;
			}
			case 10 : {
				ret = new StringBuilder().append(webHost).append(apiPrefix).append("app/loadControllerKeyMap").toString();
				break;
			}
			case 11 : {
				ret = new StringBuilder().append(webHost).append(apiPrefix).append("app/CheckControllerKeyMapUpdateTimeAction").toString();
				break;
			}
		}
		return ret;
	}
	
	/**
	 * This is an instance method, but it reads and writes only the static fields. For example,
	 * type 1 gives pushHost followed by PushCenter/getpushmessage.
	 */
	public String buildUrl(int type) {
		if(BrisatoConfig.getInstance().testServer) {
			if (BrisatoConfig.getInstance().testHost != null) {
				testHost = BrisatoConfig.getInstance().testHost;
			}
			mainHost = testHost;
			pushHost = testHost;
		}

		String ret = null;
		switch(type) {
			case 0: {
				ret = new StringBuilder().append(mainHost).append(productName).append("/checkpushmessage").toString();
				break;
			}
				
			case 8: {
				ret = new StringBuilder().append(pushHost).append(productName).append("/checkIsOpen").toString();
				break;
			}
				
			case 1: {
				ret = new StringBuilder().append(pushHost).append(productName).append("/getpushmessage").toString();
				break;
			}
				
			case 2: {
				ret = new StringBuilder().append(pushHost).append(productName).append("/getpushimg").toString();
				break;
			}
				
			case 3: {
				ret = "";
				break;
			}
				
			case 4: {
				ret = new StringBuilder().append(pushHost).append(productName).append("/getpushbigimg").toString();
				break;
			}
				
			case 9: {
				ret = new StringBuilder().append(pushHost).append(productName).append("/findPlatformApkURL").toString();
				break;
			}
				
			case 5: {
				ret = new StringBuilder().append(pushHost).append(productName).append("/getCountId").toString();
				break;
			}
				
			case 6 : {
				ret = new StringBuilder().append(pushHost).append(productName).append("/addOperationRecord").toString();
				break;
			}

			case 7:
			case 10:
			case 11: {
				ret = buildAppUrl(type);
				break;
			}
		}

		return ret;
	}
}
