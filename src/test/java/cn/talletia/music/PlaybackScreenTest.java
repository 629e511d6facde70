/*
 * Checks MediaPlaybackActivity with one song playing. The lyric page reads an .lrc file beside the
 * song, follows playback across pause and resume, and seeks when scrolled. A song without a lyric
 * asks the web for one, and the album page shows the track and drives seeking, repeat, shuffle and
 * the sleep timer. The album art page falls back to a default picture. setUp binds ServiceUtil
 * through a bare Activity so ServiceUtil.sService is set, and playing opens one song id, starts it
 * and launches the screen.
 */
package cn.talletia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import cn.talletia.music.album.AlbumUtil;
import cn.talletia.music.config.DataCenter;

@RunWith(RobolectricTestRunner.class)
public class PlaybackScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Host host;

    @Before
    public void setUp() throws Exception {
        File music = Host.writeLibrary(tmp.newFolder("music"));
        FileWriter lrc = new FileWriter(new File(music, "rock/alpha.lrc"));
        // Lines start at 0, 1.5 and 2.5 seconds; the lyric index asserts below rest on these
        // times.
        lrc.write("[ti:Alpha]\n[00:00.00]First line\n[00:01.50]Second line\n[00:02.50]Third line\n");
        lrc.close();
        host = new Host(music);
        // Host routed bindService to the created service, so binding from a plain Activity sets
        // ServiceUtil.sService before any player screen exists.
        ServiceUtil.bindToService(host.launch(android.app.Activity.class, new Intent()), null);
        host.idle();
    }

    private MediaPlaybackActivity playing(long song) throws Exception {
        ServiceUtil.sService.open(new long[] { song }, 0);
        ServiceUtil.sService.play();
        // Idles so the service has the song open and playing before the screen reads its state.
        host.idle();
        return host.launch(MediaPlaybackActivity.class, new Intent(Defs.INTENT_VIEWER));
    }

    @Test
    public void theLyricBesideTheSongFollowsPlaybackAndDraggingSeeks() throws Exception {
        MediaPlaybackActivity screen = playing(1);
        LyricView lyric = (LyricView) screen.findViewById(R.id.LyricShow);
        assertEquals(View.VISIBLE, lyric.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.nolyric).getVisibility());
        assertEquals("Second line", lyric.getSentenceEntities().get(1).getLyric());
        assertEquals(0, (int) ReflectionHelpers.getField(lyric, "index"));
        // the page rests while the screen is away, and picks up where playback is on its return
        Fragment page = screen.getFragmentManager().findFragmentById(R.id.tabs2);
        page.onPause();
        // While the page is paused, 1700 ms pass without moving the index.
        host.play(Duration.ofMillis(1700));
        assertEquals(0, (int) ReflectionHelpers.getField(lyric, "index"));
        page.onResume();
        host.idle();
        assertEquals(1, (int) ReflectionHelpers.getField(lyric, "index"));
        lyric.layout(0, 0, 480, 800);
        lyric.setLyric(lyric.getSentenceEntities());
        // Set twice to show a repeat call leaves the text as one copy of the lines, each ended by
        // "\r\n".
        lyric.setLyric(lyric.getSentenceEntities());
        assertEquals("First line\r\nSecond line\r\nThird line\r\n", lyric.getText().toString());

        // playback started while the page was away keeps the lines moving
        ServiceUtil.sService.pause();
        host.idle();
        page.onPause();
        ServiceUtil.sService.play();
        host.idle();
        page.onResume();
        host.play(Duration.ofMillis(1000));
        assertEquals(2, (int) ReflectionHelpers.getField(lyric, "index"));

        float interval = ReflectionHelpers.getField(lyric, "LINE_INTERVAL");
        lyric.scrollTo(0, (int) (2 * interval));
        host.idle();
        assertEquals(2500, ServiceUtil.getCurrentLong("position"));
    }

    @Test
    public void withoutALyricTheButtonAsksTheWebForIt() throws Exception {
        MediaPlaybackActivity screen = playing(2);
        View search = screen.findViewById(R.id.nolyric);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, asked.getAction());
        // Bravo has no .lrc beside it; the search asks for its title with ".lrc" added.
        assertEquals("Bravo.lrc", asked.getStringExtra("query"));
    }

    @Test
    public void theAlbumPageShowsTheTrackAndItsControlsDriveTheService() throws Exception {
        MediaPlaybackActivity screen = playing(3);
        assertEquals("Charlie", ((TextView) screen.findViewById(R.id.trackname1)).getText().toString());
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.artistname1)).getText().toString());
        assertEquals("Third", ((TextView) screen.findViewById(R.id.albumname1)).getText().toString());
        // The queue holds one song, so the order reads "1/1".
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.trackorder)).getText().toString());
        assertEquals("0:05", ((TextView) screen.findViewById(R.id.totaltime1)).getText().toString());

        SeekBar bar = (SeekBar) screen.findViewById(R.id.progress1);
        SeekBar.OnSeekBarChangeListener seeker = shadowOf(bar).getOnSeekBarChangeListener();
        seeker.onStartTrackingTouch(bar);
        // Progress 600 gives 3000 ms of the 5000 ms song, a range of 1000 on the bar.
        seeker.onProgressChanged(bar, 600, true);
        seeker.onStopTrackingTouch(bar);
        host.idle();
        assertEquals(3000, ServiceUtil.getCurrentLong("position"));
        seeker.onStartTrackingTouch(bar);
        seeker.onStopTrackingTouch(bar);
        host.idle();
        // A touch with no move must not seek back; only a lower bound is checked because playback
        // keeps going.
        assertTrue("a touch that does not move stays put", ServiceUtil.getCurrentLong("position") >= 3000);

        View repeat = screen.findViewById(R.id.repeat);
        // The clicks cycle from the starting mode through all, current and none.
        int[] repeats = { Defs.REPEAT_ALL, Defs.REPEAT_CURRENT, Defs.REPEAT_NONE };
        for (int mode : repeats) {
            repeat.performClick();
            assertEquals(mode, ServiceUtil.sService.getRepeatMode());
        }
        View shuffle = screen.findViewById(R.id.shuffle);
        shuffle.performClick();
        assertEquals(Defs.SHUFFLE_NORMAL, ServiceUtil.sService.getShuffleMode());
        shuffle.performClick();
        assertEquals(Defs.SHUFFLE_NONE, ServiceUtil.sService.getShuffleMode());

        TimerUtil.SetTimer(0);
        host.app.sendBroadcast(new Intent("cn.talletia.music.sleeptimerrequest").putExtra("command", "sleeptimer_start"));
        host.idle();
        // Real time must pass between the idles for the timer's first update to reach the screen.
        Thread.sleep(300);
        host.idle();
        // While the timer runs, its countdown takes the artist line, starting at "10:00".
        assertEquals("10:00", ((TextView) screen.findViewById(R.id.artistname1)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.timer1).getVisibility());

        // the countdown goes on after the screen comes back, and the album line follows the song
        Fragment page = screen.getFragmentManager().findFragmentById(R.id.tabs1);
        page.onPause();
        host.play(Duration.ofSeconds(2));
        page.onResume();
        Thread.sleep(300);
        host.idle();
        // Two seconds passed while the page was away, so the countdown reads "9:58".
        assertEquals("9:58", ((TextView) screen.findViewById(R.id.artistname1)).getText().toString());
        ServiceUtil.sService.open(new long[] { 1 }, 0);
        host.idle();
        // Opening song 1 moves the album line to "First".
        assertEquals("First", ((TextView) screen.findViewById(R.id.albumname1)).getText().toString());
    }

    @Test
    public void storedAlbumArtIsShownElseTheDefaultPicture() throws Exception {
        View page = playing(2).findViewById(R.id.albumart);
        // With no stored art, the page shows the default picture, 200 pixels wide.
        assertEquals(200, ((BitmapDrawable) page.getBackground()).getBitmap().getWidth());

        Bitmap art = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // Stores a 64 by 64 picture as the art for album "Second" with Bravo and Ann.
        AlbumUtil.saveImage(host.app, art, DataCenter.getAppAlbumPath(host.app) + "second.jpg", "Second",
                "Bravo", "Ann", "http://art.example/second");
        host.idle();
        // The open page switches to the stored art once the looper idles.
        assertEquals(64, ((BitmapDrawable) page.getBackground()).getBitmap().getWidth());
        page = playing(2).findViewById(R.id.albumart);
        assertTrue(page.getBackground() instanceof BitmapDrawable);
        // A fresh screen for the same song shows the stored art from the start.
        assertEquals(64, ((BitmapDrawable) page.getBackground()).getBitmap().getWidth());
    }
}
