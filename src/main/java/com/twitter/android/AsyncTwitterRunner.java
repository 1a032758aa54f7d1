package com.twitter.android;

/**
 * The learning service's runner for one Twitter client; the service keeps one beside each client.
 */
public class AsyncTwitterRunner {

	private final KPTTwitter mTwitter;

	public AsyncTwitterRunner(KPTTwitter twitter) {
		mTwitter = twitter;
	}
}
