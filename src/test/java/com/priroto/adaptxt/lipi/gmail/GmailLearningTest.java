/*
 * Runs the Gmail learning flow against a local GreenMail IMAP server. setUp creates a user whose
 * password is the OAuth token and a sent folder holding one message from before the cut-off date
 * and one from after it, and it publishes the server's address through system properties. The test
 * walks the account choice and two token requests through Robolectric's AccountManager. It then
 * reads the sent mail with the saved user and token and expects only the newer body.
 */
package com.priroto.adaptxt.lipi.gmail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import jakarta.mail.Flags;

@RunWith(RobolectricTestRunner.class)
public class GmailLearningTest {

	private static final String USER = "me@example.com";
	private static final String TOKEN = "token-1";

	private GreenMail mGreenMail;

	@Before
	public void setUp() throws Exception {
		// A dynamic port keeps parallel or repeated runs from clashing over a fixed IMAP port.
		mGreenMail = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
		mGreenMail.start();
		// GreenMail takes an XOAUTH2 token as the user's password.
		GreenMailUser user = mGreenMail.setUser(USER, USER, TOKEN);
		// Both messages go into the folder under the name Gmail gives its sent mail.
		MailFolder sent = mGreenMail.getManagers().getImapHostManager().createMailbox(user, "[Gmail]/Sent Mail");
		// The June message falls after the 2013-05-01 cut-off used below and the April one falls
		// before it, so only new words should come back.
		sent.appendMessage(mail("Mon, 3 Jun 2013 10:00:00 +0000", "new words"), new Flags(), new Date());
		sent.appendMessage(mail("Mon, 1 Apr 2013 10:00:00 +0000", "old words"), new Flags(), new Date());
		// The call below still names imap.gmail.com on port 993 with SSL, so the test passes only
		// if these properties redirect it to the local server without SSL.
		System.setProperty("lipi.gmail.imap.host", "127.0.0.1");
		System.setProperty("lipi.gmail.imap.port", String.valueOf(mGreenMail.getImap().getPort()));
		System.setProperty("lipi.gmail.imap.ssl", "false");
	}

	@After
	public void tearDown() {
		mGreenMail.stop();
		// The properties are cleared so that later tests in the same JVM do not inherit the local
		// server's address.
		System.clearProperty("lipi.gmail.imap.host");
		System.clearProperty("lipi.gmail.imap.port");
		System.clearProperty("lipi.gmail.imap.ssl");
	}

	@Test
	public void sentMailSinceADateIsReadWithTheAccountsToken() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AccountManager accountManager = AccountManager.get(activity);
		Account account = new Account(USER, "com.google");
		shadowOf(accountManager).addAccount(account);
		// The authenticator must be registered for the account type, or token requests have
		// nothing to go through.
		shadowOf(accountManager).addAuthenticator("com.google");
		GmailLearning gmail = new GmailLearning(activity);

		gmail.chooseAccount();
		assertEquals(1601, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		// Stores the chosen name as the account picker's result would.
		gmail.saveAccountName(USER);
		// No token yet: the user is asked to consent.
		gmail.requestToken();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1993, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		// The token is added for the same scope the next request asks for, so that request
		// succeeds without consent.
		accountManager.setAuthToken(account, "oauth2:https://mail.google.com/", TOKEN);
		gmail.requestToken();
		shadowOf(Looper.getMainLooper()).idle();

		AuthPreferences auth = new AuthPreferences(activity);
		// Messages dated before this day are expected to be skipped.
		Date since = new SimpleDateFormat("yyyy-MM-dd").parse("2013-05-01");
		StringBuffer text = GmailLearning.connectToImap("imap.gmail.com", 993, auth.getUser(), auth.getToken(), true, since);
		// Trimming drops the line break that ends the message body.
		assertEquals("new words", text.toString().trim());
	}

	private static jakarta.mail.internet.MimeMessage mail(String date, String body) {
		return GreenMailUtil.newMimeMessage("From: " + USER + "\r\nTo: friend@example.com\r\nSubject: hi\r\nDate: "
				+ date + "\r\nContent-Type: text/plain\r\n\r\n" + body + "\r\n");
	}
}
