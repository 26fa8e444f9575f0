/*
 * Sends the form's values by mail off the UI thread, reading the static fields that Mesolab's
 * submit click fills just before starting this task. The sender address comes from the chosen type
 * and depth, and the body lists the fields in a fixed order.
 */
package com.example.mesolab;

import android.os.AsyncTask;
import android.util.Log;

// **********************************************************************
// Send email class
// **********************************************************************

class SendEmailAsyncTask extends AsyncTask<Void, Void, Boolean> {
    
	@Override
    protected Boolean doInBackground(Void... params) {
		
		String kind = null;
		// Maps the type spinner's label to a short key; any other label leaves kind null.
		if (String.valueOf(Mesolab.type) == "Reanalyse") {
			kind = "reana";
		}
		else if (String.valueOf(Mesolab.type) == "Forecast") {
			kind = "fore";
		}
		
		String adress = "";
		// The depth label loses its unit here, so "200 m" becomes "200" in the address.
		adress = adress.concat(kind).concat(".sample.account.").concat(String.valueOf(Mesolab.depth).replace(" m", "")).concat(".@gmail.com");

        GmailSender sender = new GmailSender(adress, "PASSWORD_PLACEHOLDER");
        try {
			// Body is space-separated: tag, profile, latitude, longitude, unitless depth, year,
			// month, day, hour, minute, then a trailing space.
			sender.sendMail(Mesolab.mail,
			        Mesolab.float_tag.concat(" ").concat(Mesolab.prof_num).concat(" ").concat(String.valueOf(Mesolab.latitude)).concat(" ").concat(String.valueOf(Mesolab.longitude)).concat(" ").concat(String.valueOf(Mesolab.depth).replace(" m", "")).concat(" ").concat(String.valueOf(Mesolab.year)).concat(" ").concat(String.valueOf(Mesolab.mon)).concat(" ").concat(String.valueOf(Mesolab.day)).concat(" ").concat(String.valueOf(Mesolab.hour)).concat(" ").concat(String.valueOf(Mesolab.min)).concat(" "),
			        adress, adress);
		} catch (Exception e) {
			// Failures are only logged; the submit toast has already appeared.
			System.err.println("err"+e);
			Log.e("SendMail", e.getMessage(), e);
		}
        return null;
      
    }
 
}
// **********************************************************************
// end of send email class
// **********************************************************************
