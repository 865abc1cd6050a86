/*
 * Holds one wager result read from a JSON object: name, type, amount bet, payoff, winning numbers
 * and a rights count. It has no table or ContentValues mapping and moves around only as a
 * serializable object.
 */
package com.selvilio.racingyearbook2013.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Wager implements Serializable {
	private static final long serialVersionUID = -751210614651014999L;

	private String name;
	private int numberOfRights;
	private double payoffAmount;
	private String type;
	private double wagerAmount;
	private String winningNumbers;

	public Wager() {
	}

	/**
	 * Every key is required: a missing key, or a value unreadable as the requested int or double,
	 * throws JSONException and no Wager is produced. Strings are kept untrimmed.
	 */
	public Wager(JSONObject wager) throws JSONException {
		name = wager.getString("name");
		numberOfRights = wager.getInt("numberOfRights");
		payoffAmount = wager.getDouble("payoffAmount");
		type = wager.getString("type");
		wagerAmount = wager.getDouble("wagerAmount");
		winningNumbers = wager.getString("winningNumbers");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumberOfRights() {
		return numberOfRights;
	}

	public void setNumberOfRights(int numberOfRights) {
		this.numberOfRights = numberOfRights;
	}

	public double getPayoffAmount() {
		return payoffAmount;
	}

	public void setPayoffAmount(double payoffAmount) {
		this.payoffAmount = payoffAmount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getWagerAmount() {
		return wagerAmount;
	}

	public void setWagerAmount(double wagerAmount) {
		this.wagerAmount = wagerAmount;
	}

	public String getWinningNumbers() {
		return winningNumbers;
	}

	public void setWinningNumbers(String winningNumbers) {
		this.winningNumbers = winningNumbers;
	}
}
