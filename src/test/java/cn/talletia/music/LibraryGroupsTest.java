/*
 * Checks the library's grouping screens against the three-song library that Host.writeLibrary
 * writes. Albums, artists, genres and folders each list their groups in order, and a tapped row
 * opens a TrackBrowserActivity holding only that group's songs. A song tapped there queues just
 * that group, the favourite controls add and remove the playing song, and an empty folder leaves
 * every list showing its empty view. Rows exist only after lines has laid a list out, so each test
 * calls lines on a screen before open clicks one of its rows.
 */
package cn.talletia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import org.robolectric.shadows.ShadowViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryGroupsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(Host.writeLibrary(tmp.newFolder("music")));
    }

    /**
     * Lays the list out over a 480 by 4000 area so the ListView makes a child view for each row
     * that fits, then reads R.id.line1 from each child in order; a list with no rows gives an
     * empty list.
     */
    static List<String> lines(ListActivity screen) {
        ListView list = screen.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            lines.add(((TextView) list.getChildAt(i).findViewById(R.id.line1)).getText().toString());
        }
        return lines;
    }

    /** Opens the group at this row: the screen of its songs. */
    private TrackBrowserActivity open(ListActivity screen, int position) {
        ListView list = screen.getListView();
        // getChildAt uses the position as a child index, which matches the adapter position only
        // while the list is unscrolled, as it is right after lines.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // The click starts an activity; follow picks that intent up and launches it through Host.
        Activity songs = host.follow(screen);
        assertTrue(songs instanceof TrackBrowserActivity);
        return (TrackBrowserActivity) songs;
    }

    private <T extends ListActivity> T show(Class<T> cls) {
        // Host.launch runs the activity through setup and then idles the main looper, so the list
        // is filled before it returns.
        return host.launch(cls, new Intent(host.app, cls));
    }

    @Test
    public void eachTabListsItsGroupsAndOpensJustTheirSongs() throws Exception {
        AlbumBrowserActivity albums = show(AlbumBrowserActivity.class);
        // Albums come sorted by name, so row 1 is "Second", which holds only Bravo.
        assertEquals(List.of("First", "Second", "Third"), lines(albums));
        assertEquals(List.of("Bravo"), lines(open(albums, 1)));

        ArtistAlbumBrowserActivity artists = show(ArtistAlbumBrowserActivity.class);
        assertEquals(List.of("Ann", "Bob"), lines(artists));
        // Row 0 is Ann, the artist of both Alpha and Bravo.
        assertEquals(List.of("Alpha", "Bravo"), lines(open(artists, 0)));

        GenreBrowserActivity genres = show(GenreBrowserActivity.class);
        assertEquals(List.of("Jazz", "Rock"), lines(genres));
        // Jazz sorts before Rock, so row 0 is Jazz with Charlie alone.
        assertEquals(List.of("Charlie"), lines(open(genres, 0)));

        FileDirectActivity folders = show(FileDirectActivity.class);
        List<String> names = lines(folders);
        assertEquals(2, names.size());
        // The folder order is not asserted, so indexOf finds the row named "rock".
        assertEquals(List.of("Alpha", "Bravo"), lines(open(folders, names.indexOf("rock"))));
    }

    @Test
    public void aSongOpenedFromAGroupPlaysThatGroup() throws Exception {
        ArtistAlbumBrowserActivity artists = show(ArtistAlbumBrowserActivity.class);
        // Called only to lay out the rows so open can click one.
        lines(artists);
        TrackBrowserActivity songs = open(artists, 1);
        assertEquals(List.of("Charlie"), lines(songs));
        // The click passes a null view and id 0; the assertions show the song is picked by its
        // position.
        songs.getListView().performItemClick(null, 0, 0);
        host.idle();
        assertEquals("Charlie", ServiceUtil.getCurrentString("track"));
        // A playlist of length 1 shows that only the group was queued, not the whole library.
        assertEquals(1, ServiceUtil.sService.getPlaylistLen());
    }

    @Test
    public void markingTheSongListsItInFavouritesAndUnmarkingRemovesIt() throws Exception {
        ShadowViewConfiguration.setHasPermanentMenuKey(true);
        MediaFavoriteActivity favourites = show(MediaFavoriteActivity.class);
        // Nothing is marked yet, so the empty view shows.
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.no_songs).getVisibility());
        // Queues the song with id 2, which the next assertion shows is Bravo.
        ServiceUtil.sService.open(new long[] { 2 }, 0);
        host.idle();

        favourites.findViewById(R.id.optionicon).performClick();
        host.idle();
        assertEquals(List.of("Bravo"), lines(favourites));

        // A second click on the same icon unmarks the song.
        favourites.findViewById(R.id.optionicon).performClick();
        host.idle();
        assertEquals(List.of(), lines(favourites));

        // The menu item marks the song again, a second path to the same toggle.
        favourites.onOptionsItemSelected(new RoboMenuItem(R.id.favortebutton));
        host.idle();
        assertEquals(List.of("Bravo"), lines(favourites));
    }

    @Test
    public void anEmptyLibraryShowsTheEmptyState() throws Exception {
        // Replaces setUp's Host; the Host constructor clears the Config and DBHelper instances, so
        // nothing from the full library carries over.
        host = new Host(tmp.newFolder("empty"));
        for (Class<? extends ListActivity> cls : List.of(TrackBrowserActivity.class, AlbumBrowserActivity.class,
                ArtistAlbumBrowserActivity.class, GenreBrowserActivity.class, FileDirectActivity.class)) {
            ListActivity screen = show(cls);
            assertEquals(0, screen.getListView().getCount());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.no_songs).getVisibility());
        }
    }
}
