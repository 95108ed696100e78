/*
 * Receives playback state changes, with one callback per property, and most callbacks carry only
 * the new value. None of the 36 methods has a default, so an implementer must provide every one.
 */
package app.control;

public interface PlaybackListener {
    void onBufferingChanged(boolean z);
    void onEnabledChanged(boolean z);
    void onMetaChanged(String key, String value);
    void onPositionChanged(int index);
    void onProgressChanged(int i, long milliseconds);
    void onTitleChanged(String string);
    void onMutedChanged(boolean z);
    void onVolumeChanged(int value);
    void onRepeatChanged(boolean z);
    void onPlayingChanged(boolean play);
    void onArtistChanged(String value);
    void onShuffleChanged(boolean z);
    void onConnectedChanged(boolean z);
    void onIndexChanged(int which);
    void onLoadingChanged(boolean z);
    void onSeekableChanged(boolean z);
    void onStateChanged(int state);
    void onCountChanged(int count);
    void onDurationChanged(int i);
    void onAlbumChanged(String string);
    void onUriChanged(String string);
    void onFavoriteChanged(boolean z);
    void onFinishedChanged(boolean z);
    void onReadyChanged(boolean z);
    void onTrackChanged(int value);
    void onRepeatOneChanged(boolean z);
    void onDirtyChanged(boolean z);
    void onSavedChanged(boolean z);
    void onRatingChanged(int rating);
    void onPageChanged(int page);
    void onRangeChanged(int offset, int count);
    void onSizeChanged(int i);
    void onSelectionChanged(int which);
    /**
     * Bundles four strings in one call, so an implementer receives them together rather than
     * through the separate single-value callbacks.
     */
    void onTrackInfoChanged(String info, String name, String album, String url);
    void onLikedChanged(boolean z);
    void onMessageChanged(String msg);
}
