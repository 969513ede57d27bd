/*
 * Checked exception carrying the given error string as its message.
 */
package com.calvenor.basicgamebookplayer;

public class AndroidStandalonePlayerException extends Exception {
    public AndroidStandalonePlayerException(String errorJSON) {
        super(errorJSON);
    }
}
