/*
 * Reads loosely typed values as boolean or String, falling back to a default when the object is
 * null or of another type.
 */
package com.meldelix.sdk.mobileads.util;

public class ZadeObjectUtils {

    private ZadeObjectUtils() {}

    private static <Type> Type castObjectOfType(final Object object,
                                                final Class<Type> klass,
                                                final Type defaultTypeValue) {
        // isInstance is false for null, so a wrong type and a missing value both give the default;
        // for example getBoolean("true", false) returns false because a String is not a Boolean.
        if (object == null || !klass.isInstance(object)) {
            return defaultTypeValue;
        }
        return klass.cast(object);
    }

    public static boolean getBoolean(final Object booleanObject, final boolean defaultValue) {
        final Boolean booleanObjectCasted = castObjectOfType(booleanObject, Boolean.class, defaultValue);
        // The cast result is never null here because the boxed default is passed in, so the null
        // branch only guards the unboxing.
        return booleanObjectCasted != null ?
                booleanObjectCasted.booleanValue() :
                defaultValue;
    }

    public static String getString(final Object stringObject, final String defaultValue) {
        final String stringObjectCasted = castObjectOfType(stringObject, String.class, defaultValue);
        // Returns null only when the object is not a String and the default itself is null.
        return stringObjectCasted != null ? stringObjectCasted : defaultValue;
    }
}
