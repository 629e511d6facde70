/*
 * Shared option-menu logic for an activity. onCreateOptionsMenu adds search and settings, plus
 * share and exit items when Config enables them, and onOptionsItemSelected starts the matching
 * screen or action. Selection also handles ids this class never adds, such as new playlist, party
 * shuffle and the R.id search and exit items, so menus built elsewhere can route through it.
 */
package cn.talletia.music;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import cn.talletia.music.config.Config;
import cn.talletia.util.ExitApplication;
import cn.talletia.util.PackageHelper;

public class OptionMenuHelper implements Defs {

    private Activity activity;

    /**
     * Overwritten with SettingActvity whenever the settings item is chosen, so the class passed to
     * the constructor does not survive that choice.
     */
    private Class<?> cls;

    public OptionMenuHelper(Activity act, Class<?> name) {
        activity = act;
        cls = name;
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(0, MENU_SEARCH, 0, R.string.search_title);
        // The raw ids 75 and 82 must match the settings and share cases in onOptionsItemSelected.
        menu.add(0, 75, 0, R.string.setting);
        if (Config.getInstance().supportAliveShare) {
            menu.add(0, 82, 0, R.string.aliveshare);
        }
        
        if (Config.getInstance().supportExitMenu) {
            menu.add(0, EXIT, 0, R.string.exit);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ADDNEWPLAYLIST:
                Intent intent = new Intent();
                intent.setClass(activity, CreatePlaylist.class);
                activity.startActivity(intent);
                break;

            case PARTY_SHUFFLE:
                ServiceUtil.togglePartyShuffle();
                break;

            case 75:
                intent = new Intent();
                cls = SettingActvity.class;
                intent.setClass(activity, cls);
                activity.startActivity(intent);
                break;

            case R.id.search:
            case MENU_SEARCH:
                activity.onSearchRequested();
                break;

            case R.id.exit:
            case EXIT:
                ServiceUtil.pause();
                ExitApplication.getInstance().exit();
                break;
            case 82:
                // Open the share app if installed, otherwise offer its download
                if (PackageHelper.isInstallPackage(activity, "cuuca.sendfiles.Activity")) {
                    // If the component cannot be started, the exception is swallowed and nothing
                    // opens; the download screen is shown only when the package is absent.
                    try {
                        ComponentName comp = new ComponentName("cuuca.sendfiles.Activity", "com.zte.share.activity.GuidActivity");
                        intent = new Intent();
                        intent.putExtra("type", "music");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        break;
                    }
                } else {
                    intent = new Intent();
                    intent.setClass(activity, AliveShareDownload.class);
                    activity.startActivity(intent);
                }
                break;

        }
        // Returns true for every id, including ones no case matches, so the event is always
        // reported as handled.
        return true;
    }

}
