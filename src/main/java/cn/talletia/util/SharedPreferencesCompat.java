/*
 * Saves SharedPreferences edits with Editor.apply when the runtime has it and with commit
 * otherwise. The lookup runs once, when the class loads, and its result is cached. apply calls it
 * by reflection and falls back to commit if the call throws.
 */
package cn.talletia.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {
    /**
     * Null when Editor has no public apply method.
     */
    private static final Method sApplyMethod = findApplyMethod();
    /**
     * 查找Editor提供的apply方法。
     *
     * @return 成功返回方法，失败返回null。
     */
    private static Method findApplyMethod() {
        try {
            Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
            return cls.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fall through
        }
        return null;
    }

    /**
     * 通过反射调用apply方法，不可用时回落到commit。
     *
     * @param editor
     */
    public static void apply(SharedPreferences.Editor editor) {
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
                // fall through
            }
        }
        // Reached when apply is missing or its call failed; commit writes at once and its boolean
        // result is ignored.
        editor.commit();
    }
}
