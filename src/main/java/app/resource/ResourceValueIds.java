package app.resource;

/* Resource value id constants */
public abstract class ResourceValueIds {
    /**
     * These two values are also non-final, so they cannot be switch case labels. As worked
     * numbers, 2131427387 is 0x7F0B003B and 2131427390 is 0x7F0B003E. Their upper sixteen bits
     * differ from the 0x7F0A shared by every ViewIds value, so no id here equals any view id.
     */
    public static int now_play_v2_size = 2131427387;
    public static int tablet_browse_panel_visible = 2131427390;
}
