/*
 * Holds the same three keys as Album's maximum bit depth, channel count and sampling rate fields,
 * with the same types, as a separate nested object. The sampling rate is a Double so fractional
 * values are kept, while bit depth and channel count are Integers; each is null when its key is
 * missing.
 */
package com.drataro.upnpcontroller.manager.veltabex.models;

import com.google.gson.annotations.SerializedName;

public class AudioInfoV2 {
    @SerializedName("maximum_bit_depth")
    private Integer maximumBitDepth;
    @SerializedName("maximum_channel_count")
    private Integer maximumChannelCount;
    @SerializedName("maximum_sampling_rate")
    private Double maximumSamplingRate;
    
    public Integer getMaximumBitDepth() {
        return maximumBitDepth;
    }
    
    public Integer getMaximumChannelCount() {
        return maximumChannelCount;
    }
    
    public Double getMaximumSamplingRate() {
        return maximumSamplingRate;
    }
    
    public void setMaximumBitDepth(Integer maximumBitDepth) {
        this.maximumBitDepth = maximumBitDepth;
    }
    
    public void setMaximumChannelCount(Integer maximumChannelCount) {
        this.maximumChannelCount = maximumChannelCount;
    }
    
    public void setMaximumSamplingRate(Double maximumSamplingRate) {
        this.maximumSamplingRate = maximumSamplingRate;
    }
    
}
