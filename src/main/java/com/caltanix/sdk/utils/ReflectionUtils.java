/*
 * Thin wrappers over Java reflection that load classes by name, create instances and invoke
 * methods. Some methods pass checked exceptions on to the caller. Others catch every Exception and
 * return null or false, so a null result from them can mean a failure or a method that returned
 * null or void.
 */
package com.caltanix.sdk.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionUtils {
    /**
     * getMethod finds only public methods, inherited ones included.
     */
    private static Object invokeMethod(Class clazz, String methodName, Object object, Class[] paramTypes, Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = clazz.getMethod(methodName, paramTypes);
        return method.invoke(object, args);
    }

    /**
     * getDeclaredMethod finds methods of any access, but only those declared on clazz itself and
     * not inherited ones. setAccessible lets private ones be called.
     */
    private static Object invokeDeclaredMethod(Class clazz, String methodName, Object object, Class[] paramTypes, Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = clazz.getDeclaredMethod(methodName, paramTypes);
        method.setAccessible(true);
        return method.invoke(object, args);
    }

    /**
     * Class.forName never returns null, so this is true whenever the class loads, and loading runs
     * its static initializers. Errors such as ExceptionInInitializerError are not caught.
     */
    public static boolean classExists(String className) {
        try {
            return (Class.forName(className) != null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Needs a no-argument constructor that can be accessed.
     */
    public static Object createDefaultInstance(Class clazz) throws InstantiationException, IllegalAccessException {
        return clazz.newInstance();
    }

    public static Object createDefaultInstance(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return createDefaultInstance(forName(className));
    }

    /**
     * getConstructor matches only a public constructor whose parameter types equal paramTypes
     * exactly.
     */
    public static Object createInstance(String className, Class[] paramTypes, Object... args) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        Class clazz = Class.forName(className);
        Constructor constructor = clazz.getConstructor(paramTypes);
        return constructor.newInstance(args);
    }

    public static Class forName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * object must be non-null, and the method is looked up on its class at run time.
     */
    public static Object invokeInstanceMethod(Object object, String methodName, Class[] paramTypes, Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class objectClass = object.getClass();
        return invokeMethod(objectClass, methodName, object, paramTypes, args);
    }

    /**
     * Builds a new instance with the no-argument constructor on every call, invokes the method on
     * it, then drops the instance.
     */
    public static Object invokeInstanceMethod(String className, String methodName, Class[] paramTypes, Object... args) {
        try {
            Class clazz = Class.forName(className);
            Object object = createDefaultInstance(className);
            return invokeMethod(clazz, methodName, object, paramTypes, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The target is passed as null, so the method must be static. Any declared method works,
     * whatever its access.
     */
    public static Object invokePrivateStaticMethod(String className, String methodName, Class[] paramTypes, Object... args) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class clazz = Class.forName(className);
        return invokeDeclaredMethod(clazz, methodName, null, paramTypes, args);
    }

    public static Object invokeStaticMethod(String className, String methodName, Class[] paramTypes, Object... args) {
        try {
            Class clazz = Class.forName(className);
            return invokeMethod(clazz, methodName, null, paramTypes, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks only for a public method with no parameters, so methodExists("X", "run") is false
     * when X has only run(int).
     */
    public static boolean methodExists(String className, String methodName) {
        try {
            Class clazz = Class.forName(className);
            clazz.getMethod(methodName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
