/*
 * Row data for the settings list: a label resource id, a value text, and flags for the right arrow
 * and for whether the row is enabled.
 */
package com.draratro.seconddisplay.functions.settings;

public class SettingsItem {
	int stringId;
	String value;
	boolean showRightArrow = true;
	boolean isEnabled = true;
}
