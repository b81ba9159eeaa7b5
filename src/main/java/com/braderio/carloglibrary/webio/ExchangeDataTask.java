/*
 * Uploads the app's exported car-log data to the web service when the sharing preference is on,
 * then uses the server's one-line reply to decide whether web statistics should be enabled. The
 * POST body is the full export string from CarLogImportExport, sent as UTF-8, with the stored user
 * name and password in a Base64 header. The task returns null, and its only lasting effect is the
 * preference write.
 */
package com.braderio.carloglibrary.webio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.db.importexport.CarLogImportExport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ExchangeDataTask extends AsyncTask {

    /**
     * Preference keys: shareMyData gates the upload, and webStatsEnabled is set from its outcome.
     */
    public static final String PREFERENCES_EXCHANGE_DATA_ENABLED = "shareMyData";
    public static final String PREFERENCES_WEB_STATS_ENABLED = "webStatsEnabled";

    public static final String DATA_EXCHANGE_COMPLETE = "exchangecomplete";
    public static final String DATA_EXCHANGE_ERROR = "internalerror";
    public static final String DATA_EXCHANGE_ERROR_USER_NOT_FOUND = "usernotfound";

    private DefaultHttpClient client;

    private SharedPreferences sharedPreferences;
    private Activity callerActivity;


    public ExchangeDataTask(Activity callerActivity, SharedPreferences sharedPreferences) {
        super();
        this.client = new DefaultHttpClient();
        this.sharedPreferences = sharedPreferences;
        this.callerActivity = callerActivity;
    }

    @Override
    protected Object doInBackground(Object... params) {

        // With sharing off no request is made, but the client is still shut down below.
        if(exchangeDataEnabled()) {
            HttpPost post = new HttpPost(Utils.getWebCarLogPath() + "?exchange=do");
            // The credentials come from the userName and password preferences, joined by a colon
            // and Base64 encoded without line wrapping.
            post.addHeader("userData", new String(Base64.encode((sharedPreferences.getString("userName", "") + ":"
                    + sharedPreferences.getString("password", "")).getBytes(), Base64.NO_WRAP)));

            try {

                String resultCode = DATA_EXCHANGE_ERROR;

                HttpEntity httpEntity = new StringEntity(CarLogImportExport.getCarLogDataExportString(callerActivity), "UTF-8");
                post.setEntity(httpEntity);

                HttpResponse httpResponse = client.execute(post);
                HttpEntity httpResponseEntity = httpResponse.getEntity();
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponseEntity.getContent()));
                try {
                    // Holds the first reply line. If the body is empty this becomes null, and
                    // neither branch below changes the preference.
                    resultCode = reader.readLine();
                } catch (IOException e) {
                    Log.i(this.getClass().getName(), "Error while checking user", e);
                } finally {
                    reader.close();
                }

                // usernotfound turns web stats off, exchangecomplete and internalerror both turn
                // them on, and any other reply leaves the preference as it was.
                if(DATA_EXCHANGE_ERROR_USER_NOT_FOUND.equals(resultCode)) {
                    enableWebStats(false);
                } else if (DATA_EXCHANGE_COMPLETE.equals(resultCode) || DATA_EXCHANGE_ERROR.equals(resultCode)) {
                    enableWebStats(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        client.getConnectionManager().shutdown();

        return null;
    }

    private void enableWebStats(boolean enable) {
        // commit writes synchronously, which suits this background thread and stores the new value
        // before the task ends.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFERENCES_WEB_STATS_ENABLED, enable);
        editor.commit();
    }

    private boolean exchangeDataEnabled() {
        return sharedPreferences.getBoolean(PREFERENCES_EXCHANGE_DATA_ENABLED, false);
    }

}
