/*
 * Turns a scheduled job into a firmware-update check request: the job code in the extras picks
 * whether the renderer or the server check flag is posted on the app settings. The work is only a
 * flag post, so the job finishes at once.
 */
package com.drataro.upnpcontroller.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import util.log.Logger2;

import n0.FirmwareUpdateType;

import app.ConfigManager;

import app.settings2.AppSettings;

public class RendererJobService extends JobService {

    public static final String logTag = JobService.class.getName();

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            int jobCode = params.getExtras().getInt(FirmwareUpdateType.KEY);
            FirmwareUpdateType jobType = FirmwareUpdateType.fromCode(jobCode);

            AppSettings vm = ConfigManager.getInstance().getAppConfig();

            // Codes that match neither check fall through and post nothing.
            switch (jobType) {
                case CHECK_RENDERER_FW_UPDATE:
                    vm.rendererCheckUpdateEvent.postValue(true);
                    break;
                case CHECK_SERVER_FW_UPDATE:
                    vm.serverCheckUpdateEvent.postValue(true);
                    break;
                default:
                    break;
            }
        } catch(Exception ex) {
            // Any exception while reading the code or posting is only logged, and the job still
            // ends as finished.
            Logger2.error(logTag, ex.toString());
        }

        // False tells the system no work continues after return.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a stopped job is not rescheduled.
        return false;
    }
}
