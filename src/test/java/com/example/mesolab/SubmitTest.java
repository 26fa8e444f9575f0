/*
 * Drives the submit button end to end against a GreenMail SMTP server. Each test starts a fresh
 * server and sets the mail.smtp.host and mail.smtp.port system properties that GmailSender reads.
 * filled launches Mesolab, renames the network types and fills the form with a chosen depth and
 * type. A valid submit should deliver exactly one mail, whose recipient follows the type spinner.
 * Refused submits should show the check's error toast, focus the field at fault, and deliver
 * nothing.
 */
package com.example.mesolab;

import static com.example.mesolab.MesolabTest.click;
import static com.example.mesolab.MesolabTest.fill;
import static com.example.mesolab.MesolabTest.launch;
import static com.example.mesolab.MesolabTest.toastText;
import static com.example.mesolab.MesolabTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Submit, with GreenMail on this machine in place of Gmail's SMTP server. */
@RunWith(RobolectricTestRunner.class)
public class SubmitTest {

	private GreenMail server;

	@Before
	public void startMailServer() {
		// Port 0 lets the system pick a free port. Authentication is off because GmailSender
		// always sets mail.smtp.auth and logs in.
		server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		server.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		// The real port is known only after start, which is why the properties are set here.
		System.setProperty("mail.smtp.port", String.valueOf(server.getSmtp().getPort()));
	}

	@After
	public void stopMailServer() {
		server.stop();
	}

	/** The form filled on screen; Robolectric's networks get the type names that a device gives. */
	private static Mesolab filled(int depth, int kind) throws Exception {
		Mesolab a = launch();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			// NetworkInfo has no public setter for its type name, so the hidden field is written
			// by reflection.
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		fill(a);
		((Spinner) a.findViewById(R.id.spinner)).setSelection(depth);
		((Spinner) a.findViewById(R.id.spinnertype)).setSelection(kind);
		return a;
	}

	private MimeMessage onlyMail() throws Exception {
		// The wait allows up to 15000 ms for the mail to arrive after the click, then the test
		// requires exactly one mail.
		assertTrue("no mail arrived", server.waitForIncomingEmail(15000, 1));
		MimeMessage[] received = server.getReceivedMessages();
		assertEquals(1, received.length);
		return received[0];
	}

	@Test
	public void submitMailsThePosition() throws Exception {
		Mesolab a = filled(2, 1);
		click(a, R.id.soumettre_position);
		assertEquals("Position submitted", toastText());
		MimeMessage mail = onlyMail();
		assertEquals("reana.sample.account.100.@gmail.com", mail.getHeader("To")[0]);
		assertEquals("reana.sample.account.100.@gmail.com", mail.getHeader("From")[0]);
		assertEquals("me@example.org", mail.getSubject());
		// Traced from fill and depth "100 m": tag, profile number, latitude, longitude, depth
		// without its unit, then year, month, day, hour and minute. Each value is followed by a
		// space, the last one included.
		assertEquals("A1B2C3 007 43.3 5.4 100 2026 03 07 09 05 ", new String(mail.getRawInputStream().readAllBytes(), StandardCharsets.US_ASCII));
	}

	@Test
	public void forecastGoesToItsAccount() throws Exception {
		click(filled(1, 2), R.id.soumettre_position);
		// Depth 1 is "0 m" and type 2 is Forecast, which switches the recipient account.
		assertEquals("fore.sample.account.0.@gmail.com", onlyMail().getHeader("To")[0]);
	}

	/** Submits the form with one field changed: the check's message shows and the field has the focus. */
	private static void assertRefused(int field, String value, String message) throws Exception {
		// Each refusal starts from a valid form with 100 m and Reanalyse, so only the changed
		// field can fail.
		Mesolab a = filled(2, 1);
		type(a, field, value);
		click(a, R.id.soumettre_position);
		assertEquals("Error !!!\n " + message, toastText());
		assertTrue(a.findViewById(field).isFocused());
	}

	@Test
	public void eachFailedCheckSaysWhyAndSendsNothing() throws Exception {
		Mesolab a = filled(0, 1);
		click(a, R.id.soumettre_position);
		assertEquals("Error !!!\n You must choose a depth", toastText());

		assertRefused(R.id.EditLatitude, "", "You must define a valid position");
		// 180.5 lies just outside the range that the message names.
		assertRefused(R.id.EditLongitude, "180.5", "You must define a longitude between -180 and 180");
		assertRefused(R.id.editMail, "", "You must provide a valid email");

		a = filled(2, 1);
		for (NetworkInfo info : ((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			// Every field passes here, so marking all networks disconnected isolates the network
			// check.
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		click(a, R.id.soumettre_position);
		assertEquals("Error !!!\n No network access", toastText());

		// The pause gives any wrongly sent mail time to reach the server, which serves only this
		// test, before it asserts that none arrived.
		Thread.sleep(500);
		assertEquals(0, server.getReceivedMessages().length);
	}
}
