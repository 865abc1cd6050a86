/*
 * Holds one horse withdrawn from a race and the stated reason, built from JSON where both keys are
 * required. The nested horse keeps only the name, reference number and registry that Horse's JSON
 * constructor reads.
 */
package com.selvilio.racingyearbook2013.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Scratch implements Serializable {

	private static final long serialVersionUID = 5473961034758316040L;

	private Horse horse;
	private String scratchReason;

	public Scratch() {
	}

	public Scratch(JSONObject json) throws JSONException {
		horse = new Horse(json.getJSONObject("horse"));
		scratchReason = json.getString("scratchReason");
	}

	public Horse getHorse() {
		return horse;
	}

	public void setHorse(Horse horse) {
		this.horse = horse;
	}

	public String getScratchReason() {
		return scratchReason;
	}

	public void setScratchReason(String scratchReason) {
		this.scratchReason = scratchReason;
	}

}
