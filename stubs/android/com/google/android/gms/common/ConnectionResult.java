/*
 * Stand-in for Google Play services' ConnectionResult (Play services is a separate program on a
 * phone and its client is not served as a library here): the result codes that the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
