/*
 * Writes a string to a file on a background thread, replacing any earlier content.
 */
package ch.six.mobilecoupon.services;

import android.os.AsyncTask;

import java.io.FileWriter;
import java.io.IOException;

public class SaveToXMLFileAsynkTask extends AsyncTask<SaveToXMLFileParams, Void, Void>{

	@Override
	protected Void doInBackground(SaveToXMLFileParams... params) {
		// try-with-resources closes the writer even when write throws; an IOException is only
		// printed, so callers get no failure signal.
		try (FileWriter out= new FileWriter(params[0].file)) {
            out.write(params[0].input);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
	}

}
