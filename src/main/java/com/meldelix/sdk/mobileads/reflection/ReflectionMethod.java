/*
 * Wraps one method, found by name and exact parameter types among a class's declared methods and
 * made accessible. It invokes the method and checks the result against an expected type.
 * invokeObject is the only path that calls the method, and the typed variants narrow its result,
 * falling back to a default on a mismatch. safeReflectionCall builds a wrapper per call from an
 * ordered map of parameter types to arguments, logging and returning null when no such method
 * exists.
 */
package com.meldelix.sdk.mobileads.reflection;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;

/**
 * ReflectionMethod is a lightweight wrapper around a reflected Method. It caches the Method to ease reflecting on it a
 * little more quickly.
 */
public class ReflectionMethod {

    private static final String LOG_TAG = ReflectionMethod.class.getSimpleName();

    public static final String Instantiate = "instantiate";

    private final Method mMethod;


    public ReflectionMethod(final Class<?> cls, final String methodName, final Class<?>... argList) throws NoSuchMethodException {

        if (cls == null) {
            this.mMethod = null;
            return;
        }

        // Only methods declared on this class are searched, not inherited ones. A missing method
        // throws NoSuchMethodException.
        final Method method = cls.getDeclaredMethod(methodName, argList);

        this.mMethod = method;
        if (method != null) {
            method.setAccessible(true);
        }
    }


    public static <Type> Type safeReflectionCall(final Class<Type> clzz, final Object receiver, final String methodName, LinkedHashMap<Class<?>, Object> paramMap) {

        Type value = null;

        if (paramMap == null) {
            paramMap = new LinkedHashMap<Class<?>, Object>();
        }

        try {
            // The map's insertion order gives both the parameter type list and the argument order.
            // Because keys are classes, each parameter type can appear only once. For example,
            // {String.class: "x", int.class: 3} looks up m(String, int) and calls m("x", 3).
            final ReflectionMethod method = new ReflectionMethod(receiver.getClass(), methodName, paramMap.keySet().toArray(new Class<?>[paramMap.size()]));
            if (method.hasMethod()) {
                // A null clzz invokes the method only for its effects, and the call returns null.
                if (clzz == null) {
                    method.invokeObject(receiver, (Object[]) paramMap.values().toArray(new Object[paramMap.size()]));
                } else {
                    value = method.invokeObjectOfType(receiver, clzz, null, (Object[]) paramMap.values().toArray(new Object[paramMap.size()]));
                }
            }
        } catch (final NoSuchMethodException exception) {
            Log.w(LOG_TAG, "safeReflectionCall failed with message: " + exception.toString());
        }

        return value;
    }


    public boolean hasMethod() {
        return (this.mMethod != null);
    }


    public boolean invokeBoolean(final Object receiver, final boolean defaultValue, final Object... args) {

        final Boolean value = this.invokeObjectOfType(receiver, Boolean.class, null, args);
        if (value != null) {
            return value.booleanValue();
        }

        return defaultValue;
    }


    public int invokeInt(final Object receiver, final int defaultValue, final Object... args) {

        final Integer value = this.invokeObjectOfType(receiver, Integer.class, null, args);
        if (value != null) {
            return value.intValue();
        }

        return defaultValue;
    }


    public Object invokeObject(final Object receiver, final Object... args) {

        if (this.mMethod == null) {
            return null;
        }

        try {
            // An exception thrown by the target arrives wrapped in InvocationTargetException and
            // is logged, after which null is returned. IllegalArgumentException from mismatched
            // arguments is not caught here.
            return this.mMethod.invoke(receiver, args);
        }catch (final InvocationTargetException exception) {
            Log.e(LOG_TAG, "error calling method " + this, exception);
        } catch (final IllegalAccessException exception) {
            Log.e(LOG_TAG, "error calling method " + this, exception);
        }

        return null;
    }


    public <Type> Type invokeObjectOfType(final Object receiver, final Class<Type> clzz, final Type defaultValue, final Object... args) {

        if (this.mMethod == null) {
            // Without a method the result is null even when a default is given, and a null result
            // from the call is never replaced by the default.
            return null;
        }

        Object value = this.invokeObject(receiver, args);
        // A non-null result of another type becomes defaultValue. For example, a method returning
        // Integer 7 called through invokeString with "d" returns "d".
        if (value != null && !clzz.isInstance(value)) {
            value = defaultValue;
        }

        return clzz.cast(value);
    }


    public String invokeString(final Object receiver, final String defaultValue, final Object... args) {
        return this.invokeObjectOfType(receiver, String.class, defaultValue, args);
    }

    /*
     ** Object Overrides
     */

    @Override
    public String toString() {
        return (this.mMethod == null ? "<null>" : this.mMethod.getName());
    }

}
