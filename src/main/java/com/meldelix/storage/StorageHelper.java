/*
 * Stores and reads string values either in one private SharedPreferences file or as files under a
 * fixed folder in the public Documents directory, where the key becomes the file name. Preference
 * writes go through an editor with apply(); external writes create the folder if needed, write
 * UTF-8 bytes and open read and write permissions to all users, and reads decode the whole file
 * back as UTF-8. Most failures are caught and reported as false or as the caller's default. Trace
 * output is gated by one static flag that setVerboseDebugging toggles for all callers.
 */
package com.meldelix.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageHelper {
    private static final String DIRECTORY_NAME = "com.meldelix.csr3";
    /**
     * Resolved once at class load, so every external read and write uses the same folder.
     */
    private static final File EXTERNAL_DIRECTORY =
            new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOCUMENTS),
                    DIRECTORY_NAME);
    private static final String PREFERENCE_FILE_KEY =
            "com.meldelix.csr3.PREFERENCE_FILE";
    /**
     * Prefixes each trace line with a timestamp down to milliseconds.
     */
    private static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    private static boolean VerboseDebugging = false;

    /**
     * Prints to standard output only while the flag is on; callers still build their message
     * strings when it is off.
     */
    public static void Debug(String message) {
        if(!VerboseDebugging) {
            return;
        }
        System.out.println(DateFormat.format(new Date()) + " - " + message);
    }

    public static void setVerboseDebugging(boolean verboseDebugging) {
        // The confirmation line is logged after assignment, so it appears only when tracing is
        // being switched on.
        VerboseDebugging = verboseDebugging;
        Debug("StorageHelper:setVerboseDebugging VerboseDebugging: " + VerboseDebugging);
    }

    /////////////////////////////////////////////////////
    // Shared preferences (internal)
    /////////////////////////////////////////////////////
    public static boolean putStringInSharedPreferences(Context context, String key, String value) {
        try {
            Debug("StorageHelper:putStringInSharedPreferences:-- START key: " + key + ", value: '" + value + "'");
            // All three preference methods open the same named file in MODE_PRIVATE, so keys share
            // one namespace across callers.
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_KEY, context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(key, value);
            // apply() queues the write without reporting disk errors, so true means the edit was
            // accepted, not that it reached storage.
            prefsEditor.apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean removeStringFromSharedPreferences(Context context, String key, String value) {
        try {
            Debug("StorageHelper:removeStringFromSharedPreferences:-- START key: " + key);
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_KEY, context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Only the key is used; removing a key that is not present still returns true.
            prefsEditor.remove(key);
            prefsEditor.apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getStringFromSharedPreferences(Context context, String key, String defaultValue) {
        try {
            Debug("StorageHelper:getStringFromSharedPreferences:-- START key: " + key + ", defaultValue: '" + defaultValue + "'");
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE_KEY, context.MODE_PRIVATE);
            // Returns defaultValue when the key is absent; a non-String value stored under the key
            // throws ClassCastException, which is caught below and also yields defaultValue.
            String result = prefs.getString(key, defaultValue);
            Debug("StorageHelper:getStringFromSharedPreferences key: " + key + ", defaultValue: '" + defaultValue + "', result: '" + result + "'");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /////////////////////////////////////////////////////
    // External storage
    /////////////////////////////////////////////////////
    public static boolean putStringInExternalFile(String key, String value) {
        boolean result = true;
        Debug("StorageHelper:putStringInExternalFile:-- START key: " + key + ", value: '" + value + "'");
        // The key is used as a relative path, so a key containing separators lands in a subfolder,
        // which the mkdirs step below creates.
        File file = new File(EXTERNAL_DIRECTORY, key);
        Debug("StorageHelper:putStringInExternalFile key: " + key + ", file: '" + file + "'");
        // Create the necessary directory path.
        if(!file.getParentFile().exists()) {
            Debug("StorageHelper:putStringInExternalFile key: " + key +
                    ", attempting to make file.getParentFile(): '" + file.getParentFile() + "'");
            // If the folder cannot be created, the method returns false before opening any stream.
            result = file.getParentFile().mkdirs();
            if(!result) {
                Debug("StorageHelper:putStringInExternalFile, Error, unable to write key: " + key + ", file: '" + file + "'" +
                        ", unable to make the required directory path(" + file.getParentFile() + ").");
                return result;
            }
        }

        // The outer catch covers opening and closing the stream, the inner catch covers writing
        // and the permission step; either path sets the result to false.
        try (FileOutputStream io = new FileOutputStream(file)) {
            try {
                Debug("StorageHelper:putStringInExternalFile key: " + key + ", writing file: " + file);
                io.write(value.getBytes(StandardCharsets.UTF_8));
                Debug("StorageHelper:putStringInExternalFile written key: " + key + " to file: '" + file + "'" +
                        "....OK, setting permissions as we will lose access upon reinstall");
                // Set permissions, this is important so that we can read the file after reinstalling apk.
                result = file.setReadable(true, false) && file.setWritable(true, false);
                // Passing false as ownerOnly grants access to all users; because of the
                // short-circuit, setWritable is skipped when setReadable fails.
                if(!result) {
                    throw new Exception("StorageHelper:putStringInExternalFile Unable to se file: " + file + " permissions...");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        // True only when the folder exists, the bytes were written and both permission calls
        // succeeded.
        return result;
    }

    public static String getStringFromExternalFile(String key, String defaultValue) {
        Debug("StorageHelper:getStringFromExternalFile:-- START key: " + key + ", defaultValue: '" + defaultValue + "'");
        File file = new File(EXTERNAL_DIRECTORY, key);
        Debug("StorageHelper:getStringFromExternalFile:-- START key: " + key + ", file: " + file);
        // A missing file returns the default without opening anything.
        if(!file.exists()) {
            Debug("StorageHelper:getStringFromExternalFile:-- START key: " + key + ", file: " + file + ", does not exist.");
            return defaultValue;
        }
        try (FileInputStream io = new FileInputStream(file)) {
            try {
                // The buffer is sized from file.length(), so a 5-byte file gives a 5-byte buffer
                // that is then decoded as one UTF-8 string.
                byte[] byteArray = new byte[(int)file.length()];
                io.read(byteArray);
                String result = new String(byteArray, StandardCharsets.UTF_8);
                Debug("StorageHelper:getStringFromExternalFile:-- START key: " + key + ", file: " + file + ", result: " + result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when opening, reading or closing the file threw.
        return defaultValue;
    }
}
