package cn.talletia.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;

import cn.talletia.host.MediaLibraryProvider;
import cn.talletia.music.config.Config;
import cn.talletia.music.db.DBHelper;

/**
 * Android's part around the app under Robolectric: the media library over a folder, the media
 * player playing each file for its length, the playback service created and bound for real, the
 * service intents delivered, and each started activity shown in turn.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final File folder;
    public ServiceController<MediaPlaybackService> serviceController;

    public Host(File folder) {
        this.folder = folder;
        // a new process: no settings or database held from an earlier run
        ReflectionHelpers.setStaticField(Config.class, "instance", null);
        Config.supportLyric = Config.LYRIC_NONE;
        ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
        DBHelper.current = 0;
        System.setProperty("music.folder", folder.getAbsolutePath());
        Robolectric.setupContentProvider(MediaLibraryProvider.class, MediaLibraryProvider.AUTHORITY);
        addMediaInfo(folder);
        // storage with room to spare
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        serviceController = Robolectric.buildService(MediaPlaybackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlaybackService.class),
                serviceController.get().onBind(new Intent(app, MediaPlaybackService.class)));
    }

    private static void addMediaInfo(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                addMediaInfo(files[i]);
            } else {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[i].getAbsolutePath()),
                        new ShadowMediaPlayer.MediaInfo((int) MediaLibraryProvider.durationOf(files[i]), 0));
            }
        }
    }

    public MediaPlaybackService service() {
        return serviceController.get();
    }

    /** Lets the main looper run what is due, and hands the started service intents on. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (MediaPlaybackService.class.getName().equals(intent.getComponent().getClassName())) {
                service().onStartCommand(intent, 0, 0);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the clock on, as playback would. */
    public void play(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        idle();
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Shows the activity that the given one started last, null when it started none. */
    public Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : info.activityInfo.name;
            if (from.getClass().getName().equals(name) && info != null
                    && info.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                // a singleTop screen on top takes the intent itself
                ReflectionHelpers.callInstanceMethod(from, "onNewIntent", ClassParameter.from(Intent.class, intent));
                idle();
                return from;
            }
            return launch(Class.forName(name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher and follows each screen it opens; returns the last one. */
    public Activity startApp() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
                launcher);
        for (Activity next = follow(screen); next != null; next = follow(screen)) {
            screen = next;
        }
        return screen;
    }

    /** Three songs by two artists on three albums, in two genres and two folders. */
    public static File writeLibrary(File folder) throws Exception {
        MediaLibraryProvider.writeSong(new File(folder, "rock/alpha.wav"), "Alpha", "Ann", "First", "Rock", 3);
        MediaLibraryProvider.writeSong(new File(folder, "rock/bravo.wav"), "Bravo", "Ann", "Second", "Rock", 4);
        MediaLibraryProvider.writeSong(new File(folder, "tunes/charlie.wav"), "Charlie", "Bob", "Third", "Jazz", 5);
        return folder;
    }

    /** The home screen's widget host: an update for the provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
