package com.example.mesolab;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

// **********************************************************************
// Class included to use functions
// **********************************************************************

public class Functions extends Mesolab {

	EditText mEdit;
	
	// **********************************************************************
	// checks parameters function
	// **********************************************************************
	public int check_parameters () {
		String ToastMsg;
		int error = 0; // used for error/no error toast type
		
		// get values
		mEdit = (EditText)findViewById(R.id.editFloatTag); // get float tag value
        // float_tag, prof_num, latitude, longitude and mail are the static fields inherited from
        // Mesolab, so reading the form here overwrites the values SendEmailAsyncTask will send.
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
        // The date parts are locals here, so this check never touches Mesolab's static year, mon,
        // day, hour and min.
        String year = mEdit.getText().toString(); // convert to string
        mEdit = (EditText)findViewById(R.id.editMonth); // get month value
        String mon = mEdit.getText().toString(); // convert to string
        mEdit = (EditText)findViewById(R.id.editDay); // get day value
        String day = mEdit.getText().toString(); // convert to string
        mEdit = (EditText)findViewById(R.id.editHour); // get hour value
        String hour = mEdit.getText().toString(); // convert to string
        mEdit = (EditText)findViewById(R.id.editMin); // get minute value
        String min = mEdit.getText().toString(); // convert to string
        
        if (longitude.concat("1").equals("1") || latitude.concat("1").equals("1")) {
        	ToastMsg = "Error !!!\n You must define a valid position"; // create toast message
			makeToast(ToastMsg,1); // call the make toast function
			error = 1; // set error flag
        	}
		// Unlike the else-if chain in Mesolab.onClick, every check runs, so one call can show
		// several error toasts in a row.
		if (float_tag == null || float_tag.length() != 6) {
			ToastMsg = "Error !!!\n You must define a float tag of exactly 6 characters"; // create toast message
			makeToast(ToastMsg,1); // call the make toast function
			error = 1; // set error flag
		}
        if (prof_num == null || prof_num.length() != 3) {
        	ToastMsg = "Error !!!\n You must define a profile number of exactly 3 digits"; // create toast message
        	makeToast(ToastMsg,1); // call the make toast function
        	error = 1; // set error flag
        	}
        if (mail.concat("1").equals("1")) {
        	ToastMsg = "Error !!!\n You must provide a valid email"; // create toast message
        	makeToast(ToastMsg,1); // call the make toast function
        	error = 1; // set error flag
        	}
        if (year == null || year.length() != 4) {
        	ToastMsg = "Error !!!\n You must define a valid year"; // create toast message
        	makeToast(ToastMsg,1); // call the make toast function
        	error = 1; // set error flag
        	}
        if (year.concat("1").equals("1") || mon.concat("1").equals("1") || day.concat("1").equals("1") || hour.concat("1").equals("1") || min.concat("1").equals("1")) {
        	ToastMsg = "Error !!!\n You must define a valid date "; // create toast message
        	makeToast(ToastMsg,1); // call the make toast function
        	error = 1; // set error flag
        	}
        
        // Returns 1 if at least one check failed and 0 only when all of them passed.
        return error;
        
	}
	// **********************************************************************
	// end function
	// **********************************************************************

	
	// **********************************************************************
	// makeToast function
	// **********************************************************************	
	@Override
	public void makeToast (String ToastMsg, int error) {
		
		// Same layouts as Mesolab.makeToast but without setGravity, so these toasts appear at the
		// default toast position rather than centred.
		LayoutInflater inflater = getLayoutInflater();
		// Only the value 1 selects the error layout; any other value shows the no-error layout.
		if (error == 1) {View layout = inflater.inflate(R.layout.toast_error, (ViewGroup) findViewById(R.id.toast_layout_error));
		TextView text = (TextView) layout.findViewById(R.id.toast_text_1);
		text.setText(ToastMsg);
		Toast toast = new Toast(getBaseContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
		}
		else {
			View layout = inflater.inflate(R.layout.toast_no_error, (ViewGroup) findViewById(R.id.toast_layout_no_error));
			TextView text = (TextView) layout.findViewById(R.id.toast_text_1);
			text.setText(ToastMsg);
			Toast toast = new Toast(getBaseContext());
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		}
	}
	
}
