/*
 * Variant of the internet task that parses the response body as XML into an object of the class
 * given at construction, using Simple XML's Persister, and returns that object or null. The body
 * is first copied into a byte array so it can be read twice: once for parsing and, if parsing
 * throws, again as text lines collected into resultCode for logging and for subclasses.
 */
package com.braderio.carloglibrary.webio;

import android.util.Log;

import com.braderio.carloglibrary.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public abstract class CarLogInternetXMLTask<T> extends CarLogInternetTask {

    private Class<T> readObjectsClass;
    /**
     * Stays empty unless parsing fails. It then holds the raw response lines, each followed by a
     * newline.
     */
    protected String resultCode = "";

    protected CarLogInternetXMLTask(Class<T> readObjectsClass) {
        super();
        this.readObjectsClass = readObjectsClass;
    }

    @Override
    protected Object doInBackground(Object... params) {

        // Stays null when the request fails or the body does not parse, so onPostExecute receives
        // null on any failure.
        T readObject = null;

        HttpGet httpGet = new HttpGet(Utils.getWebCarLogPath() + getEndOfPath());

        try {

            modifyOutgoingGet(httpGet);

            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity httpEntity = response.getEntity();
            InputStream contentInputStream = httpEntity.getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(contentInputStream));

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The stream is decoded with the reader's charset, and the characters are re-encoded
            // as UTF-8 into the buffer that both the parser and the fallback line reader use.
            IOUtils.copy(reader, baos, Charset.forName("UTF-8"));
            reader.close();

            byte[] bytes = baos.toByteArray();

            try {
                Serializer serializer = new Persister();
                readObject = serializer.read(readObjectsClass, new ByteArrayInputStream(bytes));
            } catch (Exception e) {
                Log.i(this.getClass().getName(), getErrorMessageToLog(), e);
                try {
                    for (String line : IOUtils.readLines(new ByteArrayInputStream(bytes))) {
                        resultCode += line + "\n";
                    }
                    Log.i(this.getClass().getName(), "Error response from server: " + resultCode);
                } catch (Exception ioe) {
                    Log.i(this.getClass().getName(), getErrorMessageToLog(), ioe);
                }
            }


        } catch (ClientProtocolException e) {
            Log.i(this.getClass().getName(), getErrorMessageToLog(), e);
        } catch (IOException e) {
            Log.i(this.getClass().getName(), getErrorMessageToLog(), e);
        }
        httpClient.getConnectionManager().shutdown();

        return readObject;

    }

}
