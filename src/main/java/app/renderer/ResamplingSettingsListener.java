/*
 * Saves one renderer's resampling report into app settings under its UUID. For DSD reports it maps
 * the sample-rate label through a ResamplingMap and stores the DSD frequency. For every report it
 * maps the bit-depth label and stores a bit depth.
 */
package app.renderer;

import app.device.BitDepth;
import app.device.BitDepthSetting;
import app.device.DsdMode;
import app.device.SampleRateName;
import app.device.SettingId;

/** Stores resampling settings reported for a renderer. */
public class ResamplingSettingsListener implements PlayerController.ResamplingListener {
    public final String rendererUUID;
    public final RendererController controller;

    public ResamplingSettingsListener(RendererController controller, String rendererUUID) {
        this.controller = controller;
        this.rendererUUID = rendererUUID;
    }

    @Override
    public void onResampling(int resamplingType, String sampleRateName, String bitDepthName, String outputPath) {
        if (resamplingType == SettingId.DSD.getValue()) {
            SampleRateName sr = SampleRateName.fromLabel(sampleRateName);
            // A new map is built for each call. A label like 88K2 gives _88K, while a label
            // outside the three entries, or one that fromLabel cannot match, falls back to _176K.
            DsdMode dsdMode = new ResamplingMap(this).get(sr);
            if (dsdMode == null) dsdMode = DsdMode._176K;
            controller.getAppSettings().setRendererResamplingDSDFreq(rendererUUID, dsdMode.getValue());
        }

        // This runs for every resampling type, not just DSD. A label with no BitDepth match is
        // stored as UNCHANGE.
        BitDepthSetting bitDepthSetting = BitDepthSetting.fromLabel(bitDepthName);
        BitDepth bitDepth = BitDepth.fromSetting(bitDepthSetting);
        if (bitDepth == null) bitDepth = BitDepth.UNCHANGE;
        controller.getAppSettings().setRendererResamplingBitDepth(rendererUUID, bitDepth.getValue());
    }
}
