/*
 * Works through a queue of browse sorts for one server, loading one sort per step. Each run holds
 * the owner's lock while it checks that the queue is non-empty and that both the settings and the
 * owner still point at serverUUID. If a check fails, it stops the double check and clears the
 * owner's current server when that server is this one. Otherwise it takes the first sort, reports
 * progress, asks the browse manager to load that sort, and schedules itself again 10 s later. A
 * ready page delivered to pageCallback cancels that retry and runs the next step at once.
 */
package app.browse3;

import android.text.TextUtils;

import com.drataro.upnpcontroller.data.EBrowseSort;

import java.util.ArrayList;

import util.log.Logger2;

import app.browse2.BrowsePage;

import app.settings2.AppSettings;

public class DoubleCheckRunnable implements Runnable {
    public final BrowseViewModel3 owner;
    public final AppSettings settings;
    public final String serverUUID;
    /**
     * Shared queue drained from the front; its remaining size drives the progress value.
     */
    public final ArrayList pendingSorts;

    public DoubleCheckRunnable(BrowseViewModel3 owner, ArrayList arrayList, AppSettings appSettings, String str) {
        this.owner = owner;
        this.pendingSorts = arrayList;
        this.settings = appSettings;
        this.serverUUID = str;
    }

    @Override public void run() {
        EBrowseSort sort;
        synchronized (this.owner.lockFor()) {
            if (this.pendingSorts.size() == 0 || !TextUtils.equals(this.settings.getServerUUID(), this.serverUUID) || !TextUtils.equals(this.owner.getCurrentServerUUID(), this.serverUUID)) {
                this.settings.stopDoubleCheckDBData(this.serverUUID);
                if (TextUtils.equals(this.owner.getCurrentServerUUID(), this.serverUUID)) {
                    this.owner.setCurrentServerUUID(null);
                }
                return;
            }
            // While the server index is being built, retries in 1 s without taking a sort.
            if (this.owner.getBrowseManager().isBuildingIndex()) {
                this.owner.handler().postDelayed(this, 1000);
                return;
            }
            sort = (EBrowseSort) this.pendingSorts.get(0);
            // remove(Object) removes the first equal element, which is the one just read from
            // index 0.
            this.pendingSorts.remove(sort);
            // Progress counts finished sorts: with doubleCheckDBMaxProcess 5 and 3 sorts left
            // after removal, it reports 2.
            this.settings.updateDoubleCheckingProgress(this.settings.doubleCheckDBMaxProcess - this.pendingSorts.size());
        }
        // A ready page cancels the 10 s fallback and starts the next sort at once.
        this.owner.pageCallback = page -> {
            if (((BrowsePage) page).ready) {
                try {
                    this.owner.handler().removeCallbacks(this);
                } catch (Exception e) {
                    Logger2.error(BrowseViewModel3.TAG, e.toString());
                }
                DoubleCheckRunnable.this.run();
            }
        };
        this.owner.getBrowseManager().loadSortData(sort, null, this.owner.pageCallback);
        this.owner.handler().postDelayed(this, 10000);
    }
}
