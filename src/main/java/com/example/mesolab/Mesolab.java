package com.example.mesolab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

// **********************************************************************
// Main activity class
// **********************************************************************

public class Mesolab extends Activity implements View.OnClickListener, LocationListener {
	
	EditText mEdit; // make mEdit EditText
	private LocationManager lManager; // make lManager a LocationManager
	private Location location; // make location a location
	private boolean waitingForFix; // true from a press of "get" until the fix or a disabled provider
	/**
	 * These statics are shared by every instance and read by SendEmailAsyncTask on a background
	 * thread; the submit branch of onClick fills them before the task is started.
	 */
	static public String float_tag;
	static public String prof_num;
	static public String latitude;
	static public String longitude;
	static public String mail;
	static public String year;
	static public String mon;
	static public String day;
	static public String hour;
	static public String min;
	static public String depth;
	static public String type;
	static public Integer num;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); // progress indicator in the title bar
    	setContentView(R.layout.activity_mesolab);
		lManager = (LocationManager) getSystemService(LOCATION_SERVICE); // get location
    	// Has to run after setContentView, because it looks up the views of activity_mesolab.
    	reinitialisationEcran(); // initialise for the first time
		findViewById(R.id.obtenir_position).setOnClickListener(this);
		findViewById(R.id.soumettre_position).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		// create a calendar and get the time/date when the button "get" is pressed
		findViewById(R.id.get_date).setOnClickListener(this);
		// create a "+1" button for the profile number
		findViewById(R.id.inc_num).setOnClickListener(this);
		// create a "-1" button for the profile number
		findViewById(R.id.dec_num).setOnClickListener(this);
		// create a refresh button
		findViewById(R.id.reinit_ecran).setOnClickListener(this);
		
		// Entry 0 is the empty string, which stands for no depth chosen; reinitialisationEcran
		// selects it and submit rejects it. SendEmailAsyncTask strips " m", so "100 m" is sent as
		// "100".
		Spinner spinner = (Spinner) findViewById(R.id.spinner); // get the spinner for the depth
		// choose values
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_spinner_item,
				new String[]{"","0 m","100 m", "200 m", "400 m", "1000 m"}
				);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		// As with depth, index 0 is the empty "not chosen" entry.
		Spinner spinner2 = (Spinner) findViewById(R.id.spinnertype); // get the spinner for the type
		// choose values
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_spinner_item,
				new String[]{"","Reanalyse","Forecast"}
				);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(adapter2);
	}
	
	// **********************************************************************
	// *onClick when an event is trigerred*
	// **********************************************************************
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.reinit_ecran:
			reinitialisationEcran(); // reinitialize when "refresh" button is pressed
			break;
		case R.id.obtenir_position:
			obtenirPosition(); // update the "latitude/longitude" when "get" button is pressed
			break;
		case R.id.get_date:
			// Every field is formatted from the same unchanged Calendar, so all parts describe one
			// instant in the device's default time zone. "MM" is the month and "mm" the minute,
			// and "HH" is the 24-hour hour; 9:05 on 7 March gives 03, 07, 09, 05.
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
			((TextView)findViewById(R.id.editYear)).setText(sdf_year.format(c.getTime()));
			SimpleDateFormat sdf_month = new SimpleDateFormat("MM");
			((TextView)findViewById(R.id.editMonth)).setText(sdf_month.format(c.getTime()));
			SimpleDateFormat sdf_hour = new SimpleDateFormat("HH");
			((TextView)findViewById(R.id.editHour)).setText(sdf_hour.format(c.getTime()));
			SimpleDateFormat sdf_day = new SimpleDateFormat("dd");
			((TextView)findViewById(R.id.editDay)).setText(sdf_day.format(c.getTime()));
			SimpleDateFormat sdf_min = new SimpleDateFormat("mm");
			((TextView)findViewById(R.id.editMin)).setText(sdf_min.format(c.getTime()));
			break;
		case R.id.dec_num:
			// create a "-1" button for the profile number
			try {
			mEdit = (EditText)findViewById(R.id.editProfNum); // get profile number value
	        prof_num = mEdit.getText().toString(); // convert to string
	        // Integer.valueOf throws on empty or non-numeric text, and the catch below then writes
	        // "000".
	        num = Integer.valueOf(prof_num); // start from the number shown
	        if (Integer.valueOf(prof_num) > 0) { // check that > 0
	        	num = Integer.valueOf(prof_num) - 1; // -1 to the value
	        }
	        prof_num = num.toString(); // convert back to string
	        // Pads to three digits, e.g. 7 becomes "007"; values of 1000 and above stay at four
	        // digits and are rejected on submit.
	        while (prof_num.length() < 3) { // add '0' if less than 3 digits
	            prof_num = "0"+prof_num;
	        }
	        // reset the value in the profile number box
	        ((TextView)findViewById(R.id.editProfNum)).setText(prof_num);
			}
			catch (Exception e) {
				// if error, reset the value in the profile number box
		        ((TextView)findViewById(R.id.editProfNum)).setText("000");
			}
			break;
		case R.id.inc_num:
			// create a "+1" button for the profile number
			try {
			mEdit = (EditText)findViewById(R.id.editProfNum); // get profile number value
	        prof_num = mEdit.getText().toString(); // convert to string
	        // Nothing caps the result at 999; "999" becomes "1000", which fails the three-digit
	        // check on submit.
	        num = Integer.valueOf(prof_num) + 1; // +1 to the value
	        prof_num = num.toString(); // convert back to string
	        while (prof_num.length() < 3) { // add '0' if less than 3 digits
	            prof_num = "0"+prof_num;
	        }
	        // reset the value in the profile number box
	        ((TextView) findViewById(R.id.editProfNum)).setText(prof_num);
			}
	        catch (Exception e) {
	        	// if error, reset the value in the profile number
				((TextView)findViewById(R.id.editProfNum)).setText("000"); 
	        }
			break;
		case R.id.soumettre_position:
			String ToastMsg; // create toast message
			// get values from the activity
			mEdit = (EditText)findViewById(R.id.editFloatTag); // get float tag value
	        float_tag = mEdit.getText().toString(); // convert to string
	        mEdit = (EditText)findViewById(R.id.editProfNum); // get profile number value
	        prof_num = mEdit.getText().toString(); // convert to string
	        mEdit = (EditText)findViewById(R.id.EditLatitude); // get latitude value
	        latitude = mEdit.getText().toString(); // convert to string
	        mEdit = (EditText)findViewById(R.id.EditLongitude); // get longitude value
	        longitude = mEdit.getText().toString(); // convert to string
	        mEdit = (EditText)findViewById(R.id.editMail); // get mail value
	        mail = mEdit.getText().toString(); // convert to string
	        mEdit = (EditText)findViewById(R.id.editYear); // get year value
	        year = mEdit.getText().toString(); // convert to string
	        mEdit = (EditText)findViewById(R.id.editMonth); // get month value
	        mon = mEdit.getText().toString(); // convert to string
	        mEdit = (EditText)findViewById(R.id.editDay); // get day value
	        day = mEdit.getText().toString(); // convert to string
	        mEdit = (EditText)findViewById(R.id.editHour); // get hour value
	        hour = mEdit.getText().toString(); // convert to string
	        mEdit = (EditText)findViewById(R.id.editMin); // get minute value
	        min = mEdit.getText().toString(); // convert to string
	        Spinner spinner = (Spinner) findViewById(R.id.spinner); // get depth spinner
	        depth = (spinner.getSelectedItem()).toString(); // convert to string
	        Spinner spinner2 = (Spinner) findViewById(R.id.spinnertype); // get type spinner
	        type = (spinner2.getSelectedItem()).toString(); // convert to string
	        
	        // start checking parameters
	        if (longitude.concat("1").equals("1") || latitude.concat("1").equals("1")) {
	        	ToastMsg = "Error !!!\n You must define a valid position"; // create toast message
				makeToast(ToastMsg,1); // call the make toast function
				findViewById(R.id.EditLatitude).requestFocus();
	        	}
	        else if ((Float.valueOf(longitude) < -180) || (Float.valueOf(longitude) > 180)) {
	        	ToastMsg = "Error !!!\n You must define a longitude between -180 and 180"; // create toast message
				makeToast(ToastMsg,1); // call the make toast function
				findViewById(R.id.EditLongitude).requestFocus();
	        	}
	        else if ((Float.valueOf(latitude) < -90) || (Float.valueOf(latitude) > 90)) {
	        	ToastMsg = "Error !!!\n You must define a latitude between -90 and 90"; // create toast message
				makeToast(ToastMsg,1); // call the make toast function
				findViewById(R.id.EditLatitude).requestFocus();
	        	}
	        else if (depth.concat("1").equals("1")) {
	        	ToastMsg = "Error !!!\n You must choose a depth"; // create toast message
	        	makeToast(ToastMsg,1); // call the make toast function
	        	}
	        else if (type.concat("1").equals("1")) {
	        	ToastMsg = "Error !!!\n You must choose a type"; // create toast message
	        	makeToast(ToastMsg,1); // call the make toast function
	        	}
	        else if (year.concat("1").equals("1") || mon.concat("1").equals("1") || day.concat("1").equals("1") || hour.concat("1").equals("1") || min.concat("1").equals("1")) {
				ToastMsg = "Error !!!\n You must define a valid date "; // create toast message
				makeToast(ToastMsg,1); // call the make toast function
				findViewById(R.id.editYear).requestFocus();
	        }
			else if (float_tag == null || float_tag.length() != 6) {
				ToastMsg = "Error !!!\n You must define a float tag of exactly 6 characters"; // create toast message
				makeToast(ToastMsg,1); // call the make toast function
				findViewById(R.id.editFloatTag).requestFocus();
			}
	        else if (prof_num == null || prof_num.length() != 3) {
	        	ToastMsg = "Error !!!\n You must define a profile number of exactly 3 digits"; // create toast message
	        	makeToast(ToastMsg,1); // call the make toast function
	        	findViewById(R.id.editProfNum).requestFocus();
	        	}
	        else if (mail.concat("1").equals("1")) {
	        	ToastMsg = "Error !!!\n You must provide a valid email"; // create toast message
	        	makeToast(ToastMsg,1); // call the make toast function
	        	findViewById(R.id.editMail).requestFocus();
	        	}
	        else if (year == null || year.length() != 4) {
	        	ToastMsg = "Error !!!\n You must define a valid year"; // create toast message
	        	makeToast(ToastMsg,1); // call the make toast function
	        	findViewById(R.id.editYear).requestFocus();
	        	}
	        else { // check for Internet access
	        	if (!haveNetworkConnection()) { // if no access
	        		ToastMsg = "Error !!!\n No network access"; // create toast message
		        	makeToast(ToastMsg,1); // call the make toast function
	        	}
	        	else { // no error and access so send position
					soumettrePosition();
					}
	        } // end network/access check
			break;
		case R.id.about:
			// create a dialog for the about information
			final Dialog settingsDialog_about = new Dialog(this);
			// requestFeature has to come before setContentView on the dialog's window.
			settingsDialog_about.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			settingsDialog_about.setContentView(getLayoutInflater().inflate(R.layout.about, null));
			settingsDialog_about.show();
			break;
		}
	}
	// **********************************************************************
	// end of onClick
	// **********************************************************************
	
	// **********************************************************************
	// initialisation function
	// **********************************************************************
	private void reinitialisationEcran() {
		// when refresh button is pressed
		((TextView)findViewById(R.id.EditLatitude)).setText("");
		((TextView)findViewById(R.id.EditLongitude)).setText("");
		((TextView)findViewById(R.id.editMail)).setText("");
		((TextView)findViewById(R.id.editFloatTag)).setText("");
		((TextView)findViewById(R.id.editProfNum)).setText("");
		((TextView)findViewById(R.id.editYear)).setText("");
		((TextView)findViewById(R.id.editMonth)).setText("");
		((TextView)findViewById(R.id.editDay)).setText("");
		((TextView)findViewById(R.id.editHour)).setText("");
		((TextView)findViewById(R.id.editMin)).setText("");
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		// Index 0 is the empty entry in both spinners, so the submit checks treat them as not
		// chosen.
		spinner.setSelection(0);
		Spinner spinnertype = (Spinner) findViewById(R.id.spinnertype);
		spinnertype.setSelection(0);
	}
	// **********************************************************************
	// end of initialisation function
	// **********************************************************************
	
	// **********************************************************************
	// geolocalisation function
	// **********************************************************************
	private void obtenirPosition() {
		// The indicator stays on until onLocationChanged or onProviderDisabled turns it off.
		setProgressBarIndeterminateVisibility(true);
		waitingForFix = true;
		// Asks GPS for updates at least 60000 ms apart with no minimum distance. onLocationChanged
		// removes the listener after the first fix, so each press yields one position.
		lManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pending request stops while the form is away; onResume asks again.
		lManager.removeUpdates(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (waitingForFix) obtenirPosition();
	}
	// **********************************************************************
	// end of geolocalisation function
	// **********************************************************************
	
	// **********************************************************************
	// submission function
	// **********************************************************************
	private void soumettrePosition() {

		try {
			// execute() returns at once and the send runs in the background, so the toast below
			// confirms only that the task was started. Errors during sending are handled inside
			// the task and never reach this catch.
			new SendEmailAsyncTask().execute();
			makeToast("Position submitted", 0);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Error! Try again later.", Toast.LENGTH_SHORT).show();
		}
	}
	// **********************************************************************
	// end of submission function
	// **********************************************************************
	
	// "display location" function
	private void afficherLocation() {
		((TextView)findViewById(R.id.EditLatitude)).setText(String.valueOf(location.getLatitude()));
		((TextView)findViewById(R.id.EditLongitude)).setText(String.valueOf(location.getLongitude()));
	}
	// end of "display location" function

	// **********************************************************************
	// Methods for LocationListener (Interface)
	// **********************************************************************
	@Override
	public void onLocationChanged(Location location) {
		setProgressBarIndeterminateVisibility(false);
		waitingForFix = false;
		// Stored before afficherLocation, which reads the field rather than the parameter.
		this.location = location;
		afficherLocation();
        // Unregistering here ends the request after one fix; a further position needs another
        // press of the "get" button.
        lManager.removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.i("Tuto géolocalisation", "La source a été désactivé");
		String message = "La source \"%s\" a été désactivé";
		Toast.makeText(this, String.format(message, provider), Toast.LENGTH_SHORT).show();
		// Stops the pending request and clears the indicator, so no spinner is left running
		// without a provider.
		lManager.removeUpdates(this);
		setProgressBarIndeterminateVisibility(false);
		waitingForFix = false;
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.i("Tuto géolocalisation", "La source a été activé.");
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("Tuto géolocalisation", "Le statut de la source a changé.");
		
	}
	// **********************************************************************
	// end of the methods
	// **********************************************************************
	
	// **********************************************************************
	// make toast function
	// **********************************************************************
	public void makeToast (String ToastMsg, int error) {
		
		LayoutInflater inflater = getLayoutInflater();
		// Only the value 1 selects the error layout; every other value shows the no-error layout.
		if (error == 1) {View layout = inflater.inflate(R.layout.toast_error, (ViewGroup) findViewById(R.id.toast_layout_error));
		TextView text = (TextView) layout.findViewById(R.id.toast_text_1);
		text.setText(ToastMsg);
		Toast toast = new Toast(getBaseContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		}
		else {
			View layout = inflater.inflate(R.layout.toast_no_error, (ViewGroup) findViewById(R.id.toast_layout_no_error));
			TextView text = (TextView) layout.findViewById(R.id.toast_text_1);
			text.setText(ToastMsg);
			Toast toast = new Toast(getBaseContext());
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	// **********************************************************************
	// end of make toast function
	// **********************************************************************
	
	// **********************************************************************
	// network connexion check function
	// **********************************************************************
	private boolean haveNetworkConnection() {
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo) {
	        // Only networks typed WIFI or MOBILE count; a connection of any other type is ignored.
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }
	    // True as soon as either kind is connected; an empty list returns false.
	    return haveConnectedWifi || haveConnectedMobile;
	}
	// **********************************************************************
	// end of network connexion check function
	// **********************************************************************
}
