/*
 * Checked exception for Play Integrity failures that carries an integer error code; the
 * message-only constructor sets the code to 0.
 */
package com.bradaza.game;

import androidx.annotation.Keep;

@Keep
public class DWGooglePlayIntegrityException
extends Exception {
    private int code;

    public DWGooglePlayIntegrityException(String message, int code) {
        super(message);
        this.code = code;
    }
    public DWGooglePlayIntegrityException(String message) {
        super(message);
        this.code = 0;
    }

    public int getErrorCode()
    {
        return this.code;
    }
}
