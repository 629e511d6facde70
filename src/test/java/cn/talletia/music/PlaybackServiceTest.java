/*
 * Exercises the bound playback service from the outside. setUp writes a library of three songs
 * into a temporary folder, binds the service through a throwaway activity and opens every song as
 * the queue. Each test then drives the service through several routes: direct
 * IMediaPlaybackService calls, media-button and noisy-audio broadcasts, widget clicks, or the
 * sleep-timer broadcast. It reads the outcome back through ServiceUtil's static helpers. host.play
 * with a duration lets that much playback time pass, which is how songs are made to finish and
 * timers to fire. host.idle runs pending main-looper work, so asserts follow it.
 */
package cn.talletia.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.talletia.music.config.Config;
import cn.talletia.music.db.DBUtils;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Host host;
    private IMediaPlaybackService service;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh folder; the asserts below rely on it holding Alpha, Bravo and
        // Charlie with ids 1 to 3, each 3000 ms long.
        host = new Host(Host.writeLibrary(tmp.newFolder("music")));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The connection is only read after idle, so ServiceUtil.sService is taken once the
        // binding callback has had its turn.
        new ServiceObject(screen).bindService();
        host.idle();
        service = ServiceUtil.sService;
        // Opening all songs at position 0 makes Alpha, index 0, the current track at the start of
        // every test.
        service.open(DBUtils.getAllSongs(host.app), 0);
    }

    @Test
    public void playsTheQueueForwardAndBackAndSeeks() throws Exception {
        service.play();
        assertTrue(ServiceUtil.isPlaying());
        assertEquals("Alpha", ServiceUtil.getCurrentString("track"));
        service.next();
        assertEquals("Bravo", ServiceUtil.getCurrentString("track"));
        assertEquals(1, ServiceUtil.getCurrentLong("queue"));
        service.prev();
        assertEquals("Alpha", ServiceUtil.getCurrentString("track"));
        // Alpha was played twice yet appears once, as id 1 ahead of Bravo's 2, so the recent list
        // keeps one entry per song with the latest first.
        assertArrayEquals("recently played, latest first", new long[] { 1, 2 }, service.getRecentPlayedList());
        ServiceUtil.seek(1500);
        host.idle();
        assertEquals(1500, ServiceUtil.getCurrentLong("position"));
        assertEquals(3000, ServiceUtil.getCurrentLong("duration"));
        // Seeking to 1500 ms then letting 1600 ms pass crosses the 3000 ms end, so the queue moves
        // on to Bravo and keeps playing.
        host.play(Duration.ofMillis(1600));
        assertEquals("Bravo", ServiceUtil.getCurrentString("track"));
        assertTrue(ServiceUtil.isPlaying());
    }

    @Test
    public void theEndOfTheQueueFollowsTheRepeatMode() throws Exception {
        // Index 2 is Charlie, the last of three songs; six seconds is more than its 3000 ms
        // length.
        service.setQueuePosition(2);
        host.play(Duration.ofSeconds(6));
        assertFalse("repeat off stops after the last song", ServiceUtil.isPlaying());
        assertEquals("Charlie", ServiceUtil.getCurrentString("track"));

        // After the stop, play restarts from the last song, and with REPEAT_ALL the end of the
        // queue wraps back to Alpha instead of stopping.
        service.setRepeatMode(Defs.REPEAT_ALL);
        service.play();
        host.play(Duration.ofSeconds(6));
        assertEquals("Alpha", ServiceUtil.getCurrentString("track"));
        assertTrue(ServiceUtil.isPlaying());

        // Four seconds is past Alpha's 3000 ms end, so REPEAT_CURRENT must restart the same song
        // rather than advance.
        service.setRepeatMode(Defs.REPEAT_CURRENT);
        host.play(Duration.ofSeconds(4));
        assertEquals("Alpha", ServiceUtil.getCurrentString("track"));
        assertTrue(ServiceUtil.isPlaying());
    }

    @Test
    public void shuffleNeverRepeatsTheSongAndPrevGoesBack() throws Exception {
        service.setShuffleMode(Defs.SHUFFLE_NORMAL);
        service.play();
        // Each round checks that next picks a different song and prev returns to the one before
        // it. The final next moves the shuffle on, so the ten rounds cover ten successive steps.
        for (int i = 0; i < 10; i++) {
            String before = ServiceUtil.getCurrentString("track");
            service.next();
            String after = ServiceUtil.getCurrentString("track");
            assertNotEquals(before, after);
            service.prev();
            assertEquals(before, ServiceUtil.getCurrentString("track"));
            service.next();
        }
    }

    @Test
    public void favouriteOnAndOff() throws Exception {
        // The id of the current song is used both to add and to remove it, and isFavorite and
        // isFavorites must agree with it.
        long id = service.getAudioId();
        assertFalse(service.isFavorite());
        service.addToFavorite(id);
        assertTrue(service.isFavorite());
        assertTrue(service.isFavorites(id));
        service.removeFromFavorite(id);
        assertFalse(service.isFavorite());
    }

    /**
     * One second of playback passes before each press. A down and an up event then go out as
     * media-button broadcasts sharing one timestamp, with an idle after each so the receiver
     * handles them in order.
     */
    private void press(int keyCode) {
        host.play(Duration.ofSeconds(1));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, keyCode, 0)));
            host.idle();
        }
    }

    @Test
    public void headsetButtonTogglesAndUnpluggingPauses() throws Exception {
        // mLaunched is a static field and keeps its value across tests, so it is reset to start
        // the receiver from the same state every time.
        ReflectionHelpers.setStaticField(MediaButtonIntentReceiver.class, "mLaunched", false);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(ServiceUtil.isPlaying());
        host.play(Duration.ofSeconds(1));
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(ServiceUtil.isPlaying());
        assertNull("a short press opens no screen", shadowOf(host.app).getNextStartedActivity());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Bravo", ServiceUtil.getCurrentString("track"));

        // where the hook has gestures, a double click plays, whatever keys came before
        Config.getInstance(host.app).supportWireConTrol = true;
        // Pausing first makes the double click's effect visible as a switch to playing; the track
        // staying Bravo shows the gesture does not skip.
        service.pause();
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        // Thread.sleep waits in wall-clock time, not simulated time, before idle runs whatever the
        // two presses left pending.
        Thread.sleep(1000);
        host.idle();
        assertTrue(ServiceUtil.isPlaying());
        assertEquals("Bravo", ServiceUtil.getCurrentString("track"));

        service.play();
        // ACTION_AUDIO_BECOMING_NOISY is the platform broadcast sent when audio output is about to
        // be unplugged; the service must pause on it.
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.idle();
        assertFalse(ServiceUtil.isPlaying());
    }

    @Test
    public void widgetShowsThePlayingTitleAndItsButtonsReachTheService() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(host.app);
        // getViewFor returns the widget's current views, so the test fetches them again after each
        // change instead of keeping the old view.
        int widget = shadowOf(manager).createWidget(MediaAppWidgetProvider.class, R.layout.album_appwidget);
        service.play();
        host.idle();
        View view = shadowOf(manager).getViewFor(widget);
        assertEquals("Alpha", ((TextView) view.findViewById(R.id.title)).getText().toString());

        // The click reaches the service only once idle runs. Afterwards the track is Bravo and a
        // freshly fetched view shows the new title.
        view.findViewById(R.id.control_next).performClick();
        host.idle();
        assertEquals("Bravo", ServiceUtil.getCurrentString("track"));
        view = shadowOf(manager).getViewFor(widget);
        assertEquals("Bravo", ((TextView) view.findViewById(R.id.title)).getText().toString());

        view.findViewById(R.id.control_favourite).performClick();
        host.idle();
        assertTrue(service.isFavorite());

        // the last widget removed keeps the song for the next one placed, with the service gone
        host.app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setClass(host.app, MediaAppWidgetProvider.class));
        host.idle();
        // The service is destroyed after the disable broadcast, so the Bravo title on the new
        // widget cannot have been pushed by a running service.
        host.serviceController.destroy();
        widget = shadowOf(manager).createWidget(MediaAppWidgetProvider.class, R.layout.album_appwidget);
        host.idle();
        view = shadowOf(manager).getViewFor(widget);
        assertEquals("Bravo", ((TextView) view.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void sleepTimerStopsPlaybackWhenItsTimeRunsOut() throws Exception {
        // REPEAT_ALL keeps the queue looping, so within the ten minutes only the timer can stop
        // playback.
        service.setRepeatMode(Defs.REPEAT_ALL);
        service.play();
        // Timer choice 0 must leave playback running at 9 minutes and stop it by 10 minutes and 1
        // second, which the two play steps bracket.
        TimerUtil.SetTimer(0);
        host.app.sendBroadcast(new Intent("cn.talletia.music.sleeptimerrequest").putExtra("command", "sleeptimer_start"));
        host.play(Duration.ofMinutes(9));
        assertTrue(ServiceUtil.isPlaying());
        host.play(Duration.ofMinutes(1).plusSeconds(1));
        assertFalse(ServiceUtil.isPlaying());
    }
}
