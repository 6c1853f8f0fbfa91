/*
 * Wraps a single field, looked up by name among one class's own declared fields and made
 * accessible, so that private values can be read. The static safeGetFieldValue helpers build a new
 * wrapper per call and read the value with a type check. They log and return null when the field
 * does not exist. A null class yields an empty wrapper whose hasField is false and whose reads
 * return null.
 */
package com.meldelix.sdk.mobileads.reflection;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * ReflectionField is a lightweight wrapper around a reflected Field. It caches the Field to ease reflecting on it a
 * little more quickly.
 */
public class ReflectionField {

    private static final String LOG_TAG = ReflectionField.class.getSimpleName();

    private final Field mField;


    public ReflectionField(final Class<?> cls, final String fieldName) throws NoSuchFieldException {

        if (cls == null) {
            this.mField = null;
            return;
        }

        // getDeclaredField searches only this class, not its superclasses. It throws
        // NoSuchFieldException rather than returning null, so a missing field reaches the caller.
        final Field field = cls.getDeclaredField(fieldName);

        this.mField = field;
        if (field != null) {
            field.setAccessible(true);
        }
    }


    private static <Type> Type safeGetFieldValue(final Class<Type> clzz, final Class<?> cls, final Object receiver, final String fieldName) {

        Type value = null;

        try {
            final ReflectionField field = new ReflectionField(cls, fieldName);
            if (field.hasField()) {
                // With a null default, a value of the wrong type comes back as null.
                value = field.getObjectOfType(clzz, receiver, null);
            }
        } catch (final NoSuchFieldException exception) {
            Log.w(LOG_TAG, "safeGetFieldValue failed with message: " + exception.toString());
        }

        return value;
    }


    public static <Type> Type safeGetFieldValue(final Class<Type> clzz, final Object receiver, final String fieldName) {
        // The receiver must be non-null, and only its runtime class is searched, so a field
        // declared in a superclass is not found.
        return safeGetFieldValue(clzz, receiver.getClass(), receiver, fieldName);
    }


    public static <Type> Type safeGetStaticFieldValue(final Class<Type> clzz, final Class<?> cls, final String fieldName) {
        // The null receiver makes getObjectOfType take its static read path.
        return safeGetFieldValue(clzz, cls, null, fieldName);
    }


    public <Type> Type getObjectOfType(final Class<Type> clzz, final Object receiver, final Type defaultObject) {

        if (this.mField == null) {
            return null;
        }

        Object value = null;
        try {
            if (receiver != null) {
                value = this.mField.get(receiver);
            } else {
                // Field.get ignores its argument for a static field, so passing clzz here works
                // only when the field is static.
                value = this.mField.get(clzz);
            }
        } catch (final IllegalAccessException exception) {
            Log.e(LOG_TAG, "error getting field " + this, exception);
        }

        // Only a non-null value of another type is replaced by defaultObject, and a null value
        // stays null. For example, a field holding Integer 5 read as String.class with default "x"
        // returns "x".
        if (value != null && !clzz.isInstance(value)) {
            value = defaultObject;
        }

        return clzz.cast(value);
    }


    public boolean hasField() {
        return (this.mField != null);
    }


    public void setObject(final Object receiver, final Object... argList) {

        if (this.mField == null) {
            return;
        }

        try {
            this.mField.set(receiver, argList[0]);
        } catch (final IllegalAccessException exception) {
            Log.e(LOG_TAG, "error setting field " + this, exception);
        }
    }


    /*
     ** Object Overrides
     */

    @Override
    public String toString() {
        return (this.mField == null ? "<null>" : this.mField.getName());
    }

}
