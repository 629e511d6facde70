/*
 * Drives the playlist screens as a user would: the create dialog, the playlist browser, a
 * playlist's track list and the song picker. It checks both what is stored and what the playback
 * queue holds. The helpers tap list rows after forcing a layout and confirm the picker through its
 * action-item callback. host.launch opens a screen, and host.follow is used to reach the screen
 * the previous one started. Two tests clear ServiceUtil.sService for a moment, to show which edits
 * work with no bound service and which screens refuse.
 */
package cn.talletia.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Host host;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the same three songs, Alpha, Bravo and Charlie, with ids 1 to 3,
        // in a fresh temporary folder.
        host = new Host(Host.writeLibrary(tmp.newFolder("music")));
    }

    /**
     * The dialog is returned after the create click so callers can check whether it finished,
     * which is how acceptance of the name is told.
     */
    private CreatePlaylist create(String name) {
        CreatePlaylist dialog = host.launch(CreatePlaylist.class, new Intent(host.app, CreatePlaylist.class));
        ((EditText) dialog.findViewById(R.id.playlist)).setText(name);
        dialog.findViewById(R.id.create).performClick();
        return dialog;
    }

    /**
     * ListView creates no child rows until it is measured and laid out, so a 480 by 4000 layout is
     * forced first. The item id passed along is the adapter's id for that position.
     */
    private static void tap(ListActivity screen, int position) {
        ListView list = screen.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Ticks these rows in the song picker and confirms. */
    private void pick(Activity editor, int... positions) {
        // The cast fails with ClassCastException if the followed screen is not the song picker.
        PlaylisteditsongsActivity picker = (PlaylisteditsongsActivity) editor;
        for (int position : positions) {
            tap(picker, position);
        }
        // Confirming goes through onActionItemClicked with a null mode and an item carrying
        // options_menu_delete. The idle afterwards lets the picker's work finish before anything
        // is read.
        MenuItem confirm = new RoboMenuItem(R.id.options_menu_delete);
        picker.onActionItemClicked(null, confirm);
        host.idle();
    }

    @Test
    public void aNewPlaylistGetsTwoSongsInOrderLosesOneAndLeavesAQueueOpenedElsewhere() throws Exception {
        PlaylistBrowserActivity playlists = host.launch(PlaylistBrowserActivity.class,
                new Intent(host.app, PlaylistBrowserActivity.class));
        // ADDNEWPLAYLIST is the browser menu item whose started screen follow then reaches as the
        // name dialog.
        playlists.onOptionsItemSelected(new RoboMenuItem(Defs.ADDNEWPLAYLIST));
        Activity dialog = host.follow(playlists);
        ((EditText) dialog.findViewById(R.id.playlist)).setText("Road");
        dialog.findViewById(R.id.create).performClick();
        // A finishing dialog means the name was accepted; anEmptyNameIsRefused checks the opposite
        // case.
        assertTrue(dialog.isFinishing());

        // The browser is relaunched to re-read the stored playlists; the new one is listed last,
        // after the built-in entries.
        playlists = host.launch(PlaylistBrowserActivity.class, new Intent(host.app, PlaylistBrowserActivity.class));
        List<String> names = LibraryGroupsTest.lines(playlists);
        assertEquals("Road", names.get(names.size() - 1));
        tap(playlists, names.size() - 1);
        TrackBrowserActivity road = (TrackBrowserActivity) host.follow(playlists);
        assertEquals(List.of(), LibraryGroupsTest.lines(road));

        road.onOptionsItemSelected(new RoboMenuItem(R.id.add_song_playlist));
        // Rows are ticked as 2 then 0, yet the playlist below reads Alpha then Charlie, so the
        // order follows list position rather than tick order.
        pick(host.follow(road), 2, 0);
        road = host.launch(TrackBrowserActivity.class, road.getIntent());
        assertEquals(List.of("Alpha", "Charlie"), LibraryGroupsTest.lines(road));
        // Tapping the second row plays Charlie from a queue made of the playlist's two songs.
        tap(road, 1);
        host.idle();
        assertEquals("Charlie", ServiceUtil.getCurrentString("track"));
        assertEquals(2, ServiceUtil.sService.getPlaylistLen());

        // the editor turned with the screen and with no service bound still edits the playlist
        IMediaPlaybackService bound = ServiceUtil.sService;
        // sService is restored straight after the edit so the later steps see the bound service
        // again.
        ServiceUtil.sService = null;
        road.onOptionsItemSelected(new RoboMenuItem(R.id.mult_all));
        Intent edit = shadowOf(road).getNextStartedActivityForResult().intent;
        // recreate puts the picker through a configuration change before row 0, Alpha, is ticked.
        // In the mult_all editor confirming removes the ticked songs, which leaves Charlie.
        pick(Robolectric.buildActivity(PlaylisteditsongsActivity.class, edit).setup().recreate().get(), 0);
        ServiceUtil.sService = bound;
        road = host.launch(TrackBrowserActivity.class, road.getIntent());
        assertEquals(List.of("Charlie"), LibraryGroupsTest.lines(road));

        // a queue opened from the songs is no longer the playlist's: adding to it leaves the playlist
        host.launch(TrackBrowserActivity.class, new Intent()).onOptionsItemSelected(new RoboMenuItem(R.id.play_all));
        // Adding Bravo, row 1, through the picker of the now-playing queue must change the queue
        // only, not the playlist the earlier queue came from.
        TrackBrowserActivity queue = host.launch(TrackBrowserActivity.class, new Intent().putExtra("playlist", "nowplaying"));
        queue.onOptionsItemSelected(new RoboMenuItem(R.id.nowplaying));
        pick(host.follow(queue), 1);
        assertEquals(List.of("Charlie"), LibraryGroupsTest.lines(host.launch(TrackBrowserActivity.class, road.getIntent())));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        // A name of spaces only counts as empty: the dialog stays open and its create button is
        // disabled.
        CreatePlaylist dialog = create("   ");
        assertFalse(dialog.isFinishing());
        assertFalse(dialog.findViewById(R.id.create).isEnabled());
        PlaylistBrowserActivity playlists = host.launch(PlaylistBrowserActivity.class,
                new Intent(host.app, PlaylistBrowserActivity.class));
        // Only the built-in entries appear, so nothing was stored for the refused name.
        assertEquals(List.of("Now playing", "Recently added", "Recently played"), LibraryGroupsTest.lines(playlists));
    }

    @Test
    public void songsAddedToTheQueuePlayAfterTheCurrentOneAndTheQueueListRemoves() throws Exception {
        // This test binds the service itself, since setUp here does not, and then opens a queue
        // holding just id 1.
        ServiceUtil.bindToService(host.launch(Activity.class, new Intent()), null);
        host.idle();
        ServiceUtil.sService.open(new long[] { 1 }, 0);
        ServiceUtil.sService.play();
        TrackBrowserActivity queue = host.launch(TrackBrowserActivity.class,
                new Intent(host.app, TrackBrowserActivity.class).putExtra("playlist", "nowplaying"));
        assertEquals(List.of("Alpha"), LibraryGroupsTest.lines(queue));

        queue.onOptionsItemSelected(new RoboMenuItem(R.id.nowplaying));
        // Rows 1 and 2, Bravo and Charlie, go after the current Alpha, giving queue 1, 2, 3.
        pick(host.follow(queue), 1, 2);
        assertArrayEquals(new long[] { 1, 2, 3 }, ServiceUtil.sService.getQueue());
        // 3100 ms passes Alpha's 3000 ms length, so the next song played is the first one added.
        host.play(java.time.Duration.ofMillis(3100));
        assertEquals("Bravo", ServiceUtil.getCurrentString("track"));

        queue = host.launch(TrackBrowserActivity.class, queue.getIntent());
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), LibraryGroupsTest.lines(queue));
        queue.onOptionsItemSelected(new RoboMenuItem(R.id.mult_all));
        IMediaPlaybackService bound = ServiceUtil.sService;
        ServiceUtil.sService = null;
        // peek leaves the started intent in place, so getNextStartedActivityForResult can still
        // take it below for receiveResult.
        Intent edit = shadowOf(queue).peekNextStartedActivityForResult().intent;
        assertTrue("no queue to edit without the service", host.launch(PlaylisteditsongsActivity.class, edit).isFinishing());
        ServiceUtil.sService = bound;
        // Robolectric does not deliver activity results by itself, so the picker's result code and
        // intent are handed back to the queue screen by hand. Ticking row 2, Charlie, removes it
        // from the live queue and from the list.
        Activity editor = host.follow(queue);
        pick(editor, 2);
        shadowOf(queue).receiveResult(shadowOf(queue).getNextStartedActivityForResult().intent,
                shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertArrayEquals(new long[] { 1, 2 }, ServiceUtil.sService.getQueue());
        assertEquals(List.of("Alpha", "Bravo"), LibraryGroupsTest.lines(queue));
    }
}
