/*
 * Loads the native apexrsa library when the class initialises and declares two native methods
 * implemented there.
 */
package com.selmelin.deviceinfo.library;

class RsaNative {
    static {
        System.loadLibrary("apexrsa");
    }

    public native String a(boolean pub);

    public native String b(String content);
}
