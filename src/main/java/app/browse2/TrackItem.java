/*
 * A TorleniaEntry with stream details; copyFrom copies stream URL, codec, sample rate, channels,
 * MIME type and file name only from another TrackItem, while quality, licenseKey and playbackUrl
 * are not copied.
 */
package app.browse2;

import com.drataro.upnpcontroller.manager.torlenia.models.EQuality;

public class TrackItem extends TorleniaEntry {
    public EQuality quality;
    public String licenseKey;
    public String playbackUrl;
    public int channels;
    public String mimeType;
    public String codec;
    public int sampleRate;
    public String streamUrl;
    public String fileName;

    @Override
    public void copyFrom(MediaItem mediaItem) {
        super.copyFrom(mediaItem);
        if (mediaItem instanceof TrackItem) {
            TrackItem trackItem = (TrackItem) mediaItem;
            this.streamUrl = trackItem.streamUrl;
            this.codec = trackItem.codec;
            this.sampleRate = trackItem.sampleRate;
            this.channels = trackItem.channels;
            this.mimeType = trackItem.mimeType;
            this.fileName = trackItem.fileName;
        }
    }
}
