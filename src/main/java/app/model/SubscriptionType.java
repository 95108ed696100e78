/*
 * Five subscription tiers with final codes 1 to 5; there is no lookup by code, so the code is read
 * through the public field.
 */
package app.model;

public enum  SubscriptionType {
    FREE(1),
    UNLIMITED(2),
    AMAZON_PRIME(3),
    STANDARD(4),
    AMAZON_OTHER(5);

    public final int code;

    SubscriptionType(int code) {
        this.code = code;
    }

    public static SubscriptionType[] all() {
        return new SubscriptionType[] {
                FREE,
                UNLIMITED,
                AMAZON_PRIME,
                STANDARD,
                AMAZON_OTHER,
        };
    }
}
