/*
 * Calls a declared static method or reads a declared field by name through reflection, using
 * setAccessible so that private members can be reached too.
 */
package com.wellevia.framework.base.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reflection helpers; a failure is thrown as an unchecked IllegalStateException. */
public final class Reflect {
    private Reflect() {
    }

    public static Object invokeStaticMethod(Class<?> clazz, String name, Class<?>[] types, Object[] args) {
        try {
            // getDeclaredMethod sees only the methods declared on clazz itself, not inherited
            // ones, and types must match the parameter list exactly or the lookup fails.
            Method method = clazz.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception e) {
            throw new IllegalStateException(clazz.getName() + "." + name, e);
        }
    }

    public static Object getFieldValue(Object target, String name) {
        try {
            // Only the runtime class of target is searched, so a field declared in a superclass is
            // not found; a null target fails inside the try as well and is wrapped the same way.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }
}
