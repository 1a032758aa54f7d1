package com.priroto.adaptxt.lipi.util;

import java.util.Arrays;
import java.util.List;

/**
 * Constants shared by the setup screens, the package listener and the learning screens.
 */
public class KPTConstants {

	/** Preference key: true once the setup wizard has been completed. */
	public static final String PREFERENCE_SETUP_COMPLETED = "setup_completed";

	/** Id of the notification that announces a new language add-on. */
	public static final int SIMPLE_NOTFICATION_ID = 1;

	/** Facebook permissions to read what the learning service fetches. */
	public static final List<String> FB_READ_PERMISSIONS = Arrays.asList("user_status", "read_stream",
			"user_friends", "read_mailbox", "user_notes", "user_events", "user_likes");

	/** Facebook permission to post to the user's feed. */
	public static final List<String> FB_PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
}
