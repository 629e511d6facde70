/*
 * Chooses a theme style id and applies it to an activity before its views are created, then may
 * lock the activity to portrait. The base choice is a light vendor style looked up by name through
 * Reflect, or the device default. PRJ_V72A overrides that with the light device default. When
 * supportOrangeTheme is set, that result is replaced again: the orange-yellow style is used if the
 * system's current theme equals it, otherwise Holo. setDialogMode follows the same steps with
 * dialog variants.
 */
package cn.talletia.music;

import android.app.Activity;
import android.content.res.Resources;

import cn.talletia.music.config.Config;
import cn.talletia.util.Reflect;

import java.lang.reflect.Field;

public class Theme {
    public static final String CURRENT_ZTE_THEME = "sCurrentConfigTheme";
    public static void setActivityMode(Activity act){
        int theme;
        if(Config.getInstance(act).supportTheme == Config.THEME_ZTE_LIGHT){
            theme = Reflect.getInt(android.R.style.class, "Theme_ZTE_Light");
        } else {
            theme = android.R.style.Theme_DeviceDefault;
        }
        // This override runs after the base choice but before the orange-theme check, which can
        // still replace it.
        if(Config.prjID == Config.PRJ_V72A) {
            theme = android.R.style.Theme_DeviceDefault_Light;
        }

		if (Config.getInstance(act).supportOrangeTheme) {
			int themeOrangeYellow = Reflect.getInt(android.R.style.class,
					"Theme_Orange_Yellow");
			// Orange-yellow is used only when the system's current theme, read by reflection, is
			// that same style.
			if (themeOrangeYellow == getCurrentSystemTheme()) {
				theme = themeOrangeYellow;
			} else {
				theme = android.R.style.Theme_Holo;
			}
		}

        // Callers must run this before setContentView, as SettingActvity.onCreate does, so views
        // are inflated with the chosen theme.
        act.setTheme(theme);
        adjustLandMode(act);
    }

    public static void setDialogMode(Activity act){

        int theme;

        if(Config.getInstance(act).supportTheme == Config.THEME_ZTE_LIGHT){
            theme = Reflect.getInt(android.R.style.class, "Theme_ZTE_Light_Dialog");
        } else {
            theme = android.R.style.Theme_DeviceDefault_Dialog;
        }
        if(Config.prjID == Config.PRJ_V72A) {
            theme = android.R.style.Theme_DeviceDefault_Light_Dialog;
        }
       
		if (Config.getInstance(act).supportOrangeTheme) {
			int themeOrangeYellow = Reflect.getInt(android.R.style.class,
					"Theme_Orange_Yellow");
			if (themeOrangeYellow == getCurrentSystemTheme()) {
				theme = Reflect.getInt(android.R.style.class,
						"Theme_Orange_Yellow_Dialog");
			} else {
				theme = android.R.style.Theme_Holo_Dialog;
			}
		}
        act.setTheme(theme);
        adjustLandMode(act);
    }

    /**
     * When landscape support is off, the activity is fixed to portrait.
     */
    private static void adjustLandMode(Activity act) {
        if(!Config.getInstance(act).supportLandMode) {
            act.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }       
    }
    
    /**
     * Reads a private static int field of Resources by reflection, using the name in
     * CURRENT_ZTE_THEME. Any failure, such as a missing field or denied access, prints the stack
     * trace and returns 0.
     */
    public static int getCurrentSystemTheme(){
        int result = 0;
        try {
            Field f = Resources.class.getDeclaredField(CURRENT_ZTE_THEME);
            f.setAccessible(true);
             result = f.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
