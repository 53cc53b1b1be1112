package calbero.beep.pro.helper;

import android.content.Context;

/**
 * Placeholder entry point; init accepts any context and does nothing.
 */
public class Analytics {

    public static void init(Context context){
        // No analytics are collected.
    }
}
