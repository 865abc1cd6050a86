package com.selvilio.racingyearbook2013.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Replay details of a race. A race without video gives a null JSON object, which leaves both
 * fields null.
 */
public class Video implements Serializable {

	private static final long serialVersionUID = -4417180331209576316L;

	private String provider;
	private String providerName;

	public Video() {
	}

	public Video(JSONObject json) {
		if (json != null) {
			provider = json.optString("provider", null);
			providerName = json.optString("providerName", null);
		}
	}

	public String getProvider() {
		return provider;
	}

	public String getProviderName() {
		return providerName;
	}
}
