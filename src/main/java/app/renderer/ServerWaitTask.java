/*
 * A Runnable for one discovered device. It acts only when that device is the last UPnP server and
 * no other server is pending. If the player controller is not already on that server it connects
 * with the flag true, and otherwise it posts itself again on the server handler one second later.
 */
package app.renderer;

import app.device.DeviceDetails;

/** Task that waits for a server to become available before activating it. */
public class ServerWaitTask implements Runnable {
    public final DeviceDetails device;
    public final RendererEventListener listener;

    public ServerWaitTask(RendererEventListener listener, DeviceDetails device) {
        this.listener = listener;
        this.device = device;
    }

    @Override
    public void run() {
        String lastServerUuid = listener.controller.getAppSettings().getLastUpnpServerUUID();
        // The comparisons ignore case. A null pending UUID counts as no other pending server.
        if (lastServerUuid.equalsIgnoreCase(device.id) &&
                (listener.controller.getPendingServerUUID() == null ||
                 listener.controller.getPendingServerUUID().equalsIgnoreCase(lastServerUuid))) {
            DeviceDetails currentServer = listener.controller.getPlayerController().getCurrentServer2();
            if (currentServer == null || !lastServerUuid.equalsIgnoreCase(currentServer.id)) {
                listener.controller.connectServer(lastServerUuid, true);
            } else {
                // It re-checks every 1000 ms for as long as the current server stays the last one,
                // and stops once any condition fails or it connects.
                listener.controller.getServerHandler().postDelayed(this, 1000L);
            }
        }
    }
}
