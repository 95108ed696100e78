/*
 * Shows and changes the digital output settings of one renderer, identified by rendererUuid. init
 * takes that UUID from the controller's current renderer when none was set. It then asks the
 * controller to refresh output capabilities for a permitted USB device, and to refresh USB outputs
 * when the stored audio version is 21 or higher. Each toggle reads its flag from AppSettings under
 * the UUID, and each setter ignores null, writes the flag there and then pushes it to the
 * controller. setRendererUuid posts to rendererChangedLive only when the UUID really changes.
 */
package app.settings;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ConfigManager;
import app.NowPlayingState;
import app.device.DeviceDetails;
import app.device.DeviceFilter;
import app.device.DigitalInput;
import app.renderer.RendererController;
import app.settings2.AppSettings;

public class RendererOutputViewModel extends ViewModel {
    /**
     * Receives true each time setRendererUuid switches to a different renderer.
     */
    public MutableLiveData rendererChangedLive = new MutableLiveData<>();
    public String rendererUuid;

    public void init() {
        RendererController controller = RendererController.getInstance();
        // A UUID set before init is kept, and the current renderer is only a fallback.
        if (rendererUuid == null) {
            DeviceDetails currRenderer = controller.getCurrentRenderer();
            if (currRenderer != null) {
                setRendererUuid(currRenderer.id);
            }
        }

        // With no UUID, for example when there is no current renderer, no refresh is requested.
        if (rendererUuid != null) {
            // This check looks at the controller's current renderer, not at the one named by
            // rendererUuid.
            if (isSupportedUsbDevice()) {
                controller.refreshOutputCapabilities();
            }

            if (supportsAudioVersion21()) {
                controller.refreshUsbOutputs();
            }
        }

    }


    public Boolean isAesOutputEnabled() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        return settings.getRendererOutputEnableAes(rendererUuid);
    }

    public Boolean isBncOutputEnabled() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        return settings.getRendererOutputEnableBnc(rendererUuid);
    }

    public Boolean isCoaxialOutputEnabled() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        return settings.getRendererOutputEnableCoaxial(rendererUuid);
    }

    public Boolean isOpticalOutputEnabled() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        return settings.getRendererOutputEnableOptical(rendererUuid);
    }

    public Integer getDefaultOutputIndex() {
        return 0;
    }

    public Boolean isUsbSpdifMode() {
        // Below version 21 the stored SPDIF mode is not read and false is reported.
        if (!supportsAudioVersion21()) return false;

        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        return settings.getRendererUSBSPDIFMode(rendererUuid);
    }

    public void openOutputSettings() {
        NowPlayingState state = NowPlayingState.getInstance();
        state.openSettings(NowPlayingState.SettingsScreen.SETTING_OUTPUT);
    }

    public void setAesEnabled(Boolean enabled) {
        if (enabled == null) return;
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        settings.setRendererOutputEnableAes(rendererUuid, enabled);
        // The flag is stored per renderer UUID first, and the controller then applies it by
        // DigitalInput type rather than by UUID.
        RendererController.getInstance().setOutputEnabled(DigitalInput.AES, enabled);
    }

    public void setBncEnabled(Boolean enabled) {
        if (enabled == null) return;
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        settings.setRendererOutputEnableBnc(rendererUuid, enabled);
        RendererController.getInstance().setOutputEnabled(DigitalInput.BNC, enabled);
    }

    public void setCoaxialEnabled(Boolean enabled) {
        if (enabled == null) return;
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        settings.setRendererOutputEnableCoaxial(rendererUuid, enabled);
        RendererController.getInstance().setOutputEnabled(DigitalInput.COAXIAL, enabled);
    }

    public void setRendererUuid(String rendererUuid) {
        // A null or empty UUID opens the renderer option screen instead of clearing the field, so
        // the previous UUID stays.
        if (TextUtils.isEmpty(rendererUuid)) {
            NowPlayingState.getInstance().openSettings(NowPlayingState.SettingsScreen.SETTING_RENDERER_OPTION);
            return;
        }

        // The comparison ignores case, so setting "ABC" after "abc" posts nothing.
        if (this.rendererUuid != null && this.rendererUuid.equalsIgnoreCase(rendererUuid)) return;

        this.rendererUuid = rendererUuid;
        rendererChangedLive.postValue(true);
    }

    public void setOpticalEnabled(Boolean enabled) {
        if (enabled == null) return;
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        settings.setRendererOutputEnableOptical(rendererUuid, enabled);
        RendererController.getInstance().setOutputEnabled(DigitalInput.OPTICAL, enabled);
    }

    public void setDefaultOutputIndex(Integer index) {
    }

    public void setUsbSpdifMode(Boolean enabled) {
        if (enabled == null) return;
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        settings.setRendererUSBSPDIFMode(rendererUuid, enabled);
        // The mode is stored under the UUID first and then applied, in the same order as the
        // output toggles.
        RendererController.getInstance().applyUsbSpdifMode(enabled);
    }

    public boolean isSupportedUsbDevice() {
        DeviceDetails device = RendererController.getInstance().getCurrentRenderer();
        // DeviceFilter.isPermittedStrict decides which devices qualify, and a missing current
        // renderer counts as unsupported.
        return (device != null && DeviceFilter.isPermittedStrict(device));
    }

    public boolean supportsAudioVersion21() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        // A single stored version is read, not one per rendererUuid: a stored 20 returns false and
        // 21 returns true.
        return settings.getRendererMagicAudioVersion() >= 21;
    }

}
