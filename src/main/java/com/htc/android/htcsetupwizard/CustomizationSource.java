/*
 * Gives step checks the current customization id and its CustomizationReader.
 */
package com.htc.android.htcsetupwizard;

public interface CustomizationSource {

	public int getCustomizationId();
	public CustomizationReader getCustomizationReader();
}
