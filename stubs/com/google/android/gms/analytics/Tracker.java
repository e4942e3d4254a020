/*
 * Stand-in for Google Analytics' Tracker: play-services-analytics-impl is not served. It keeps the
 * screen name and every hit it is sent, on the device; nothing is reported anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private String screenName;
	private final List<Map<String, String>> hits = new ArrayList<>();

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>(params);
		hit.put("&cd", screenName);
		hits.add(hit);
	}
}
