package com.velrevo.platinum;

/**
 * Stand-in for the radio preset class of the player's native library ("platinum-jni"). The
 * library hands a channel over as three strings: id, stream URI and DIDL metadata.
 */
public class RadioChannel {
    public int Id;
    public String Uri;
    public String MetaData;

    public RadioChannel(String[] channel) {
        Id = Integer.parseInt(channel[0]);
        Uri = channel[1];
        MetaData = channel[2];
    }
}
