/*
 * Builds Config for faked device models and checks what the constructor derives: the static
 * project id, feature flags, effect probes, preference storage and the theme chosen from the
 * result. forModel overwrites Build.MODEL by reflection and then constructs a new Config, so every
 * check goes through the constructor's model branches. setUp resets the static prjID to PRJ_WHICH,
 * because an unmatched model leaves whatever value was there before.
 */
package cn.talletia.music.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.talletia.music.Theme;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Config.prjID = Config.PRJ_WHICH;
    }

    private Config forModel(String model) {
        // Build.MODEL is a static final field, so only reflection can change it.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        return new Config(app);
    }

    @Test
    public void unmatchedModelKeepsNoProjectAndLeavesGuardedScreensReachable() {
        Config config = forModel("robolectric");
        // An unmatched model leaves prjID alone and copies SDK_INT into androidOS. The tab and
        // offline flags stay off, and alive share, sound effect and feedback stay on.
        assertEquals(Config.PRJ_WHICH, Config.prjID);
        assertEquals(Build.VERSION.SDK_INT, config.androidOS);
        assertFalse(config.supportTabFovarite);
        assertFalse(config.supportTabTopTen);
        assertFalse(config.supportOffline);
        assertTrue(config.supportAliveShare && config.supportSoundEffect && config.supportFeedback);
    }

    @Test
    public void modelBranchSetsItsProjectAndFlags() {
        Config config = forModel("ZTE T83");
        assertEquals(Config.PRJ_P893A30, Config.prjID);
        assertTrue(config.supportTabTopTen);
        // a later construction for an unmatched model keeps the previous project
        forModel("robolectric");
        assertEquals(Config.PRJ_P893A30, Config.prjID);
    }

    @Test
    public void effectProbesFollowInstalledPackagesUnlessTheModelClearsThem() {
        PackageInfo fx = new PackageInfo();
        fx.packageName = "com.android.musicfx";
        shadowOf(app.getPackageManager()).installPackage(fx);
        assertTrue(forModel("robolectric").supportMusicFx);
        // The musicfx package is installed, yet the branches for these two model strings force
        // supportDolby and supportMusicFx off.
        assertFalse(forModel("ZTE Blade V").supportDolby);
        assertFalse(forModel("Grand S Flex").supportMusicFx);
    }

    @Test
    public void downloadSettingsAreSharedAndStoredInTheMusicFile() {
        Config config = forModel("robolectric");
        assertEquals(Config.IMAGE_NONE, Config.supportAlbum);
        // SetSupportLyric writes the static supportLyric shared by every Config: BAIDU_LYRIC when
        // on, LYRIC_NONE when off.
        config.SetSupportLyric(true);
        assertEquals(Config.BAIDU_LYRIC, Config.supportLyric);
        config.SetSupportLyric(false);
        assertEquals(Config.LYRIC_NONE, Config.supportLyric);

        // The value written through mPreferences is read back from the Music file, so the two are
        // the same preferences.
        config.mPreferences.edit().putBoolean("SetSleep", true).commit();
        assertTrue(app.getSharedPreferences("Music", Context.MODE_PRIVATE).getBoolean("SetSleep", false));
    }

    @Test
    public void v72aGetsTheLightThemeAndOthersTheDefault() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        forModel("V72A");
        Theme.setActivityMode(activity);
        assertEquals(android.R.style.Theme_DeviceDefault_Light, (int) shadowOf(activity).callGetThemeResId());

        Config.prjID = Config.PRJ_WHICH;
        // Build.MODEL is still V72A at this second call, so the switch to the default theme shows
        // the theme follows prjID, not the model.
        Theme.setActivityMode(activity);
        assertEquals(android.R.style.Theme_DeviceDefault, (int) shadowOf(activity).callGetThemeResId());
    }
}
