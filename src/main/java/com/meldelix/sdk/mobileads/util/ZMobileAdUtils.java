/*
 * Static helpers for path and URL strings, screen orientation and size, reflective lookup, and
 * reading text from assets or raw resources. Both public readers open a stream, wrap it in a
 * BufferedReader and hand it to the shared readRawTextFile(BufferedReader). They close the reader
 * in a finally block through close, so a read failure still releases the stream.
 */
package com.meldelix.sdk.mobileads.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ZMobileAdUtils {

    private static final String LOG_TAG = ZMobileAdUtils.class.getSimpleName();

    /**
     * Returns the base name of the specified path to a file.
     *
     * For example, :-
     *
     * 1) /foo/bar returns bar
     * 2) baz returns baz
     * 3) /foo/bar/ returns /foo/bar/
     *
     * @param path
     * @return String
     */
    public static String basename(String path) {
        if (path == null) {
            return null;
        }
        // Keep what follows the last separator, unless the separator ends the path
        int i = path.lastIndexOf(File.separator);
        if (i != -1 && i != path.length() - 1) {
            path = path.substring(i + 1);
        }
        return path;
    }

    /**
     * Null is ignored, and an IOException on close is only logged, so callers can use this in
     * finally blocks.
     */
    protected static void close(Closeable reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                if(AdLog.isEnabled()) AdLog.e(LOG_TAG, "reader I/O exception occurred when closing: " + e);
            }
        }
    }

    /**
     * Obtain the base url path for a certain absolute url location.
     *
     * @param absoluteUrl
     * @return
     */
    public static String getBaseUrl(String absoluteUrl) {
        int lastIndex = absoluteUrl.lastIndexOf("/") + 1;
        return absoluteUrl.substring(0, lastIndex);
    }

    public static int getDeviceOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    public static int getDeviceSize(final Activity activity, final boolean getWidth) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        // Converts pixels to density-independent units, for example 1080 px at density 3.0 gives
        // 360.
        return (int)((getWidth ? displayMetrics.widthPixels : displayMetrics.heightPixels) / density);
    }

    public static Field getField(String className, String fieldName) throws ClassNotFoundException, NoSuchFieldException {
        Class<?> klass = Class.forName(className);
        // getDeclaredField finds only fields declared on that class itself, at any access level,
        // not inherited ones.
        return klass.getDeclaredField(fieldName);
    }

    public static Method getMethod(String className, String methodName, Class<?>... parameterClasses) throws ClassNotFoundException, NoSuchMethodException {
        Class<?> klass = Class.forName(className);
        // Like getField, only methods declared on the named class are found, and parameter types
        // must match exactly.
        return klass.getDeclaredMethod(methodName, parameterClasses);
    }

    public static boolean isDeviceInLandscape(Activity activity) {
        return getDeviceOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isDeviceInPortrait(Activity activity) {
        return getDeviceOrientation(activity) == Configuration.ORIENTATION_PORTRAIT;
    }
    /**
     * Read a certain text file which resides in the Android assets folder.
     *
     * @param context
     * @param fileName
     * @return String
     */
    public static String readAssetTextFile(Context context, String fileName) {
        String finalString = null;
        InputStream is;
        // Returns null without touching the asset manager when no name is given.
        if (fileName == null) {
            AdLog.e(LOG_TAG, "fileName specified is null!");
            return null;
        }
        AssetManager assetMgr = context.getAssets();
        BufferedReader reader = null;
        try {
            is = assetMgr.open(fileName);
            reader = new BufferedReader(new InputStreamReader(is));
        } catch (IOException e) {
            // An asset that cannot be opened yields null rather than an exception.
            AdLog.e(LOG_TAG, "InputStream is invalid!");
            return null;
        }
        try {
            finalString = readRawTextFile(reader);
        } finally {
            close(reader);
        }
        return finalString;
    }

    public static String readRawTextFile(Context context, int resid) {
        Resources rs = context.getResources();
        InputStream inputStream = rs.openRawResource(resid);
        // Unlike the asset reader, a missing resource id is not caught here.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String finalString = null;
        try {
            finalString = readRawTextFile(reader);
        } finally {
            close(reader);
        }
        return finalString;
    }

    protected static String readRawTextFile(BufferedReader reader) {
        StringBuilder builder;
        try {
            String line = null;
            builder = new StringBuilder();
            // readLine strips "\n", "\r\n" and "\r", and each line is rejoined with '\n', so line
            // endings come out normalized and a non-empty result always ends with '\n'; an empty
            // input gives an empty string.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
        } catch (IOException e) {
            if(AdLog.isEnabled()) AdLog.e(LOG_TAG, "could not read raw text file:" + e);
            // Any read error discards the partial text and returns null.
            return null;
        }
        return builder.toString();
    }
}
