/*
 * Drives the now-playing bar: prev, play/pause and next buttons, a scrolling track title, a go
 * icon that opens the playback screen, and an option icon that either toggles the current track's
 * favorite state or opens a popup menu. A single shared instance receives each activity and its
 * service through updateNowPlaying, which rebinds the views and listeners in process. The service
 * reference and the bar view are static, so they carry over between activities. The listeners read
 * mContext and mService at click time, so they act on whichever activity was bound last.
 */
package cn.talletia.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.talletia.music.config.Config;
import cn.talletia.music.db.DBUtils;
import cn.talletia.music.db.FavoriteUtil;
import cn.talletia.util.VibratorEffect;

/**
 * Button Controller.
 *
 */
class ButtonController {

    /**
     * Shared by the listeners; set in process and read when a click arrives.
     */
    private static IMediaPlaybackService mService = null;

    /**
     * Keeps the last bar found; if the current activity has no nowplaying view, the previous bar
     * is rebound instead.
     */
    private static View mView = null;

    private static ButtonController singleton = new ButtonController();

    private Activity mContext = null;

    private View mControlView = null;

    private RepeatingImageButton preButton = null;

    private RepeatingImageButton pauseButton = null;

    private RepeatingImageButton nextButton = null;

    private ImageView option = null;

    private TextView trackPlaying = null;

    private AutoScrollTextView textView = null;
	private PopupMenu popupMenuMore = null;
	/**
	 * Vibrates and asks the service to skip back, then rereads the title; a RemoteException is
	 * logged and the title is still reread.
	 */
	View.OnClickListener prevListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			VibratorEffect.getInstance(mContext).OnVibator();
			if (mService != null) {
				try {
					mService.prev();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			updateTrackName();
		}
	};

	View.OnClickListener nextListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			VibratorEffect.getInstance(mContext).OnVibator();
			// Uses ServiceUtil.sService rather than mService; updateNowPlaying sets both to the
			// same service before process runs.
			if (ServiceUtil.sService != null) {
				try {
					ServiceUtil.sService.next();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			updateTrackName();
		}
	};

	View.OnClickListener pauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			VibratorEffect.getInstance(mContext).OnVibator();
			toggleState();
		}
	};
	View.OnClickListener goListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Queries the whole external audio table only to learn whether any track exists.
			Cursor crsr = DBUtils.query(mContext,
			        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
			        null, null);
			// nothing to play when the media store is unavailable or empty
			if (crsr == null) {
				return;
			}
			if (crsr.getCount() == 0) {
				crsr.close();
				return;
			}
			crsr.close();

			// Records which tab the user came from, chosen by activity type; a track browser
			// counts as the songs tab only when it shows no playlist.
			if (mContext instanceof TrackBrowserActivity) {
				String playListType = ((TrackBrowserActivity) mContext)
						.getPlaylistType();
				if (playListType == null) {
					MusicUtils.strTabName = mContext
							.getString(R.string.tracks_menu);
				}
			} else if (mContext instanceof PlaylistBrowserActivity) {
				MusicUtils.strTabName = mContext
						.getString(R.string.playlists_menu);
			} else if (mContext instanceof AlbumBrowserActivity) {
				MusicUtils.strTabName = mContext
						.getString(R.string.albums_menu);
			} else if (mContext instanceof ArtistAlbumBrowserActivity) {
				MusicUtils.strTabName = mContext.getString(R.string.browse_menu);
			} else if (mContext instanceof GenreBrowserActivity) {
				MusicUtils.strTabName = mContext.getString(R.string.genre_menu);
			} else if (mContext instanceof FileDirectActivity) {
				MusicUtils.strTabName = mContext.getString(R.string.filer_menu);
			} else if (mContext instanceof MediaFavoriteActivity) {
				MusicUtils.strTabName = mContext
						.getString(R.string.favorate_menu);
			}
			
			
		    if (mService != null) {
		        long id = -1L;
                try {
                    id = mService.getAudioId();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
		        
                // -1 means the service has no current track or the call failed, so the playback
                // screen is not opened.
                if (id != -1L) {
                    Context c = view.getContext();
                    Intent intent = new Intent(c, MediaPlaybackActivity.class);
                    c.startActivity(intent);
                }
		    }
		}
	};

    View.OnClickListener optionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // With a hardware menu key the icon is a favorite toggle; without one it opens the
            // popup menu built in createPopMenu.
            boolean flag = ViewConfiguration.get(mContext).hasPermanentMenuKey();
            if (flag) {
                
                long id = -1;
                boolean favor = false;
                try {
                    id = mService.getAudioId();
                    favor = mService.isFavorite();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                option = (ImageView) mView.findViewById(R.id.optionicon);
                
                // Toggles only when a track is loaded; the icon flips to the new state without
                // asking the service again.
                if (!favor && id != -1L) {
                    FavoriteUtil.insertFavoriteInfo(mContext, id, true, true);
                    updateFavor(!favor);
                } else if (favor && id != -1L) {
                    FavoriteUtil.removeFavorite(mContext, id, true, true);
                    updateFavor(!favor);
                }
                // The broadcast goes out even when id is -1 or nothing changed.
                Intent i = new Intent(MediaPlaybackService.SERVICECMD);
                i.putExtra(MediaPlaybackService.CMDNAME, MediaPlaybackService.FAVORSET);
                mContext.sendBroadcast(i);
                
            } else {
                popupMenuMore.show();
            }
        }
    };

	public static ButtonController getInstance() {
		return singleton;
	}

	/**
	 * The shared service is overwritten even with null; a null service leaves every bound view
	 * untouched.
	 */
	public void updateNowPlaying(Activity context, IMediaPlaybackService service) {
		ServiceUtil.sService = service;
		if (ServiceUtil.sService != null) {
			process(context, service);
		}
	}

	private void process(Activity context, IMediaPlaybackService service) {
		this.mContext = context;
		this.mService = service;

		if (mService != null) {
			mControlView = mContext.findViewById(R.id.nowplaying);
			if (mControlView != null) {
				mView = mControlView;
			}
			// Both null means no bar was ever found, so nothing can be bound.
			if (mView == null && mControlView == null)
				return;

			preButton = (RepeatingImageButton) mView.findViewById(R.id.prev);
			preButton.setImageResource(R.drawable.prevbutton_selector);
			pauseButton = (RepeatingImageButton) mView.findViewById(R.id.pause);
    		nextButton = (RepeatingImageButton) mView.findViewById(R.id.next);
    		nextButton.setImageResource(R.drawable.nextbutton_selector);

			preButton.setOnClickListener(prevListener);
			pauseButton.setOnClickListener(pauseListener);
			nextButton.setOnClickListener(nextListener);

			textView = (AutoScrollTextView) mView
					.findViewById(R.id.trackname);
			// Background alpha 20 of 255 leaves the title backdrop nearly transparent.
			textView.getBackground().setAlpha(20);
			// The title must be set before init so that init measures the new text; scrolling
			// starts after that.
			updateTrackName();
			textView.init();
			textView.startScroll();

	        ImageView go = (ImageView) mView.findViewById(R.id.goicon);
	        option = (ImageView) mView.findViewById(R.id.optionicon);
	        // Built after option is looked up, because the popup anchors to that icon.
	        createPopMenu();
	        trackPlaying = (TextView) mView.findViewById(R.id.trackplaying);
	        if(trackPlaying != null)
	        	trackPlaying.setOnClickListener(goListener);
	        if (go != null)
	            go.setOnClickListener(goListener);
	        option.setOnClickListener(optionListener);
	        
	        // The icon shows favorite state only on devices with a menu key; elsewhere option
	        // stays the menu button.
	        if (ViewConfiguration.get(mContext).hasPermanentMenuKey()) {
	            boolean favor = false;
	            try {
                    favor = mService.isFavorite();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
	            updateFavor(favor);
	        }

			updatePlayingState();
		}
	}

    /**
     * Does nothing before the first bind or without a menu key; true shows the selected icon and
     * false the plain one.
     */
    public void updateFavor(boolean isExist) {
        if (mContext == null) return;
        boolean flag = ViewConfiguration.get(mContext).hasPermanentMenuKey();
        if (mService != null && option != null && flag) {
            Drawable drawable = null;
            Resources res = mContext.getResources();
            if (isExist) {
                drawable = res.getDrawable(R.drawable.ic_favorites_selected);
            } else {
                drawable = res.getDrawable(R.drawable.ic_favorites);
            }
            option.setBackgroundDrawable(drawable);
        }
    }

	/**
	 * Pauses if playing, otherwise plays, then refreshes the button icon even if the call failed.
	 */
	public void toggleState() {
		if (mService != null) {
			try {
				if (mService.isPlaying()) {
					mService.pause();
				} else {
					mService.play();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			updatePlayingState();
		}
	}

	/**
	 * The button shows the action a tap performs: a pause icon while playing, a play icon while
	 * paused.
	 */
	public void updatePlayingState() {
		if (mService != null) {
			try {
				boolean bPlaying = mService.isPlaying();
				if (pauseButton != null) {
					if (bPlaying) {
						pauseButton.setImageResource(R.drawable.pausebutton_selector);
					} else {
						pauseButton.setImageResource(R.drawable.playbutton_selector);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * If a remote call fails, track stays null and neither view changes. The text is "track --
	 * artist", with a missing or "<unknown>" artist replaced by the localized name.
	 */
	private void updateTrackName() {
		String track = null;
		String artist = null;
		try {
			track = mService.getTrackName();
			artist = mService.getArtistName();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (track != null) {
			if ((artist == null || artist.equals("<unknown>")) && mContext != null) {
				artist = mContext.getString(R.string.unknown_artist_name);
			}
			if (textView != null)
				textView.setText(track + " -- " + artist);
			if (trackPlaying != null)
				trackPlaying.setText("   " + track); // for alignment
		}
	}
    
    /**
     * Starts from the full options menu and adjusts items per activity; the track browser rules
     * run first, then the browser or file rules.
     */
    private void createPopMenu() {
        popupMenuMore = new PopupMenu(mContext, option);
        Menu menuMore = popupMenuMore.getMenu();
        popupMenuMore.getMenuInflater().inflate(R.menu.options, menuMore);
        if (mContext instanceof TrackBrowserActivity) {
            MenuItem item = menuMore.findItem(R.id.shuffle_all);
            item.setVisible(false);
            item = menuMore.findItem(R.id.mult_all);
            // The multi-select item shows only while the list is not already in selection mode.
            if (!((TrackBrowserActivity) mContext).isSelectedModeState()) {
                item.setVisible(true);
            }

            String playListType = ((TrackBrowserActivity) mContext)
                    .getPlaylistType();
            if (playListType != null) {
                // Playlists other than recentlyadded and nowplaying show the add-songs item and,
                // when configured, the clear item.
                if (!playListType.equals("recentlyadded")
                        && !playListType.equals("nowplaying")
                        ) {
                    item = menuMore.findItem(R.id.add_song_playlist);
                    item.setVisible(true);
                    if (Config.getInstance().supportClearCurrentPlaylist) {
                        item = menuMore.findItem(R.id.clear_playlist);
                        item.setVisible(true);
                    }
                }

                if (playListType.equals("nowplaying")) {
                    item = menuMore.findItem(R.id.nowplaying);
                    item.setVisible(true);
                }
            }
        } 
        // Playlist, album, artist and genre browsers hide shuffle all; the file browser shows
        // search and hides play all.
        if (mContext instanceof PlaylistBrowserActivity
                || mContext instanceof AlbumBrowserActivity
                || mContext instanceof ArtistAlbumBrowserActivity
                || mContext instanceof GenreBrowserActivity) {
            MenuItem item = menuMore.findItem(R.id.shuffle_all);
            item.setVisible(false);
        } else if (mContext instanceof FileDirectActivity) {
            MenuItem item = menuMore.findItem(R.id.search);
            item.setVisible(true);
            item = menuMore.findItem(R.id.play_all);
            item.setVisible(false);
        }

        popupMenuMore.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items go to the activity's own options handler, as if chosen from its options
                // menu; false is returned to the popup.
                mContext.onOptionsItemSelected(item);
                return false;
            }
        });
    }
}
