/*
 * Static wrappers over Java reflection that answer with booleans, -1 or null instead of checked
 * exceptions, printing the stack trace for most failures. hasField, getInt and both hasMethod
 * overloads search only members declared by the class itself, not inherited ones. getMethod
 * searches public members, inherited ones included, and invoke calls a Method on a target.
 */
package cn.talletia.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射API
 *
 */
public class Reflect {

    Field field;
    Method method;

    /**
     * 判断是否属于某类的某个字段
     *
     * @param clazz
     * @param fieldName
     * @return
     */
    public static boolean hasField(Class<?> clazz, String fieldName) {
        try {
            // Finds private fields too, but not fields of a superclass.
            clazz.getDeclaredField(fieldName);
            return true;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getInt(Class<?> clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            // The Class object is passed as the target, which the lookup ignores for static
            // fields; a field that cannot be accessed gives -1, and so does a field whose value
            // really is -1.
            return field.getInt(clazz);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean hasMethod(Class<?> clazz, String funcName) {
        try {
            // Matches only a method that takes no arguments.
            clazz.getDeclaredMethod(funcName);
            return true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean hasMethod(Class<?> clazz, String funcname,
                                    Class<?>[] parClazz) {
        try {
            // The parameter types must match the declaration exactly.
            clazz.getDeclaredMethod(funcname, parClazz);
            return true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static Method getMethod(Object obj, String cmd, Class<?>[] parTypes) {
        Method method = null;
        try {
            // Null when no public method matches; IllegalArgumentException is dropped without a
            // trace.
            method = obj.getClass().getMethod(cmd, parTypes);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
        }

        return method;
    }

    public static Object invoke(Object obj, Method method, Object[] params) {
        Object result = null;

        try {
            // A static method accepts a null obj. An exception thrown by the method itself arrives
            // as InvocationTargetException and yields null, the same as a void method's result.
            result = method.invoke(obj, params);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return result;
    }
}
