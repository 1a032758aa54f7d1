package com.priroto.adaptxt.lipi.util;

/**
 * Constants shared by the setup screens and the package listener.
 */
public class KPTConstants {

	/** Preference key: true once the setup wizard has been completed. */
	public static final String PREFERENCE_SETUP_COMPLETED = "setup_completed";

	/** Id of the notification that announces a new language add-on. */
	public static final int SIMPLE_NOTFICATION_ID = 1;
}
