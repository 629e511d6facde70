/*
 * Robolectric test of the share-download screen: starting it shows the screen's title in the
 * custom action-bar view, and pressing download starts a view of the download page and finishes
 * the screen.
 */
package cn.talletia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AliveShareDownloadTest {

    @Test
    public void downloadButtonAsksAndroidToViewTheDownloadPage() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AliveShareDownload.class);
        // setup() drives the activity through create, start and resume, so its action bar and
        // views exist before they are read.
        AliveShareDownload activity = Robolectric.buildActivity(AliveShareDownload.class, start).setup().get();

        // The title is read from the custom view placed in the action bar, not from the activity
        // title.
        TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.titlename);
        assertEquals(activity.getString(R.string.aliveshare), title.getText().toString());

        activity.findViewById(R.id.download).performClick();

        // The next started activity must be a plain ACTION_VIEW of the fixed download address, and
        // the screen must be finishing afterwards.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://cloud.download.example/s/oK7Ow", view.getDataString());
        assertTrue(activity.isFinishing());
    }
}
