/*
 * Checks the settings list screen. It covers how many rows it has and what they do, and the
 * traffic prompt guarding the lyric and album download switches. It also covers the sleep timer,
 * the choice of sound-effect panel, the background picker and the feedback form, and that choices
 * land in the Music shared preferences. setUp starts the app before each test, and prefs reads the
 * same Music file the screens write. The helpers force a list layout so rows exist, click rows by
 * position with an idle after, and tell a checkbox's state by the drawable resource it was created
 * from. In the seven-row list, row 0 is sound effect, 1 sleep, 2 lyric, 3 album, 4 the row writing
 * 'cara ok', 5 background and 6 feedback.
 */
package cn.talletia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.audiofx.AudioEffect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import cn.talletia.host.StandInServer;
import cn.talletia.music.config.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Host host;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        host = new Host(Host.writeLibrary(tmp.newFolder("music")));
        host.startApp();
        // This is the file Config writes to, as ConfigTest shows, so stored values can be read
        // back here directly.
        prefs = host.app.getSharedPreferences("Music", Context.MODE_PRIVATE);
    }

    private SettingActvity settings() {
        return host.launch(SettingActvity.class, new Intent(host.app, SettingActvity.class));
    }

    /**
     * Measure and layout run on every call, so getChildAt returns the row views as the adapter
     * last bound them.
     */
    private static View row(SettingActvity screen, int position) {
        ListView list = screen.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position);
    }

    private void click(SettingActvity screen, int position) {
        ListView list = screen.getListView();
        // The position is also passed as the id.
        list.performItemClick(row(screen, position), position, position);
        host.idle();
    }

    /**
     * Reads which drawable the checkbox background was inflated from, which is how on and off are
     * told apart here.
     */
    private static int checkbox(SettingActvity screen, int position) {
        ImageView box = (ImageView) row(screen, position).findViewById(R.id.checkbox);
        return shadowOf(box.getBackground()).getCreatedFromResId();
    }

    @Test
    public void theDownloadSwitchesAskOnceAboutTrafficAndPersist() throws Exception {
        SettingActvity screen = settings();
        // The default list has seven rows;
        // theOfflineVariantHasFourRowsEndingInBackgroundAndFeedback shows the offline variant has
        // four.
        assertEquals(7, screen.getListView().getCount());

        // The first lyric click only opens the traffic dialog and leaves supportLyric at
        // LYRIC_NONE until it is confirmed. Ticking is_show and confirming stores BAIDU_LYRIC and
        // clears first_turn_on_lyric.
        click(screen, 2);
        AlertDialog traffic = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Config.LYRIC_NONE, Config.supportLyric);
        ((CheckBox) traffic.findViewById(R.id.is_show)).setChecked(true);
        traffic.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(Config.BAIDU_LYRIC, prefs.getInt("lyric", 0));
        assertFalse(prefs.getBoolean("first_turn_on_lyric", true));
        // A second click turns lyrics off, storing 0.
        click(screen, 2);
        assertEquals(0, prefs.getInt("lyric", -1));
        // reset clears the recorded dialog, so a null latest dialog proves the third click asked
        // nothing, because the box had been ticked.
        ShadowAlertDialog.reset();
        click(screen, 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Config.BAIDU_LYRIC, prefs.getInt("lyric", 0));

        // Album is confirmed without ticking is_show, which stores IMAGE_SOSO. A second click
        // turns it off, and the third click prompts again and is left unconfirmed.
        click(screen, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(Config.IMAGE_SOSO, prefs.getInt("album", 0));
        click(screen, 3);
        ShadowAlertDialog.reset();
        click(screen, 3);
        assertTrue("without the box ticked it asks again", ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Row 4 has no prompt; one click stores 2 under 'cara ok'.
        click(screen, 4);
        assertEquals(2, prefs.getInt("cara ok", 0));

        // A fresh screen reads the stored values. Lyric is on, album is off because the third
        // click was never confirmed, and row 4 is on.
        screen = settings();
        assertEquals(R.drawable.btn_check_on, checkbox(screen, 2));
        assertEquals(R.drawable.btn_check_off, checkbox(screen, 3));
        assertEquals(R.drawable.btn_check_on, checkbox(screen, 4));

        // a row that scrolled away and comes back as another shows that other one
        ListView list = screen.getListView();
        for (int from = 0; from < 2; from++) {
            // getView gets a view built for row 0 or 1 as convertView. Row 3's text and checkbox
            // visibility must be set on the reused view, not left over from the old row.
            View recycled = list.getAdapter().getView(3, list.getAdapter().getView(from, null, list), list);
            assertEquals(host.app.getString(R.string.autoo_download_album),
                    ((TextView) recycled.findViewById(R.id.line)).getText().toString());
            assertEquals(View.VISIBLE, recycled.findViewById(R.id.checkbox).getVisibility());
        }
    }

    @Test
    public void theOfflineVariantHasFourRowsEndingInBackgroundAndFeedback() throws Exception {
        // The flag is set on the shared Config instance before the screen is built, so it changes
        // the list to four rows. There rows 2 and 3 open BackgroundChoice and FeedBackActivity.
        Config.getInstance(host.app).supportOffline = true;
        SettingActvity screen = settings();
        assertEquals(4, screen.getListView().getCount());
        click(screen, 2);
        assertTrue(host.follow(screen) instanceof BackgroundChoice);
        click(screen, 3);
        assertTrue(host.follow(screen) instanceof FeedBackActivity);
    }

    @Test
    public void theSleepRowStartsAndCancelsTheServiceTimer() throws Exception {
        SettingActvity screen = settings();
        // Row 1 opens a list dialog, and its first choice is picked with a null view.
        click(screen, 1);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        host.play(Duration.ofSeconds(3));
        // The first choice is 600000 ms, ten minutes. After 3 s of simulated time the counter
        // reads 3, one per second passed.
        assertEquals(600000L, TimerUtil.getSleepTimer());
        assertEquals(3, TimerUtil.getSleepCounter());
        assertEquals(screen.getString(R.string.timing_turn_off),
                ((TextView) row(screen, 1).findViewById(R.id.line)).getText().toString());

        // Clicking the row again cancels the timer: the counter returns to 0, SetSleep is stored
        // false and the row text goes back to sleeptimer_set.
        click(screen, 1);
        host.play(Duration.ofSeconds(3));
        assertEquals(0, TimerUtil.getSleepCounter());
        assertFalse(prefs.getBoolean("SetSleep", true));
        assertEquals(screen.getString(R.string.sleeptimer_set),
                ((TextView) row(screen, 1).findViewById(R.id.line)).getText().toString());
    }

    @Test
    public void soundEffectOpensTheInstalledPanelElseThePlatformOneWithTheSession() throws Exception {
        PackageInfo fx = new PackageInfo();
        fx.packageName = "com.android.musicfx";
        shadowOf(host.app.getPackageManager()).installPackage(fx);
        // Config is kept in a static instance field. Clearing it makes the next settings screen
        // build a new Config, which sees the package just installed.
        ReflectionHelpers.setStaticField(Config.class, "instance", null);
        SettingActvity screen = settings();
        click(screen, 0);
        Intent panel = shadowOf(screen).getNextStartedActivity();
        // With the musicfx package present, row 0 starts the platform audio-effect control panel
        // and passes the bound service's audio session id.
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, panel.getAction());
        assertEquals(ServiceUtil.sService.getAudioSessionId(), panel.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));

        PackageInfo srs = new PackageInfo();
        srs.packageName = "com.android.srssetting";
        shadowOf(host.app.getPackageManager()).installPackage(srs);
        ReflectionHelpers.setStaticField(Config.class, "instance", null);
        screen = settings();
        click(screen, 0);
        // Once the srssetting package is installed as well and Config is rebuilt, row 0 starts the
        // srsmusic action instead, so that package takes precedence.
        assertEquals("android.intent.action.srsmusic", shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void aChosenBackgroundIsStoredAndShown() throws Exception {
        SettingActvity screen = settings();
        // Row 5 opens BackgroundChoice. After ok and icon3 are clicked, the layout previews
        // shape_background2, and the background button finishes the screen and stores skin 2.
        click(screen, 5);
        BackgroundChoice choice = (BackgroundChoice) host.follow(screen);
        choice.findViewById(R.id.ok).performClick();
        choice.findViewById(R.id.icon3).performClick();
        assertEquals(R.drawable.shape_background2,
                shadowOf(choice.findViewById(R.id.layout).getBackground()).getCreatedFromResId());
        choice.findViewById(R.id.background).performClick();
        assertTrue(choice.isFinishing());
        assertEquals(2, prefs.getInt("skin", -1));

        screen = settings();
        // A new settings screen applies the stored skin to its base_layout.
        assertEquals(R.drawable.shape_background2,
                shadowOf(screen.findViewById(R.id.base_layout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void feedbackIsRefusedEmptyAndOtherwiseReachesTheServer() throws Exception {
        // StandInServer.received returns what arrived at a path as a list of field maps, read
        // below by 'info' and 'contact'.
        StandInServer.start(80);
        SettingActvity screen = settings();
        click(screen, 6);
        FeedBackActivity feedback = (FeedBackActivity) host.follow(screen);
        // Confirming with both fields empty shows feedback_check and keeps the screen open.
        feedback.findViewById(R.id.comfirm).performClick();
        assertEquals(screen.getString(R.string.feedback_check), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // Counting the requests before sending lets the wait below notice the new one even if
        // earlier ones arrived.
        int sent = StandInServer.received("/feedback").size();
        ((EditText) feedback.findViewById(R.id.feedBackContent)).setText("More genres please");
        ((EditText) feedback.findViewById(R.id.feedBackContact)).setText("me@mail.example");
        feedback.findViewById(R.id.comfirm).performClick();
        assertTrue(feedback.isFinishing());
        // The request can arrive after the click returns, so this polls up to 50 times at 100 ms,
        // about five seconds, for the count to grow.
        for (int i = 0; i < 50 && StandInServer.received("/feedback").size() == sent; i++) {
            Thread.sleep(100);
        }
        List<Map<String, String>> received = StandInServer.received("/feedback");
        // The latest request carries the typed content under info and the contact under contact.
        assertEquals("More genres please", received.get(received.size() - 1).get("info"));
        assertEquals("me@mail.example", received.get(received.size() - 1).get("contact"));
    }

    @Test
    public void shareOpensTheDownloadScreenWithoutTheShareApp() throws Exception {
        Activity songs = host.startApp();
        // The same menu item, id 82, is selected before and after the share package is installed.
        // Without that package it opens AliveShareDownload.
        songs.onOptionsItemSelected(new RoboMenuItem(82));
        assertEquals(AliveShareDownload.class.getName(),
                shadowOf(songs).getNextStartedActivity().getComponent().getClassName());

        PackageInfo share = new PackageInfo();
        share.packageName = "cuuca.sendfiles.Activity";
        shadowOf(host.app.getPackageManager()).installPackage(share);
        songs.onOptionsItemSelected(new RoboMenuItem(82));
        // With the package installed the item opens that package instead, with the extra type set
        // to music.
        Intent opened = shadowOf(songs).getNextStartedActivity();
        assertEquals("cuuca.sendfiles.Activity", opened.getComponent().getPackageName());
        assertEquals("music", opened.getStringExtra("type"));
    }
}
