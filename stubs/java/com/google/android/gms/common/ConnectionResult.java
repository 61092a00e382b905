/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry serves. Play
 * services are taken as present on this machine.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
