/*
 * Stand-in for Google Play services' TaskParams, which no registry here serves: the tag of the
 * task that is due.
 */
package com.google.android.gms.gcm;

public class TaskParams {

    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
