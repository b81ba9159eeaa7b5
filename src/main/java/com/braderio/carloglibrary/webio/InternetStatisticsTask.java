/*
 * Fetches statistics for one car make and model as an InternetStatistics object, reusing the XML
 * task's GET-and-parse flow with the inetstats path. The car data and user data travel as two
 * Base64 headers, each holding a colon-joined pair.
 */
package com.braderio.carloglibrary.webio;

import android.util.Base64;

import com.braderio.carloglibrary.model.stats.InternetStatistics;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public abstract class InternetStatisticsTask extends CarLogInternetXMLTask {

    public static final String AC_USER_NOT_FOUND_ERROR = "usernotfound";
    public static final String AC_DATA_NOT_FOUND_ERROR = "data_found_error";

    String userName;
    String password;
    protected String make;
    protected String model;

    protected InternetStatisticsTask(HttpClient httpClient, String userName, String password, String make, String model) {
        super(InternetStatistics.class);
        this.userName = userName;
        this.password = password;
        this.make = make;
        this.model = model;
    }

    protected String getEndOfPath() {
        return "?inetstats=do";
    }

    protected void modifyOutgoingGet(HttpGet get) {
        // Both headers are added before the request is sent. The log message also names the make
        // and model, so a failure can be traced to the car queried.
        get.addHeader("carData", new String(Base64.encode((make + ":" + model).getBytes(), Base64.NO_WRAP)));
        get.addHeader("userData", new String(Base64.encode((userName + ":" + password).getBytes(), Base64.NO_WRAP)));
    }

    protected String getErrorMessageToLog() {
        return "Error while getting inet stats for: " + make + " - " + model;
    }
}
