/*
 * Base task taking string parameters whose hooks do nothing; subclasses supply the work and the
 * result handling.
 */
package testapplication.com.homeactivity;

import android.os.AsyncTask;

public class UniversalAsynTask extends AsyncTask<String, Void, Void> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(String... strings) {
        return null;
    }
}
