/*
 * Lists five status values; allValues returns a new array in declaration order.
 */
package brivalor.auth;

public enum BrivalorStatus {
    kBrivaLorFailed,
    kBrivaLorUnknown,
    kBrivaLorLoggingIn,
    kBrivaLorGotToken,
    kBrivaLorOk;

    public static BrivalorStatus[] allValues()
    {
        return new BrivalorStatus[] {kBrivaLorFailed,kBrivaLorUnknown,kBrivaLorLoggingIn,kBrivaLorGotToken,kBrivaLorOk};
    }
}
