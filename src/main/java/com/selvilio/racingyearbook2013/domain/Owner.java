package com.selvilio.racingyearbook2013.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owner of a starter; carried only in the parsed race, it has no table.
 */
public class Owner implements Serializable {

	private static final long serialVersionUID = 2917746382057109841L;

	private String firstName;
	private String lastName;
	private String middleName;

	public Owner() {
	}

	/**
	 * Names are trimmed as for Jockey and Trainer. Every key is required.
	 */
	public Owner(JSONObject json) throws JSONException {
		firstName = json.getString("firstName").trim();
		lastName = json.getString("lastName").trim();
		middleName = json.getString("middleName").trim();
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMiddleName() {
		return middleName;
	}
}
