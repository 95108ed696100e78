/*
 * Lists the login stages, each paired with a lowercase string code. fromValue maps a code back to
 * its stage, and allStages returns every stage.
 */
package brivalor.auth;

public enum BrivalorStage
{
    BRIVALOR_STAGE_NO_LOGIN("no_login"),
    BRIVALOR_STAGE_PENDING("authorization_pending"),
    BRIVALOR_STAGE_ACCESSTOKEN_RETRIEVED("access_token_retrieved"),
    BRIVALOR_STAGE_ACCESSTOKEN_AUTH_ED("access_token_authorized"),
    BRIVALOR_STAGE_ACCESSTOKEN_EXPIRED("access_token_expired"),
    BRIVALOR_STAGE_ERROR("error");

    /**
     * The string that fromValue compares against, ignoring case.
     */
    public final String value;

    BrivalorStage(String str) {
        this.value = str;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * The match ignores case, so "ERROR" gives BRIVALOR_STAGE_ERROR. Null or unknown strings return
     * null.
     */
    public static BrivalorStage fromValue(String str) {
        for (BrivalorStage align : values()) {
            if (align.getValue().equalsIgnoreCase(str)) {
                return align;
            }
        }
        return null;
    }

    /**
     * Builds a new array on each call, listing the stages in declaration order.
     */
    public static BrivalorStage[] allStages(){
        return new BrivalorStage[]{BRIVALOR_STAGE_NO_LOGIN,
                BRIVALOR_STAGE_PENDING,
                BRIVALOR_STAGE_ACCESSTOKEN_RETRIEVED,
                BRIVALOR_STAGE_ACCESSTOKEN_AUTH_ED,
                BRIVALOR_STAGE_ACCESSTOKEN_EXPIRED,
                BRIVALOR_STAGE_ERROR};
    }
}
