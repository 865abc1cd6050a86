/*
 * Declares a single no-argument callback, appLoadedFirstTime, for implementers to run when
 * notified.
 */
package com.selvilio.racingyearbook2013.interfaces;

public interface OnAppLoadedFirstTimeInterface {
	void appLoadedFirstTime();
}
