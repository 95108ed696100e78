/*
 * Three persistence levels, none, transient and permanent, with final codes 0 to 2, listed in that
 * order by all.
 */
package app.model;

public enum PersistenceMode {
    NONE(0),
    TRANSIENT(1),
    PERMANENT(2);

    public final int code;

    PersistenceMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static PersistenceMode[] all() {
        return new PersistenceMode[]{
                NONE, TRANSIENT, PERMANENT,
        };
    }
}
