/*
 * Sends messages to the Android log or to standard output, under static switches, and can also
 * append each message to a text file. Each public log method checks debug first and then passes
 * the bare message to debugIntoFILE. That method checks debugInFile on its own, so the file copy
 * is written only when both switches are on. All state is static and shared across the whole
 * process.
 */
package com.galvevio.logger;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Logger {

    public static final String FILE_URL = "/sdcard/debug_mtanyct.txt";
    /**
     * Tag used by the one-argument errorLog and iLog overloads.
     */
    private static String appName = "Samaj";
    private static boolean debug = true;
    // Off: a file on shared storage can be read by any app with storage access.
    private static boolean debugInFile = false;

    public static void systemLog(String message) {
        if (debug) {
            System.out.println(message);
            debugIntoFILE(message);
        }
    }

    public static void errorLog(String message) {
        if (debug) {
            Log.e(appName, message);
            debugIntoFILE(message);
        }
    }

    /**
     * The tag goes only to Log.e; the file copy holds the message alone.
     */
    public static void errorLog(String tag, String message) {
        if (debug) {
            Log.e(tag, message);
            debugIntoFILE(message);
        }
    }

    public static void iLog(String message) {
        if (debug) {
            Log.i(appName, message);
            debugIntoFILE(message);
        }
    }

    public static void iLog(String tag, String message) {
        if (debug) {
            Log.i(tag, message);
            debugIntoFILE(message);
        }
    }

    /**
     * Appends the message and then a dashed separator line. An IOException is printed and
     * swallowed, so callers never see a failure.
     */
    public static void debugIntoFILE(String msg) {

        if (debugInFile) {
            File f = new File(FILE_URL);
            try {
                if (!f.exists()) {
                    f.createNewFile();
                }
                // Passing true opens the file in append mode, which keeps earlier entries. close
                // runs in finally even when write throws.
                FileOutputStream fos = new FileOutputStream(f, true);
                try {
                    fos.write((msg+"\n--------------------------------\n").getBytes());
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
