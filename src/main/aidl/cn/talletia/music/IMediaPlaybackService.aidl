package cn.talletia.music;

interface IMediaPlaybackService
{
    void openFile(String path);
    void open(in long [] list, int position);
    int getQueuePosition();
    void setQueuePosition(int index);
    boolean isPlaying();
    void stop();
    void pause();
    void play();
    void prev();
    void next();
    String getTrackName();
    String getAlbumName();
    String getArtistName();
    String getPath();
    long getAudioId();
    void enqueue(in long [] list, int action);
    long [] getQueue();
    void moveQueueItem(int from, int to);
    long position();
    long duration();
    long seek(long pos);
    void setShuffleMode(int shufflemode);
    int getShuffleMode();
    int removeTracks(int first, int last);
    int removeTrack(long id);
    void setRepeatMode(int repeatmode);
    int getRepeatMode();
    int getMediaMountedCount();
    int getAudioSessionId();
    void forward(boolean goOn);
    void rewind(boolean goOn);
    boolean isFavorites(long id);
    boolean isFavorite();
    boolean isInitialized();
    void addToFavorite(long id);
    void removeFromFavorite(long id);
    int getPlaylistLen();
    long [] getRecentPlayedList();
    void finish();
    long getValueOfLong(int id);
    String getValueOfString(int id);
}
