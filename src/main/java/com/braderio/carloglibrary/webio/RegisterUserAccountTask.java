/*
 * Registers a user account together with the user's car details. It sends one Base64 header on a
 * GET to the register path and returns the first response line as the result code.
 */
package com.braderio.carloglibrary.webio;

import android.util.Base64;

import org.apache.http.client.methods.HttpGet;

public abstract class RegisterUserAccountTask extends CarLogInternetTask {

    public static final String USER_ACCOUNT_REGISTERED_SUCCESSFULLY = "registered";
    public static final String USER_ACCOUNT_FOUND = "found";
    public static final String USER_ACCOUNT_USER_EXISTS = "userexists";

    protected String userNameText;
    protected String passwordText;
    protected String make;
    protected String model;
    protected Integer year;
    protected String country;

    public RegisterUserAccountTask(String userName, String password, String make, String model, Integer year, String country) {
        super();
        this.userNameText = userName;
        this.passwordText = password;
        this.make = make;
        this.model = model;
        this.year = year;
        this.country = country;
    }

    @Override
    protected String getEndOfPath() {
        return "?register=do";
    }

    @Override
    protected void modifyOutgoingGet(HttpGet get) {
        // The six values are joined by colons in a fixed order: user name, password, make, model,
        // year, country. An unset field, including a null year, appears as the text null.
        get.addHeader("registrationData", new String(Base64.encode(
                (userNameText + ":" + passwordText + ":" + make + ":" + model + ":" + year +
                        ":" + country).getBytes(), Base64.NO_WRAP)));
    }

    @Override
    protected String getErrorMessageToLog() {
        return "Error while registering user";
    }

}
