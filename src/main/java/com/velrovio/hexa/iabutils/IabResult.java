package com.velrovio.hexa.iabutils;

/** The outcome of a billing request: its response code and a message for the user. */
public class IabResult {

    private final String mMessage;

    public IabResult(int response, String message) {
        mMessage = message + " (response " + response + ")";
    }

    public String getMessage() {
        return mMessage;
    }
}
