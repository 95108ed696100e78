package app.browse2;

public class MixRequest  extends BrowseRequest {

    /**
     * Optional mix name.
     */
    public String mixName;

    /**
     * Creates a mix request with the given name.
     */
    public MixRequest(String name) {
        // Uses the MIX browse type. mixName stays null with this constructor.
        super(name, BrowseType.MIX);
    }

    /**
     * Creates a mix request with the given name and mix name.
     */
    public MixRequest(String name, String mix) {
        super(name, BrowseType.MIX);

        mixName = mix;
    }
}
