/*
 * Lists the supported territories, each paired with its two-letter code. fromValue maps a code
 * back to its territory, and allTerritories returns all five.
 */
package brivalor.auth;

public enum BrivalorTerritory
{
    BRIVALOR_USER_INFO_TERRITORY_TW("TW"),
    BRIVALOR_USER_INFO_TERRITORY_HK("HK"),
    BRIVALOR_USER_INFO_TERRITORY_SG("SG"),
    BRIVALOR_USER_INFO_TERRITORY_MY("MY"),
    BRIVALOR_USER_INFO_TERRITORY_JP("JP");

    /**
     * The code that fromValue compares against, ignoring case.
     */
    public final String value;

    BrivalorTerritory(String str) {
        this.value = str;
    }

    public String getValue() {
        return value;
    }

    /**
     * The match ignores case, so "tw" gives BRIVALOR_USER_INFO_TERRITORY_TW. Null or unlisted codes
     * return null.
     */
    public static BrivalorTerritory fromValue(String str) {
        for (BrivalorTerritory align : values()) {
            if (align.getValue().equalsIgnoreCase(str)) {
                return align;
            }
        }
        return null;
    }

    /**
     * Builds a new array on each call, in declaration order.
     */
    public static BrivalorTerritory[] allTerritories(){
        return new BrivalorTerritory[]{BRIVALOR_USER_INFO_TERRITORY_TW,
                BRIVALOR_USER_INFO_TERRITORY_HK,
                BRIVALOR_USER_INFO_TERRITORY_SG,
                BRIVALOR_USER_INFO_TERRITORY_MY,
                BRIVALOR_USER_INFO_TERRITORY_JP};
    }
}
