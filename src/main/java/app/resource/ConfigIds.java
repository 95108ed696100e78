package app.resource;

// XML resource IDs.
public abstract class ConfigIds {
    /**
     * Must equal the XML resource ID in the packaged resources; the field is not final.
     */
    public static int auth_config = 2131820544;
}
