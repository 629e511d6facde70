/*
 * Robolectric tests of what the app downloads: lyrics, album art, and the top-ten feed with its
 * pictures, plus where the top-ten tab appears. Each test serves files from a temporary folder
 * through StandInServer, writes a media library through Host, and binds the playback service
 * before playing. Tests write the served files first, trigger the app, and then poll with await,
 * because the downloads finish off the main thread.
 */
package cn.talletia.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import cn.talletia.host.MediaLibraryProvider;
import cn.talletia.host.StandInServer;
import cn.talletia.music.config.Config;
import cn.talletia.music.db.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Host host;
    /**
     * music holds the media library the app sees; data holds the files the server answers with.
     */
    private File music;
    private File data;

    @Before
    public void setUp() throws Exception {
        // The server is started and pointed at the served folder before the app runs, so the files
        // a test writes into data later are what the app's requests receive.
        StandInServer.start(80);
        data = tmp.newFolder("served");
        StandInServer.serve(data);
        music = Host.writeLibrary(tmp.newFolder("music"));
        host = new Host(music);
        // Binds ServiceUtil through a plain launched activity; idle runs the pending main-thread
        // work so the bind can finish before play() uses sService.
        ServiceUtil.bindToService(host.launch(Activity.class, new Intent()), null);
        host.idle();
    }

    /** Lets the app's downloads run until the condition holds, for ten seconds at most. */
    private void await(BooleanSupplier condition) throws Exception {
        // Polls every 50 ms for up to 200 rounds. A timeout is not an error here; the assertion
        // that follows reports it. The last idle runs work posted after the condition became true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            host.idle();
            Thread.sleep(50);
        }
        host.idle();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    private static void picture(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        // Writes a solid black size-by-size JPEG; the picture's width later tells which served
        // picture the app used.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    private void play(long song) throws Exception {
        // Opens a queue holding only this song, at position 0, before starting it.
        ServiceUtil.sService.open(new long[] { song }, 0);
        ServiceUtil.sService.play();
        host.idle();
    }

    @Test
    public void aSongWithoutALocalLyricGetsTheServedOneSavedAndShown() throws Exception {
        Config.getInstance(host.app);
        // The lyric source is switched on for this test after the Config instance exists.
        Config.supportLyric = Config.BAIDU_LYRIC;
        // The served lyric is named after the title and the artist written into the song below, so
        // only a request for that song finds it.
        write(new File(data, "lyrics/Paper Boats - Ivy Lane.lrc"), "[00:00.00]Served first\n[00:01.00]Served second\n");
        File song = MediaLibraryProvider.writeSong(new File(music, "tunes/paper boats.wav"), "Paper Boats", "Ivy Lane", "Fourth", "Pop", 3);
        // Robolectric's media player needs info registered for the song's data source: here a
        // duration of 3000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Id 4 is expected to be the song just written into the library.
        play(4);
        File saved = new File(music, "tunes/paper boats.lrc");
        // Waits until the lyric is saved beside the song and LyricUtil holds a loaded lyric.
        await(() -> saved.exists() && LyricUtil() != null);
        assertTrue(saved.exists());

        MediaPlaybackActivity screen = host.launch(MediaPlaybackActivity.class, new Intent(Defs.INTENT_VIEWER));
        LyricView lyric = (LyricView) screen.findViewById(R.id.LyricShow);
        assertEquals(View.VISIBLE, lyric.getVisibility());
        // Index 1 is the second line of the served file, so the screen shows the downloaded lyric,
        // not a local one.
        assertEquals("Served second", lyric.getSentenceEntities().get(1).getLyric());
    }

    private static Object LyricUtil() {
        return cn.talletia.music.lyric.LyricUtil.lyric;
    }

    @Test
    public void anUnknownSongOrNoNetworkLeavesTheNoLyricState() throws Exception {
        Config.getInstance(host.app);
        Config.supportLyric = Config.BAIDU_LYRIC;
        // The request count is taken first, so the next wait can see the one new lyric request.
        int asked = StandInServer.received("/zte/music/song_lyric.php").size();
        play(3);
        await(() -> StandInServer.received("/zte/music/song_lyric.php").size() > asked);
        // Waits for LyricSpider.sState to return to 0 after the unanswered request.
        await(() -> cn.talletia.music.huiting.LyricSpider.sState == 0);
        assertFalse(new File(music, "tunes/charlie.lrc").exists());

        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the app see no connection for the second play.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A lyric is served and any local one is deleted, so a lyric could only appear if the app
        // fetched it while offline.
        write(new File(data, "lyrics/Alpha - Ann.lrc"), "[00:00.00]Never fetched\n");
        new File(music, "rock/alpha.lrc").delete();
        play(1);
        Thread.sleep(300);
        host.idle();
        // The count is still one above the start: the offline play made no request.
        assertEquals(asked + 1, StandInServer.received("/zte/music/song_lyric.php").size());
        MediaPlaybackActivity screen = host.launch(MediaPlaybackActivity.class, new Intent(Defs.INTENT_VIEWER));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nolyric).getVisibility());
    }

    @Test
    public void aPlayingAlbumWithoutArtGetsTheServedPictureStoredAndShown() throws Exception {
        Config.getInstance(host.app);
        Config.supportAlbum = Config.IMAGE_SOSO;
        // A 32-pixel picture is served under the album and artist of song 2.
        picture(new File(data, "albums/Second - Ann.jpg"), 32);
        play(2);
        MediaPlaybackActivity screen = host.launch(MediaPlaybackActivity.class, new Intent(Defs.INTENT_VIEWER));
        await(() -> DBHelper.getInstance(host.app).getAlbumImageFile("Second", "Ann") != null);
        assertNotNull(DBHelper.getInstance(host.app).getAlbumImageFile("Second", "Ann"));
        View page = screen.findViewById(R.id.albumart);
        // A background width of 32 shows that the stored served picture, not a default, is what
        // the screen displays.
        assertEquals(32, ((BitmapDrawable) page.getBackground()).getBitmap().getWidth());
    }

    /** Ten entries, each picture of its own size. */
    private void serveTopTen() throws Exception {
        StringBuilder feed = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            // Entry i reads "Singer i - Song i" followed by its link, and picture i is 8+i pixels
            // wide: entry 1 is 9 pixels wide and entry 10 is 18.
            feed.append("Singer ").append(i).append(" - Song ").append(i).append("|http://songs.example/").append(i).append('\n');
            picture(new File(data, "topten/" + i + ".jpg"), 8 + i);
        }
        write(new File(data, "topten.txt"), feed.toString());
    }

    @Test
    public void topTenShowsTheServedFeedAndKeepsItForADay() throws Exception {
        // a feed server answering with an error is told as a failed download
        topten failed = host.launch(topten.class, new Intent(host.app, topten.class));
        // A ProgressDialog is also an AlertDialog, so the wait skips it and stops at the alert
        // that reports the failed download.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(failed.getString(R.string.rssDownloadFaild),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        serveTopTen();
        int asked = StandInServer.received("/xmlfeed").size();

        topten screen = host.launch(topten.class, new Intent(host.app, topten.class));
        ListView list = (ListView) screen.findViewById(R.id.listview);
        await(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getCount());
        // Exactly one more feed request means this launch fetched the feed once.
        assertEquals(asked + 1, StandInServer.received("/xmlfeed").size());
        // Measuring and laying out the list makes it create child views, so getChildAt(2) is the
        // third row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals("Song 3", ((TextView) list.getChildAt(2).findViewById(R.id.songName)).getText().toString());
        assertEquals("Singer 3", ((TextView) list.getChildAt(2).findViewById(R.id.singerName)).getText().toString());
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Tapping the third row must start a view of the third entry's link.
        assertEquals("http://songs.example/3", shadowOf(screen).getNextStartedActivity().getDataString());

        topten again = host.launch(topten.class, new Intent(host.app, topten.class));
        assertEquals(10, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
        // A relaunch shows ten rows without a new feed request, so the kept copy is used.
        assertEquals(asked + 1, StandInServer.received("/xmlfeed").size());

        // a kept time that was never written asks for the feed again
        write(new File(host.app.getFilesDir(), "time.txt"), "");
        ListView fresh = (ListView) host.launch(topten.class, new Intent(host.app, topten.class)).findViewById(R.id.listview);
        await(() -> fresh.getAdapter() != null);
        assertEquals(10, fresh.getAdapter().getCount());
        // A second new request shows that the emptied time file sent the screen back to the
        // server.
        assertEquals(asked + 2, StandInServer.received("/xmlfeed").size());
    }

    @Test
    public void topTenOnTheMemoryCardStoresEachPictureUnderItsOwnNumber() throws Exception {
        serveTopTen();
        // The memory card is marked as mounted, and file-system figures are registered for the
        // data directory, before the screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        topten screen = host.launch(topten.class, new Intent(host.app, topten.class));
        ListView list = (ListView) screen.findViewById(R.id.listview);
        await(() -> list.getAdapter() != null);
        for (int i = 0; i < 10; i++) {
            // Card picture i counts from 0 while the served pictures count from 1: image0.jpg must
            // equal topten/1.jpg, and image9.jpg topten/10.jpg.
            assertArrayEquals(Files.readAllBytes(new File(data, "topten/" + (i + 1) + ".jpg").toPath()),
                    Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Top10/image" + i + ".jpg").toPath()));
        }
    }

    @Test
    public void theTopTenTabIsOfferedOnlyWhereTheModelHasIt() throws Exception {
        TrackBrowserActivity songs = host.launch(TrackBrowserActivity.class, new Intent(host.app, TrackBrowserActivity.class));
        for (int i = 0; i < songs.getActionBar().getTabCount(); i++) {
            // Under the default model, no action-bar tab may carry the top-ten title.
            assertFalse(songs.getString(R.string.topten_tab).equals(songs.getActionBar().getTabAt(i).getText()));
        }
        // After Build.MODEL is changed, the cached Config is cleared by reflection, so the next
        // launch builds its configuration from the new model.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "ZTE T83");
        ReflectionHelpers.setStaticField(Config.class, "instance", null);
        songs = host.launch(TrackBrowserActivity.class, new Intent(host.app, TrackBrowserActivity.class));
        int last = songs.getActionBar().getTabCount() - 1;
        // For the listed model, the top-ten tab is the last one.
        assertEquals(songs.getString(R.string.topten_tab), songs.getActionBar().getTabAt(last).getText());
    }
}
