/*
 * Holds the hostAbroad, web and log host strings.
 */
package com.cyrorel.data;

public class HostParams {

	public String hostAbroad;
	public String hostAbroadWeb;
	public String hostAbroadLog;

}
