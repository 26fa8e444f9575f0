/*
 * Robolectric tests of the Mesolab screen, and the helpers that FunctionsTest and SubmitTest
 * import statically. start builds an activity from an intent, and launch does so with the
 * package's launcher intent. type, fill and click drive the form, while text, selected, choices
 * and toastText read it back. click idles the main looper so that work posted by a click has run
 * before the assertions. The GPS tests work on the shadow LocationManager: askForFix enables the
 * provider and clicks, then each test simulates a fix, leaves the screen, or turns the provider
 * off.
 */
package com.example.mesolab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MesolabTest {

	/**
	 * fill pairs each of these ids with the value at the same index, so a new field needs its
	 * value at the same position there.
	 */
	static final int[] FIELDS = {R.id.EditLatitude, R.id.EditLongitude, R.id.editMail, R.id.editFloatTag,
			R.id.editProfNum, R.id.editYear, R.id.editMonth, R.id.editDay, R.id.editHour, R.id.editMin};

	/** Starts the activity that the intent names, as Android does. */
	static <T extends Activity> T start(Intent intent) throws Exception {
		// The intent must name a component, and asSubclass throws unless that class is an
		// Activity.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		@SuppressWarnings("unchecked")
		T started = (T) Robolectric.buildActivity(activity, intent).setup().get();
		return started;
	}

	static Mesolab launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the manifest's MAIN/LAUNCHER entry, so a different
		// launcher activity would fail the cast to Mesolab at the caller.
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Valid text in every field of the form. */
	static void fill(Activity a) {
		// The strings are already zero-padded, the form that SubmitTest expects to see in the mail
		// body.
		String[] values = {"43.3", "5.4", "me@example.org", "A1B2C3", "007", "2026", "03", "07", "09", "05"};
		for (int i = 0; i < FIELDS.length; i++) type(a, FIELDS[i], values[i]);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Without idling, anything posted to the main looper by the click would still be pending
		// when the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Text of the latest toast, the custom ones of makeToast included. */
	static String toastText() {
		// A toast with no view of its own is read through the text the shadow recorded. Otherwise
		// the text is read from its layout's TextView.
		return ShadowToast.getLatestToast().getView() == null ? ShadowToast.getTextOfLatestToast() : textOf(ShadowToast.getLatestToast());
	}

	/** Text of a toast that makeToast built on its toast_error or toast_no_error layout. */
	static String textOf(Toast toast) {
		return ((TextView) toast.getView().findViewById(R.id.toast_text_1)).getText().toString();
	}

	static String selected(Activity a, int id) {
		return ((Spinner) a.findViewById(id)).getSelectedItem().toString();
	}

	static String choices(Activity a, int id) {
		Spinner spinner = (Spinner) a.findViewById(id);
		StringBuilder all = new StringBuilder();
		// Each item is prefixed with a bar, so a blank first item shows up as a double bar: items
		// "" and "0 m" give "||0 m".
		for (int i = 0; i < spinner.getCount(); i++) all.append('|').append(spinner.getItemAtPosition(i));
		return all.toString();
	}

	@Test
	public void launchShowsAnEmptyForm() throws Exception {
		Mesolab a = launch();
		for (int id : FIELDS) assertEquals("", text(a, id));
		// Each spinner starts with a blank entry, so a fresh form has no depth and no type chosen.
		assertEquals("||0 m|100 m|200 m|400 m|1000 m", choices(a, R.id.spinner));
		assertEquals("||Reanalyse|Forecast", choices(a, R.id.spinnertype));
		assertEquals("", selected(a, R.id.spinner));
		assertEquals("", selected(a, R.id.spinnertype));
	}

	@Test
	public void resetClearsEveryField() throws Exception {
		Mesolab a = launch();
		fill(a);
		((Spinner) a.findViewById(R.id.spinner)).setSelection(3);
		((Spinner) a.findViewById(R.id.spinnertype)).setSelection(2);
		click(a, R.id.reinit_ecran);
		for (int id : FIELDS) assertEquals("", text(a, id));
		assertEquals("", selected(a, R.id.spinner));
		assertEquals("", selected(a, R.id.spinnertype));
	}

	/** The indeterminate progress of the title bar, which onCreate requests. */
	static boolean progressShown(Activity a) {
		// The id is looked up in the framework's "android" package, because the title bar's
		// progress view lives in the window decor and not in the app's layout.
		View progress = a.getWindow().getDecorView().findViewById(a.getResources().getIdentifier("progress_circular", "id", "android"));
		return progress.getVisibility() == View.VISIBLE;
	}

	/** Clicks "GPS" with the provider on; the request and the progress are there. */
	private static ShadowLocationManager askForFix(Mesolab a) {
		// The test works on the shadow of the activity's own LocationManager, so simulated fixes
		// and provider changes reach the listener the activity registered.
		ShadowLocationManager gps = shadowOf((LocationManager) a.getSystemService(Activity.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(a, R.id.obtenir_position);
		// The test expects exactly one GPS listener after the click.
		assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertTrue(progressShown(a));
		return gps;
	}

	@Test
	public void gpsFixFillsThePositionOnce() throws Exception {
		Mesolab a = launch();
		ShadowLocationManager gps = askForFix(a);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// 43.25 and 5.375 are exact binary doubles, so the text comparison does not depend on
		// rounding.
		fix.setLatitude(43.25);
		fix.setLongitude(5.375);
		gps.simulateLocation(fix);
		// Idling lets the delivered fix, and any work posted from it, run before the fields are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("43.25", text(a, R.id.EditLatitude));
		assertEquals("5.375", text(a, R.id.EditLongitude));
		assertFalse(progressShown(a));
		// No listener is left once the fix arrives, so the position is filled only once.
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void leavingBeforeAFixStopsGpsUntilTheFormIsBack() throws Exception {
		// The activity is built directly so the test keeps the controller that drives pause, stop,
		// restart and resume.
		ActivityController<Mesolab> screen = Robolectric.buildActivity(Mesolab.class).setup();
		ShadowLocationManager gps = askForFix(screen.get());
		screen.pause().stop();
		// Stopping the screen must drop the listener, and coming back must register exactly one
		// again.
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
		screen.restart().resume();
		assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void disabledGpsShowsAToastAndStops() throws Exception {
		Mesolab a = launch();
		ShadowLocationManager gps = askForFix(a);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Turning the provider off notifies the listener, and idling lets the resulting toast
		// appear.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("La source \"gps\" a été désactivé", toastText());
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
		assertFalse(progressShown(a));
	}

	@Test
	public void dateFillsEveryPartFromTheClock() throws Exception {
		Mesolab a = launch();
		// The clock is read before and after the click, so a minute that turns between them still
		// passes: a click at 10:00 after a 09:59 reading matches the second read.
		String before = clock();
		click(a, R.id.get_date);
		String shown = String.join(" ", text(a, R.id.editYear), text(a, R.id.editMonth), text(a, R.id.editDay),
				text(a, R.id.editHour), text(a, R.id.editMin));
		assertTrue(shown + " is not the clock", shown.equals(before) || shown.equals(clock()));
	}

	private static String clock() {
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, so March gives 2, and adding 1 makes it "03".
		return String.format("%04d %02d %02d %02d %02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	@Test
	public void profileNumberStepsPadsAndStopsAtZero() throws Exception {
		// Traced: "5" then plus gives "006", and two minuses give "004". "000" does not go below
		// zero, while "abc" and "" both end as "000" whichever button is pressed.
		Mesolab a = launch();
		type(a, R.id.editProfNum, "5");
		click(a, R.id.inc_num);
		assertEquals("006", text(a, R.id.editProfNum));
		click(a, R.id.dec_num);
		click(a, R.id.dec_num);
		assertEquals("004", text(a, R.id.editProfNum));
		type(a, R.id.editProfNum, "000");
		click(a, R.id.dec_num);
		assertEquals("000", text(a, R.id.editProfNum));
		type(a, R.id.editProfNum, "abc");
		click(a, R.id.inc_num);
		assertEquals("000", text(a, R.id.editProfNum));
		type(a, R.id.editProfNum, "");
		click(a, R.id.dec_num);
		assertEquals("000", text(a, R.id.editProfNum));
	}

	@Test
	public void aboutShowsItsDialog() throws Exception {
		Mesolab a = launch();
		click(a, R.id.about);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The imageAbout view shows that the dialog is the about layout and not just any dialog.
		assertNotNull(dialog.findViewById(R.id.imageAbout));
	}
}
