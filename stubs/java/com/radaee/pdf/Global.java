/*
 * Plain stand-in for the Radaee PDF renderer (com.radaee, commercial, not served by any registry):
 * only the members that the app calls.
 */
package com.radaee.pdf;

import android.content.Context;

public class Global {
    public static boolean Init(Context context) {
        return true;
    }
}
