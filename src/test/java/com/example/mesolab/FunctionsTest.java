/*
 * Robolectric tests of the Functions activity's form check. start resolves Functions through the
 * package manager and then launches it with MesolabTest's start, fill puts valid text in every
 * field, and each test reads back what check_parameters returns and which error toasts it raised.
 * A valid form should give 0 and show no toast. Three bad fields should give 1 and one error toast
 * per failed check, in form order.
 */
package com.example.mesolab;

import static com.example.mesolab.MesolabTest.fill;
import static com.example.mesolab.MesolabTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

	/** Functions, started through its entry in the manifest. */
	private static Functions start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The intent names its class only as a string, so the activity goes through the same
		// component lookup that Android uses.
		Intent intent = new Intent().setClassName(app, Functions.class.getName());
		app.getPackageManager().getActivityInfo(intent.getComponent(), 0); // throws unless in the manifest
		return MesolabTest.start(intent);
	}

	/**
	 * Gathers the text of every toast shown so far. It fails on any toast not built on the error
	 * layout, so a stray success toast breaks the test.
	 */
	private static List<String> errorToasts() {
		List<String> texts = new ArrayList<>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			assertEquals(R.id.toast_layout_error, toast.getView().getId());
			texts.add(MesolabTest.textOf(toast));
		}
		return texts;
	}

	@Test
	public void validFormPassesEveryCheck() throws Exception {
		Functions f = start();
		fill(f);
		assertEquals(0, f.check_parameters());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void everyFailedCheckShowsItsToast() throws Exception {
		Functions f = start();
		fill(f);
		// A blank longitude, a five-character tag and a blank email fail three separate checks,
		// while latitude and the other fields stay valid.
		type(f, R.id.EditLongitude, "");
		type(f, R.id.editFloatTag, "A1B2C");
		type(f, R.id.editMail, "");
		// The check still returns 1 with three failures, and the next assertion shows that it
		// raised every toast rather than stopping at the first.
		assertEquals(1, f.check_parameters());
		assertEquals(List.of("Error !!!\n You must define a valid position",
				"Error !!!\n You must define a float tag of exactly 6 characters",
				"Error !!!\n You must provide a valid email"), errorToasts());
	}
}
