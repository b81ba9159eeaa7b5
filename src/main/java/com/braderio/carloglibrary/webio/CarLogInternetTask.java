/*
 * Base background task that sends a GET to the car-log web path plus a subclass suffix and returns
 * the first line of the response body as a result code. Subclasses supply the suffix, add headers
 * in modifyOutgoingGet, name the log message and handle the result in onPostExecute.
 * getInitialResultCode and processResultCode let them change the fallback code and post-process
 * the code that was read. Each task creates its own HTTP client and shuts it down after the
 * request.
 */
package com.braderio.carloglibrary.webio;

import android.os.AsyncTask;
import android.util.Log;

import com.braderio.carloglibrary.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class CarLogInternetTask extends AsyncTask<Object, Object, Object> {

    public static final String INTERNAL_ERROR = "internalerror";

    protected DefaultHttpClient httpClient;

    protected CarLogInternetTask() {
        super();
        httpClient = new DefaultHttpClient();
    }

    /**
     * @return the result code returned when no response line could be read
     */
    protected String getInitialResultCode() {
        return INTERNAL_ERROR;
    }

    protected String processResultCode(String resultCode) {
        return resultCode;
    }

    protected abstract String getEndOfPath();

    @Override
    protected Object doInBackground(Object... params) {
        // The code starts at the fallback, so a network failure, or an empty body whose first
        // readLine returns null, yields INTERNAL_ERROR unless a subclass overrides the initial
        // code.
        String resultCode = getInitialResultCode();

        HttpGet httpGet = new HttpGet(Utils.getWebCarLogPath() + getEndOfPath());

        try {

            modifyOutgoingGet(httpGet);

            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity httpEntity = response.getEntity();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
            try {
                resultCode = ObjectUtils.defaultIfNull(reader.readLine(), resultCode);
            } catch (IOException e) {
                Log.i(this.getClass().getName(), getErrorMessageToLog(), e);
            } finally {
                reader.close();
            }
            // This runs only when execute and getContent succeeded. On ClientProtocolException or
            // IOException the initial code is returned without processing.
            resultCode = processResultCode(resultCode);
        } catch (ClientProtocolException e) {
            Log.i(this.getClass().getName(), getErrorMessageToLog(), e);
        } catch (IOException e) {
            Log.i(this.getClass().getName(), getErrorMessageToLog(), e);
        }
        // This releases the connection on every path, including failures.
        httpClient.getConnectionManager().shutdown();

        return resultCode;

    }

    protected abstract void modifyOutgoingGet(HttpGet get);

    protected abstract String getErrorMessageToLog();

    @Override
    protected abstract void onPostExecute(Object result);

}
