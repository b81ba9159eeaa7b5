/*
 * Asks the server whether a user name and password pair exists. Both values are sent as one Base64
 * header on a GET to the checkuser path, and the reply comes back through the inherited first-line
 * result code.
 */
package com.braderio.carloglibrary.webio;

import android.util.Base64;

import org.apache.http.client.methods.HttpGet;

public abstract class CheckUserAccountTask extends CarLogInternetTask {

    public static final String USER_ACCOUNT_STATUS_REGISTERED = "registered";
    public static final String USER_ACCOUNT_STATUS_NOT_FOUND = "notfound";

    protected String userNameText;
    protected String passwordText;

    public CheckUserAccountTask(String userName, String password) {
        super();
        this.userNameText = userName;
        this.passwordText = password;
    }

    @Override
    protected String getEndOfPath() {
        return "?checkuser=do";
    }

    @Override
    protected void modifyOutgoingGet(HttpGet get) {
        // NO_WRAP keeps the encoded user:password on one line with no trailing newline, as a
        // header value needs.
        get.addHeader("checkUser", new String(
                Base64.encode((userNameText + ":" + passwordText).getBytes(), Base64.NO_WRAP)));
    }

    @Override
    protected String getErrorMessageToLog() {
        return "Error while checking user";
    }

}
