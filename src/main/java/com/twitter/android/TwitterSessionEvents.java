package com.twitter.android;

/**
 * What KPTTwitter tells its listeners of logins and logouts.
 */
public class TwitterSessionEvents {

	public interface TwitterAuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface TwitterLogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}
}
