package app.renderer;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import app.ConfigManager;
import app.settings2.AppSettings;
import n0.FirmwareUpdateType;

/**
 * Schedules the daily firmware checks that RendererJobService runs, one job for the renderer and
 * one for the media server, following the two automatic-check settings.
 */
public class FirmwareChecker {
    private static final long CHECK_PERIOD_MS = 24L * 3600L * 1000L;
    private static final String JOB_SERVICE = "com.drataro.upnpcontroller.service.RendererJobService";

    /**
     * Schedules the check of each device kind whose automatic check is on.
     */
    public void start() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        if (settings.getRendererAutoCheckFirmware(" ")) {
            schedule(settings.getContext(), FirmwareUpdateType.CHECK_RENDERER_FW_UPDATE);
        }
        if (settings.getServerAutoCheckFirmware(" ")) {
            schedule(settings.getContext(), FirmwareUpdateType.CHECK_SERVER_FW_UPDATE);
        }
    }

    /**
     * Cancels the check of each device kind whose automatic check is off.
     */
    public void stop() {
        AppSettings settings = ConfigManager.getInstance().getAppConfig();
        JobScheduler scheduler = scheduler(settings.getContext());
        if (scheduler == null) {
            return;
        }
        if (!settings.getRendererAutoCheckFirmware(" ")) {
            scheduler.cancel(FirmwareUpdateType.CHECK_RENDERER_FW_UPDATE.code);
        }
        if (!settings.getServerAutoCheckFirmware(" ")) {
            scheduler.cancel(FirmwareUpdateType.CHECK_SERVER_FW_UPDATE.code);
        }
    }

    private static JobScheduler scheduler(Context context) {
        return context == null ? null : (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private static void schedule(Context context, FirmwareUpdateType type) {
        JobScheduler scheduler = scheduler(context);
        if (scheduler == null) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putInt(FirmwareUpdateType.KEY, type.code);
        JobInfo job = new JobInfo.Builder(type.code, new ComponentName(context, JOB_SERVICE))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(CHECK_PERIOD_MS)
                .setExtras(extras)
                .build();
        scheduler.schedule(job);
    }
}
