/*
 * Creates a dynamic Proxy for an interface given as a Class and routes every call on it to this
 * object's invoke, which subclasses supply. A subclass hands getInterfaceImplementation to code
 * expecting that interface. Inside invoke it uses the typed helpers to pull arguments, which fall
 * back to defaults when an index is out of range, the value is null or the type differs. A null
 * interface leaves no implementation.
 */
package com.meldelix.sdk.mobileads.reflection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * ReflectionInterfaceProxy is an abstract class implementing InvocationHandler which provides a clean interface to a
 * Proxy implementation of an android interface not available at SDK runtime (without reflection).
 */
public abstract class ReflectionInterfaceProxy implements InvocationHandler {

    private final Object mInterfaceImplementation;


    public ReflectionInterfaceProxy(final Class<?> interfaze) {
        if (interfaze != null) {
            // The proxy uses the interface's own class loader and sends every call to this
            // instance as its handler.
            this.mInterfaceImplementation = Proxy.newProxyInstance(
                    interfaze.getClassLoader(),
                    new Class<?>[]{interfaze},
                    this);
        } else {
            this.mInterfaceImplementation = null;
        }
    }


    protected <Type> Type getArgOfType(final Object[] args, final int argIndex, final Class<Type> clzz, final Type defaultValue) {

        // isInstance is false for null, so a null argument also yields the default. For example,
        // with args {"a", 3}, asking index 1 as Integer gives 3, while index 2 gives the default.
        if (args != null && args.length > argIndex && clzz.isInstance(args[argIndex])) {
            return clzz.cast(args[argIndex]);
        }

        return defaultValue;
    }


    protected boolean getBooleanArg(final Object[] args, final int argIndex, final boolean defaultValue) {

        // Primitive arguments reach invoke boxed, so booleans are matched as Boolean.
        final Boolean value = this.getArgOfType(args, argIndex, Boolean.class, null);

        if (value != null) {
            return value.booleanValue();
        }

        return defaultValue;
    }


    protected int getIntArg(final Object[] args, final int argIndex, final int defaultValue) {

        final Integer value = this.getArgOfType(args, argIndex, Integer.class, null);

        if (value != null) {
            return value.intValue();
        }

        return defaultValue;
    }


    public Object getInterfaceImplementation() {
        return this.mInterfaceImplementation;
    }


    protected String getStringArg(final Object[] args, final int argIndex, final String defaultValue) {
        return this.getArgOfType(args, argIndex, String.class, defaultValue);
    }


    protected boolean isParameterOfType(final Class<?>[] parameterTypes, final int parameterIndex, final Class<?> clzz) {
        // Compares classes by identity, so a subclass does not match and int.class differs from
        // Integer.class.
        return (parameterTypes != null && parameterTypes.length > parameterIndex && parameterTypes[parameterIndex] == clzz);
    }


    /*
     ** Object Overrides
     */

    @Override
    public String toString() {
        return (this.mInterfaceImplementation == null ? "<null>" : this.mInterfaceImplementation.getClass().getSimpleName());
    }

}
