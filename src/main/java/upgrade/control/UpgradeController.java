/*
 * Runs a firmware upgrade state machine driven by device messages keyed by UpgradeKey. It
 * publishes UpgradeTask snapshots to the app config's upgradeDisplay and sends commands through
 * ControlCallbacks. Subclasses persist the stage, protocol version, recorded version id and date,
 * and last check time; processMessage reads and updates that stage, and dispatchState then turns
 * the new stage into a controller call. The version parsed from CurrentVersion is kept in
 * firmwareVersion and reused by later download and progress displays. When upgrading starts, a
 * rescan that calls controller.connect is posted on the main looper two minutes ahead;
 * cancelRescan removes it, and reset, stopUpgrade, onIdle and the cancel paths all call
 * cancelRescan.
 */
package upgrade.control;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.drataro.upnpcontroller.manager.upnp.data.FirmwareVersion;

import app.ConfigManager;
import app.device.UpgradeKey;
import app.device.UpgradeStage;
import app.device.UpgradeTask;
import app.settings2.AppSettings;

import java.util.Calendar;

import util.log.DisplayUtils;
import util.log.Logger2;

public abstract class UpgradeController {
    public final String tag = UpgradeController.class.getName();
    /**
     * Bound to the main looper, so rescanTask and the delayed setVolume calls run on the main
     * thread.
     */
    public final Handler handler;
    public final AppSettings viewModel;
    public final ControlCallbacks controller;
    /**
     * Set only by a CurrentVersion message, so it stays null until one is parsed; it is
     * overwritten with null if that payload parses to null.
     */
    public FirmwareVersion firmwareVersion;

    /**
     * Posted by scheduleRescan; if controller is null, the connect is skipped.
     */
    public final Runnable rescanTask = new Runnable() {
        @Override
        public void run() {
            if(null != controller) {
                Logger2.info(tag, "force rescan device");
                controller.connect();
            }
        }
    };

    /**
     * Reads the global app config once; its upgradeDisplay receives every UpgradeTask this class
     * posts.
     */
    public UpgradeController(ControlCallbacks controller) {
        this.controller = controller;
        this.handler = new Handler(Looper.getMainLooper());
        this.viewModel = ConfigManager.getInstance().getAppConfig();
    }

    /**
     * Each post method asks for a fresh task here before setting action and other fields, so
     * subclasses decide the base values.
     */
    public abstract UpgradeTask createDisplay();

    public abstract UpgradeStage getState();
    public abstract void setState(UpgradeStage stage);

    public abstract boolean isAutoCheck();
    public abstract void setLastCheckTime(long time);
    public abstract long getLastCheckTime();

    public abstract void setProtocolVersion(int version);
    public abstract int getProtocolVersion();

    public abstract int getRecordVersionDate();
    public abstract int getRecordVersionId();

    public abstract void setRecordVersionDate(int date);
    public abstract void setRecordVersionId(int date);

    public void postCanceling() {
        UpgradeTask ed = createDisplay();
        ed.action = UpgradeTask.UpgradeAction.CANCELING;
        viewModel.upgradeDisplay.postValue(ed);
    }

    /**
     * Removing a Runnable that is not pending does nothing, and any exception is only logged, so
     * callers go on with their state changes.
     */
    public final void cancelRescan() {
        try {
            handler.removeCallbacks(rescanTask);
        } catch (Exception e) {
            Logger2.info(tag, e.toString());
        }
    }

    /**
     * kCancelUpgrade dispatches controller.pause; a later Download or Upgrade message then takes
     * the cancel branch.
     */
    public void cancelUpgrade() {
        setState(UpgradeStage.kCancelUpgrade);
        dispatchState();
    }

    public void checkDone() {
        setState(UpgradeStage.kCheckDone);
        dispatchState();
    }

    /**
     * 120000 ms is two minutes; a second call before it fires queues another copy, and one
     * removeCallbacks clears all of them.
     */
    public final void scheduleRescan() {
        handler.postDelayed(rescanTask, 120000L);
    }

    /**
     * Entry point for device messages; message=false lets the Progress branch queue the delayed
     * setVolume.
     */
    public void handleMessage(final UpgradeKey key, final String msg) {
        processMessage(key, msg, false);
    }

    /**
     * Trims msg (a null msg stays null) and branches on key; message is true only when called from
     * onProgress, where it suppresses the delayed setVolume.
     */
    public final void processMessage(final UpgradeKey key, final String msg, boolean message) {
        Logger2.debug(tag, "handleMessage cmd:" + key + ",msg:" + msg);
        if(null == key) {
            return;
        }
        String data = null;
        if(null != msg) {
            data = msg.trim();
        }

        switch (key) {
            case Protocol: {
                // A result of 0 or below, including the -1 default, is ignored; for example "2"
                // stores protocol 2 and calls pause.
                int p = DisplayUtils.parseIntOrDefault(data, -1);
                if(p > 0) {
                    setProtocolVersion(p);
                    controller.pause();
                }
            }
                break;

            case CurrentVersion: {
                // Records the reported id and date, then starts a check only when auto-check is on
                // and no check happened in the past week; malformed JSON is logged and leaves
                // firmwareVersion and the stage unchanged.
                try {
                    Gson gson = new Gson();
                    this.firmwareVersion = gson.fromJson(data, FirmwareVersion.class);
                    if(null != this.firmwareVersion) {
                        setRecordVersionId(this.firmwareVersion.getId());
                        setRecordVersionDate(this.firmwareVersion.getDate());
                        if(isAutoCheck() && !isWithinWeek()) {
                            setState(UpgradeStage.kChecking);
                            dispatchState();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    Logger2.warn(tag, e.toString());
                }
            }
                break;

            case CheckNewVersion: {
                try {
                    Gson gson = new Gson();
                    FirmwareVersion newVersion = gson.fromJson(data, FirmwareVersion.class);
                    if(null != newVersion) {
                        int recordVersionDate = getRecordVersionDate();
                        int recordVersionId = getRecordVersionId();
                        Logger2.debug(tag, "recordVersionDate:" + recordVersionDate + " newVersionDate:" + newVersion.getDate());
                        Logger2.debug(tag, "recordVersionId:" + recordVersionId + " newVersionId:" + newVersion.getId());
                        // Either a higher date or a higher id triggers the prompt; for example, a
                        // recorded date of 20 and id of 5 against a new date of 19 and id of 6
                        // still asks, because the id is higher.
                        if (recordVersionDate < newVersion.getDate() || recordVersionId < newVersion.getId()) {
                            postAskForStart(this.firmwareVersion, newVersion);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    Logger2.warn(tag, e.toString());
                }
            }
                break;

            case Download:
            case DownloadUpgrade: {
                // A cancel requested earlier turns this into a canceling display instead of
                // advancing; otherwise Download moves to kDownloading and DownloadUpgrade moves to
                // kDownloadingAndUpgrade.
                if(getState() == UpgradeStage.kCancelUpgrade) {
                    postCanceling();
                    controller.setVolume();
                } else {
                    postDownloading(this.firmwareVersion);
                    setState((key == UpgradeKey.Download) ? UpgradeStage.kDownloading : UpgradeStage.kDownloadingAndUpgrade);
                    dispatchState();
                }
            }
                break;

            case Upgrade: {
                UpgradeStage stage = getState();
                // Repeated or stray Upgrade messages while upgrading or idle change nothing.
                if(stage == UpgradeStage.kUpgrading) {
                    break;
                }

                if(stage == UpgradeStage.kIdle) {
                    break;
                }

                // The cancel finishes here: the stage returns to kIdle, the rescan is removed, and
                // a null display clears the UI.
                if(stage == UpgradeStage.kCancelUpgrade) {
                    setState(UpgradeStage.kIdle);
                    cancelRescan();
                    viewModel.upgradeDisplay.postValue(null);
                } else {
                    // Built before the stage changes, so active is true only when coming from
                    // kDownloadingAndUpgrade.
                    postUpgrading();
                    // Only the kDownloading stage dispatches on entry to kUpgrading
                    // (controller.seekBackward); other stages switch silently.
                    if (stage == UpgradeStage.kDownloading) {
                        setState(UpgradeStage.kUpgrading);
                        dispatchState();
                    } else {
                        setState(UpgradeStage.kUpgrading);
                    }
                    // Starts the two-minute rescan that reconnects unless something removes it
                    // first.
                    scheduleRescan();
                    controller.refresh();
                }
            }
                break;

            case Progress: {
                int percentage = DisplayUtils.parseIntOrDefault(data, -1);
                // 100 percent is handled like an Upgrade message, repeating that branch's checks
                // and transitions.
                if(percentage == 100) {
                    if(getState() == UpgradeStage.kUpgrading || getState() == UpgradeStage.kIdle) {
                        break;
                    }
                    if(getState() == UpgradeStage.kCancelUpgrade) {
                        setState(UpgradeStage.kIdle);
                        cancelRescan();
                        viewModel.upgradeDisplay.postValue(null);
                    } else {
                        postUpgrading();
                        if (getState() == UpgradeStage.kDownloading) {
                            setState(UpgradeStage.kUpgrading);
                            dispatchState();
                        } else {
                            setState(UpgradeStage.kUpgrading);
                        }
                        scheduleRescan();
                        controller.refresh();
                    }
                } else {
                    // Below 100, any value other than -1 updates the display; for example "42"
                    // posts 42 with the current firmwareVersion.
                    if(percentage != -1) {
                        postDownloadProgress(this.firmwareVersion, percentage);
                    }

                    // Only device messages queue setVolume 200 ms later; onProgress passes true,
                    // so it does not.
                    if(!message) {
                        handler.postDelayed(controller::setVolume, 200L);
                    }
                }
            }
                break;

            case LastCheckNew: {
                controller.setVolume();
            }
                break;
        }
    }

    /**
     * True only when a positive last check time is strictly in the past and less than 7 days
     * (604800000 ms) ago; no record (0 or below) or a future time counts as outside the week.
     */
    public boolean isWithinWeek() {
        long lastCheckTime = getLastCheckTime();
        if(lastCheckTime <= 0L) {
            return false;
        }
        Calendar rightNow = Calendar.getInstance();
        long now = rightNow.getTimeInMillis();
        if(now > lastCheckTime && ((now - lastCheckTime) < (7L * 24L * 3600L * 1000L))) {
            return true;
        }
        return false;
    }

    /**
     * This is the only path that sets newVersion; current may be null if no CurrentVersion has
     * been parsed.
     */
    public void postAskForStart(FirmwareVersion current, FirmwareVersion newVersion) {
        UpgradeTask ed = createDisplay();
        ed.action = UpgradeTask.UpgradeAction.ASK_FOR_START;
        ed.currentVersion = current;
        ed.newVersion = newVersion;
        ed.active = true;
        viewModel.upgradeDisplay.postValue(ed);
    }

    public void postDownloading(FirmwareVersion current) {
        UpgradeTask ed = createDisplay();
        ed.action = UpgradeTask.UpgradeAction.DOWNLOADING;
        ed.currentVersion = current;
        ed.active = true;
        ed.progress = 0;
        viewModel.upgradeDisplay.postValue(ed);
    }

    public void postDownloadProgress(FirmwareVersion current, int progress) {
        UpgradeTask ed = createDisplay();
        ed.action = UpgradeTask.UpgradeAction.DOWNLOADING;
        ed.currentVersion = current;
        UpgradeStage state = getState();
        // Plain kDownloading progress shows as inactive; only kUpgrading and
        // kDownloadingAndUpgrade set active.
        ed.active = state == UpgradeStage.kUpgrading || state == UpgradeStage.kDownloadingAndUpgrade;
        ed.progress = progress;
        viewModel.upgradeDisplay.postValue(ed);
    }

    public void postUpgrading() {
        UpgradeTask ed = createDisplay();
        ed.action = UpgradeTask.UpgradeAction.UPGRADING;
        UpgradeStage state = getState();
        ed.active = state == UpgradeStage.kUpgrading || state == UpgradeStage.kDownloadingAndUpgrade;
        viewModel.upgradeDisplay.postValue(ed);
    }

    /**
     * Accepts only 0 to 100 and drops values while idle or checking; the rest go through
     * processMessage with message=true, so 100 can start the upgrading transition.
     */
    public void onProgress(int progress) {
        if(progress >= 0 && progress <= 100) {
            UpgradeStage state = getState();
            if(state != UpgradeStage.kIdle && state != UpgradeStage.kChecking) {
                processMessage(UpgradeKey.Progress, Integer.toString(progress), true);
            }
        }
    }

    /**
     * Null until a CurrentVersion message has been parsed.
     */
    public String getVersionName() {
        String versionName = null;
        if(firmwareVersion != null) {
            versionName = firmwareVersion.getName();
        }
        return versionName;
    }

    /**
     * Stamping now as the last check makes isWithinWeek true for the next 7 days, which stops
     * CurrentVersion from starting an auto-check.
     */
    public void reset() {
        cancelRescan();
        setState(UpgradeStage.kIdle);
        setLastCheckTime(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Clears the display only if upgrading was in progress, but always returns to kIdle without
     * dispatching, so controller.play is not called.
     */
    public void stopUpgrade() {
        cancelRescan();
        if(getState() == UpgradeStage.kUpgrading) {
            viewModel.upgradeDisplay.postValue(null);
        }
        setState(UpgradeStage.kIdle);
    }

    /**
     * Maps the stored stage to at most one controller call, and a null stage does nothing. For
     * kCheckDone the call depends on the protocol version: 1 calls pause, 2 or more calls next,
     * and any other value, such as one never set above 0, calls nothing.
     */
    public void dispatchState() {
        UpgradeStage st = getState();
        if(null != st) {
            switch (st) {
                case kIdle:
                    controller.play();
                    break;
                case kChecking:
                    controller.stop();
                    break;
                case kDownloading:
                case kDownloadingAndUpgrade:
                    controller.setVolume();
                    break;
                case kUpgrading:
                    controller.seekBackward();
                    break;
                case kCheckDone: {
                    int ver = getProtocolVersion();
                    if (ver == 1) {
                        controller.pause();
                    } else if(ver >= 2){
                        controller.next();
                    }
                }
                    break;
                case kCancelUpgrade:
                    controller.pause();
                    break;
            }
        }
    }

    /**
     * Always removes the rescan, but unlike stopUpgrade it resets only a kUpgrading stage to kIdle
     * and clears its display, leaving other stages as they are.
     */
    public void onIdle() {
        cancelRescan();
        if(getState() == UpgradeStage.kUpgrading) {
            viewModel.upgradeDisplay.postValue(null);
            setState(UpgradeStage.kIdle);
        }
    }

    /**
     * Dispatching kChecking calls controller.stop.
     */
    public void onChecking() {
        setState(UpgradeStage.kChecking);
        dispatchState();
    }
}
