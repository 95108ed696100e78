/*
 * Gson model describing the audio format of a stream: bit depth, bitrate, channel count, sample
 * rate, codec name, distribution and encryption.
 */
package com.drataro.upnpcontroller.manager.torlenia.models;

import com.google.gson.annotations.SerializedName;

public class Codec {
    /**
     * The lowercase JSON keys "bitdepth" and "samplerate" map onto the camelCase fields bitDepth
     * and sampleRate. The numbers are boxed Integers, so a missing key reads as null rather than
     * 0, and callers must check before unboxing. The units are not set by this class.
     */
    @SerializedName("bitdepth")
    private Integer bitDepth;
    @SerializedName("bitrate")
    private Integer bitrate;
    @SerializedName("channels")
    private Integer channels;
    @SerializedName("distribution")
    private String distribution;
    @SerializedName("encryption")
    private String encryption;
    @SerializedName("name")
    private String name;
    @SerializedName("samplerate")
    private Integer sampleRate;

    public Integer getBitDepth() {
        return this.bitDepth;
    }

    public Integer getBitrate() {
        return this.bitrate;
    }

    public Integer getChannels() {
        return this.channels;
    }

    public String getDistribution() {
        return this.distribution;
    }

    public String getEncryption() {
        return this.encryption;
    }

    public String getName() {
        return this.name;
    }

    public Integer getSampleRate() {
        return this.sampleRate;
    }

    public void setBitDepth(Integer bitDepth) {
        this.bitDepth = bitDepth;
    }

    public void setBitrate(Integer bitrate) {
        this.bitrate = bitrate;
    }

    public void setChannels(Integer channels) {
        this.channels = channels;
    }

    public void setDistribution(String distribution) {
        this.distribution = distribution;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSampleRate(Integer sampleRate) {
        this.sampleRate = sampleRate;
    }
}
