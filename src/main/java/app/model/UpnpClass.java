/*
 * UPnP class values keyed by class-string prefixes. fromLabel picks the first constant, in
 * declaration order, whose label appears in the lowercased input, so the specific container kinds
 * win over the generic CONTAINER.
 */
package app.model;

public enum UpnpClass {
    AUDIO_ITEM("object.item.audioitem"),
    AUDIO_ALBUM("object.container.album"),
    PERSON("object.container.person"),
    GENRE("object.container.genre"),
    FOLDER("object.container.storagefolder"),
    CONTAINER("object.container");

    public final String label;

    UpnpClass(String label) {
        this.label = label;
    }

    public static UpnpClass fromLabel(String fromLabel) {
        for (UpnpClass upnpClass: values()) {
            // Lowercasing lets "object.item.audioItem.musicTrack" contain "object.item.audioitem"
            // and match AUDIO_ITEM; null input skips every constant and returns null.
            if ((fromLabel == null) || !fromLabel.toLowerCase().contains(upnpClass.getLabel())) {
                continue;
            }

            // the generic `object.container` only matches when the label is exactly that
            if ((upnpClass != CONTAINER) || fromLabel.equalsIgnoreCase(upnpClass.getLabel())) {
                // For example, "object.container.playlistContainer" contains only the CONTAINER
                // label but is not equal to it, so the loop ends and returns null.
                return upnpClass;
            }
        }
        return null;
    }

    public String getLabel() {
        return label;
    }

    public static UpnpClass[] all() {
        return new UpnpClass[]{AUDIO_ITEM, AUDIO_ALBUM, PERSON, GENRE, FOLDER, CONTAINER};
    }
}
