/*
 * Plain stand-in for Google Play services' client library (com.google.android.gms), which only talks
 * to the Play services app that no machine here has. Only the members that the app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
