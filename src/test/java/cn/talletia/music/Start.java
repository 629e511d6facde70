package cn.talletia.music;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.talletia.host.MediaLibraryProvider;
import cn.talletia.host.StandInServer;

/**
 * The start: the app as Android would run it, under Robolectric, from its launcher, over a music
 * folder (the first argument, else target/music with three songs it writes), with the stand-in
 * server running. Prints what the resulting screen shows.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        boolean given = args.length > 0 && !args[0].isEmpty();
        File folder = new File(given ? args[0] : "target/music");
        if (!given && !folder.exists()) {
            MediaLibraryProvider.writeSong(new File(folder, "Morning.wav"), "Morning", "The Larks", "Daybreak", "Pop", 30);
            MediaLibraryProvider.writeSong(new File(folder, "Noon.wav"), "Noon", "The Larks", "Daybreak", "Pop", 40);
            MediaLibraryProvider.writeSong(new File(folder, "Night.wav"), "Night", "Owl", "Late", "Jazz", 50);
        }
        System.setProperty("music.folder", folder.getAbsolutePath());
        StandInServer.start(80);
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the app from the launcher, following each screen that starts. */
    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() throws Exception {
            Activity screen = new Host(new File(System.getProperty("music.folder"))).startApp();
            System.out.println("== " + screen.getClass().getSimpleName() + " ==");
            print(screen.getWindow().getDecorView());
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
