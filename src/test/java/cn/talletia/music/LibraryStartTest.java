/*
 * Starts the app from its launcher entry through Host.startApp and checks the screens it reaches.
 * It covers the song list and the stored settings it reads, the start statistic, the tab
 * remembered across starts, and playback from the list with the bar's controls. It also covers the
 * low-battery dialog, search, the exit menu item and the home-screen widget. setUp starts
 * StandInServer on port 80 before building each Host over the three-song library, and requests are
 * read back from the server by path.
 */
package cn.talletia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import cn.talletia.host.StandInServer;
import cn.talletia.music.config.Config;

@RunWith(RobolectricTestRunner.class)
public class LibraryStartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Host host;

    @Before
    public void setUp() throws Exception {
        StandInServer.start(80);
        host = new Host(Host.writeLibrary(tmp.newFolder("music")));
    }

    /**
     * Lays the list out over 480 by 2000 so its rows have child views, then reads the TextView
     * with the given id in the child at that position.
     */
    private static String row(ListView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void theStartListsTheSongsWithTheStoredSettingsAndSendsItsStatistic() throws Exception {
        // Counted before the start so the wait below can tell a new request from any already
        // recorded.
        int before = StandInServer.received("/statistic").size();
        // Written to the "Music" preferences before startApp so the app finds them when it starts:
        // lyric source, sort flag and skin 2.
        host.app.getSharedPreferences("Music", Context.MODE_PRIVATE).edit()
                .putInt("lyric", Config.BAIDU_LYRIC).putBoolean("sort", true).putInt("skin", 2).commit();
        Activity screen = host.startApp();

        assertTrue(screen instanceof TrackBrowserActivity);
        ListView list = ((TrackBrowserActivity) screen).getListView();
        assertEquals(3, list.getCount());
        assertEquals("Alpha", row(list, 0, R.id.line1));
        assertEquals("Ann", row(list, 0, R.id.line2));
        // writeSong was given 3 for Alpha, shown as minutes and seconds: "0:03".
        assertEquals("0:03", row(list, 0, R.id.duration));
        assertEquals(Config.BAIDU_LYRIC, Config.supportLyric);
        assertEquals(2, Config.getInstance().skin);
        // Polls up to 50 times with 100 ms sleeps, about five seconds of real time, because the
        // request reaches the server outside the main looper that idle drives.
        for (int i = 0; i < 50 && StandInServer.received("/statistic").size() == before; i++) {
            Thread.sleep(100);
        }
        List<Map<String, String>> statistics = StandInServer.received("/statistic");
        assertEquals("start", statistics.get(statistics.size() - 1).get("event"));
    }

    @Test
    public void aChosenTabOpensItsListAndTheNextStartReopensIt() throws Exception {
        Activity screen = host.startApp();
        // Tab index 2 starts the album list; follow shows it, and the choice is stored as
        // "activetab" under Defs.ALBUM_TAB.
        screen.getActionBar().getTabAt(2).select();
        Activity albums = host.follow(screen);
        assertTrue(albums instanceof AlbumBrowserActivity);
        assertEquals(3, ((AlbumBrowserActivity) albums).getListView().getCount());
        assertEquals(Defs.ALBUM_TAB, host.app.getSharedPreferences("Music", Context.MODE_PRIVATE).getInt("activetab", 0));

        // A second start on the same Host reads "activetab" and ends on the album list.
        assertTrue(host.startApp() instanceof AlbumBrowserActivity);
    }

    @Test
    public void aTappedSongPlaysAndTheBarDrivesTheService() throws Exception {
        TrackBrowserActivity screen = (TrackBrowserActivity) host.startApp();
        ListView list = screen.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // Row 1 is Bravo; the list was laid out just above so the child exists.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        host.idle();
        assertTrue(ServiceUtil.isPlaying());
        assertEquals("Bravo", ServiceUtil.getCurrentString("track"));
        // The bar shows the track and artist joined by " -- ".
        assertEquals("Bravo -- Ann", ((TextView) screen.findViewById(R.id.trackname)).getText().toString());

        screen.findViewById(R.id.next).performClick();
        host.idle();
        // Next moves to Charlie, the third song.
        assertEquals("Charlie -- Bob", ((TextView) screen.findViewById(R.id.trackname)).getText().toString());
        screen.findViewById(R.id.pause).performClick();
        host.idle();
        assertFalse(ServiceUtil.isPlaying());
        screen.findViewById(R.id.goicon).performClick();
        // The go icon starts the playback screen.
        assertTrue(host.follow(screen) instanceof MediaPlaybackActivity);
    }

    @Test
    public void anAlmostEmptyBatteryShowsTheLowPowerDialogWhichCloses() throws Exception {
        // The Config instance is cleared after the model changes, so it is built again under the
        // new model.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "N9100");
        ReflectionHelpers.setStaticField(Config.class, "instance", null);
        // A sticky broadcast stays in place, so a receiver registered later during the start still
        // gets the level of 5.
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5));
        Activity launcher = host.startApp();

        // With the dialog up, the launcher does not follow on to another screen.
        assertTrue(launcher instanceof MusicBrowserActivity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The positive button finishes the launcher.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void searchListsTheMatchingSongsAndNothingForAnEmptyQuery() throws Exception {
        // A lowercase "char" matches "Charlie" and nothing else.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "char");
        TrackBrowserActivity found = host.launch(TrackBrowserActivity.class, search);
        assertEquals(1, found.getListView().getCount());
        assertEquals("Charlie", row(found.getListView(), 0, R.id.line1));

        search.putExtra(SearchManager.QUERY, "");
        // The same intent with an empty query lists nothing rather than every song.
        assertEquals(0, host.launch(TrackBrowserActivity.class, search).getListView().getCount());
    }

    @Test
    public void exitClosesTheScreensAndStopsPlayback() throws Exception {
        TrackBrowserActivity screen = (TrackBrowserActivity) host.startApp();
        // Two songs are queued and played so exit has playback to stop.
        ServiceUtil.sService.open(new long[] { 1, 2 }, 0);
        ServiceUtil.sService.play();
        screen.onOptionsItemSelected(new RoboMenuItem(Defs.EXIT));
        host.idle();
        assertTrue(screen.isFinishing());
        assertFalse(ServiceUtil.isPlaying());
        // Exit stops the service through stopSelf as well as finishing the screen.
        assertTrue(shadowOf(host.service()).isStoppedBySelf());
    }

    @Test
    public void exitAfterASearchClosesEveryScreen() throws Exception {
        TrackBrowserActivity songs = (TrackBrowserActivity) host.startApp();
        // what the search dialog sends to the searchable screen
        songs.startActivity(new Intent(Intent.ACTION_SEARCH).setClass(host.app, TrackBrowserActivity.class)
                .putExtra(SearchManager.QUERY, "char"));
        // The intent names TrackBrowserActivity, the screen it came from; when that screen is
        // singleTop, follow hands the intent to it and returns the same object, and the assertions
        // below hold either way.
        TrackBrowserActivity found = (TrackBrowserActivity) host.follow(songs);
        assertEquals("Charlie", row(found.getListView(), 0, R.id.line1));
        // Row 0 is clicked with id 3 passed along.
        found.getListView().performItemClick(found.getListView().getChildAt(0), 0, 3);
        host.idle();
        found.findViewById(R.id.goicon).performClick();
        Activity player = host.follow(found);
        player.onOptionsItemSelected(new RoboMenuItem(Defs.EXIT));
        host.idle();
        // Exit from the player finishes every screen opened on the way, not only the player.
        assertTrue(songs.isFinishing());
        assertTrue(found.isFinishing());
        assertTrue(player.isFinishing());
    }

    @Test
    public void aWidgetPlacedWithNothingLoadedShowsItsEmptyState() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(host.app);
        // Placed while nothing is loaded in the service, so the widget shows the no-tracks title.
        int widget = shadowOf(manager).createWidget(MediaAppWidgetProvider.class, R.layout.album_appwidget);
        host.idle();
        TextView title = (TextView) shadowOf(manager).getViewFor(widget).findViewById(R.id.title);
        assertEquals(host.app.getString(R.string.no_tracks_title), title.getText().toString());

        // with no service to answer, a widget shows the library's first song
        host.serviceController.destroy();
        // A second widget, placed after the service is destroyed.
        widget = shadowOf(manager).createWidget(MediaAppWidgetProvider.class, R.layout.album_appwidget);
        host.idle();
        title = (TextView) shadowOf(manager).getViewFor(widget).findViewById(R.id.title);
        assertEquals("Alpha", title.getText().toString());
    }
}
