package com.priroto.adaptxt.lipi.util;

/**
 * The keys of the Graph answers that the learning service walks: the profile's fields, and the
 * list and paging of each list the user has.
 */
public class KPTFacebookStrings {

	public static final String[] USER_DATA = { "name", "first_name", "middle_name", "last_name", "email" };

	public static final String[] POSTS = { "data", "paging" };

	public static final String[] STASTUSES = { "data", "paging" };

	public static final String[] FRIENDS = { "data", "paging" };

	public static final String[] MESSAGES_OUTBOX = { "data", "paging" };

	public static final String[] NOTES = { "data", "paging" };

	public static final String[] EVENTS = { "data", "paging" };

	public static final String[] LIKES = { "data", "paging" };
}
