package com.twitter.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priroto.adaptxt.lipi.util.AccountType;

import java.util.Date;
import java.util.List;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The app's Twitter client: the OAuth login, the user's own tweets and sent direct messages, and
 * posting a tweet. The REST and OAuth addresses are under the setting lipi.twitter.api.url, the
 * app's consumer key and secret are lipi.twitter.consumer.key and lipi.twitter.consumer.secret;
 * the access token is kept in preferences.
 */
public class KPTTwitter {

	private static final String TAG = "KPTTwitter";
	private static final String PREFS = "kpt_twitter";
	private static final String CALLBACK_URL = "kpt-twitter://callback";
	private static final int PAGE_SIZE = 200;

	/** The authorisation page of a login; null when none is showing. */
	public Dialog mTwitterDialog;
	/** True while a login is pending. */
	public boolean sentForLogin;

	private final Context mContext;
	private final TwitterSessionEvents.TwitterAuthListener mAuthListener;
	private final TwitterSessionEvents.TwitterLogoutListener mLogoutListener;
	private final SharedPreferences mPrefs;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Twitter mTwitter;
	private final String mApiUrl;
	private String mPostString;

	public KPTTwitter(Context context, TwitterSessionEvents.TwitterAuthListener authListener,
			TwitterSessionEvents.TwitterLogoutListener logoutListener) {
		mContext = context;
		mAuthListener = authListener;
		mLogoutListener = logoutListener;
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mApiUrl = System.getProperty("lipi.twitter.api.url", "https://api.twitter.com/");
		ConfigurationBuilder builder = new ConfigurationBuilder()
				.setUseSSL(mApiUrl.startsWith("https:"))
				.setRestBaseURL(mApiUrl + "1.1/")
				.setOAuthRequestTokenURL(mApiUrl + "oauth/request_token")
				.setOAuthAccessTokenURL(mApiUrl + "oauth/access_token")
				.setOAuthConsumerKey(System.getProperty("lipi.twitter.consumer.key"))
				.setOAuthConsumerSecret(System.getProperty("lipi.twitter.consumer.secret"));
		if (hasAccessToken()) {
			builder.setOAuthAccessToken(mPrefs.getString("access_token", null))
					.setOAuthAccessTokenSecret(mPrefs.getString("access_token_secret", null));
		}
		mTwitter = new TwitterFactory(builder.build()).getInstance();
	}

	/**
	 * Starts the OAuth login: a request token from the server, then its authorisation page in
	 * mTwitterDialog; the page's redirect to the callback brings the verifier that buys the
	 * access token. With learnAfterLogin, Twitter learning starts once the login succeeds.
	 */
	public void TwitterLogin(final boolean learnAfterLogin) {
		sentForLogin = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final RequestToken requestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							showAuthorisation(requestToken, learnAfterLogin);
						}
					});
				} catch (Exception e) {
					loginFailed(e);
				}
			}
		}).start();
	}

	private void showAuthorisation(final RequestToken requestToken, final boolean learnAfterLogin) {
		WebView webView = new WebView(mContext);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				mTwitterDialog.dismiss();
				mTwitterDialog = null;
				new Thread(new Runnable() {
					@Override
					public void run() {
						finishLogin(requestToken, verifier, learnAfterLogin);
					}
				}).start();
				return true;
			}
		});
		// RequestToken.getAuthorizationURL would take twitter4j's global configuration, not ours.
		webView.loadUrl(mApiUrl + "oauth/authorize?oauth_token=" + Uri.encode(requestToken.getToken()));
		mTwitterDialog = new Dialog(mContext);
		mTwitterDialog.setContentView(webView);
		mTwitterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				sentForLogin = false;
			}
		});
		mTwitterDialog.show();
	}

	private void finishLogin(RequestToken requestToken, String verifier, boolean learnAfterLogin) {
		try {
			AccessToken accessToken = mTwitter.getOAuthAccessToken(requestToken, verifier);
			mPrefs.edit().putString("access_token", accessToken.getToken())
					.putString("access_token_secret", accessToken.getTokenSecret())
					.putString("screen_name", accessToken.getScreenName()).commit();
			sentForLogin = false;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mAuthListener != null) {
						mAuthListener.onAuthSucceed();
					}
				}
			});
		} catch (Exception e) {
			loginFailed(e);
			return;
		}
		postWaiting();
		if (learnAfterLogin) {
			mContext.startService(new Intent("eACTION_LEARN").setClassName(mContext,
					"com.priroto.adaptxt.lipi.settings.KPTATXLearnManagerService")
					.putExtra("eACTION_LEARN", AccountType.eTWITTER.learnId));
		}
	}

	private void postWaiting() {
		if (mPostString != null) {
			try {
				updateStatus(mPostString);
			} catch (TwitterException e) {
				Log.e(TAG, "The tweet was not posted", e);
			}
			mPostString = null;
		}
	}

	private void loginFailed(final Exception e) {
		Log.e(TAG, "Twitter login failed", e);
		sentForLogin = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mAuthListener != null) {
					mAuthListener.onAuthFail(e.getMessage());
				}
			}
		});
	}

	public boolean hasAccessToken() {
		return mPrefs.getString("access_token", null) != null;
	}

	/** The logged-in user's screen name, or null. */
	public String getUserName() {
		return mPrefs.getString("screen_name", null);
	}

	/** Logs out: the access token is forgotten. */
	public void resetAccessToken() {
		if (mLogoutListener != null) {
			mLogoutListener.onLogoutBegin();
		}
		mPrefs.edit().clear().commit();
		// The next login starts from no token.
		mTwitter.setOAuthAccessToken(null);
		if (mLogoutListener != null) {
			mLogoutListener.onLogoutFinish();
		}
	}

	/** Closes a showing authorisation page: its login is given up. */
	public void dismisDialog() {
		if (mTwitterDialog != null && mTwitterDialog.isShowing()) {
			mTwitterDialog.dismiss();
			sentForLogin = false;
		}
		mTwitterDialog = null;
	}

	/** A tweet to post: at once when logged in, else once the pending login succeeds. */
	public void setpostString(String postString) {
		mPostString = postString;
		if (hasAccessToken()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					postWaiting();
				}
			}).start();
		}
	}

	public void updateStatus(String status) throws TwitterException {
		mTwitter.updateStatus(status);
	}

	/** The user's tweets newer than since (the latest page of the timeline). */
	public List<Status> statusFirstTimeFetch(Date since) throws TwitterException {
		ResponseList<Status> statuses = mTwitter.getUserTimeline(new Paging(1, PAGE_SIZE));
		for (int i = statuses.size() - 1; i >= 0; i--) {
			if (!statuses.get(i).getCreatedAt().after(since)) {
				statuses.remove(i);
			}
		}
		return statuses;
	}

	public List<Status> statusNthTimeFetch(Date since) throws TwitterException {
		return statusFirstTimeFetch(since);
	}

	/** The direct messages the user sent (the latest page). */
	public ResponseList<DirectMessage> msgFirstTimeFetch() throws TwitterException {
		return mTwitter.getSentDirectMessages(new Paging(1, PAGE_SIZE));
	}

	/** The direct messages the user sent after since. */
	public ResponseList<DirectMessage> msgNthTimeFetch(Date since) throws TwitterException {
		ResponseList<DirectMessage> messages = msgFirstTimeFetch();
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (!messages.get(i).getCreatedAt().after(since)) {
				messages.remove(i);
			}
		}
		return messages;
	}
}
