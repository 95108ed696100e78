/*
 * Three modes, Search, Filter and Find, coded 0 to 2; the code is read only through the public
 * field.
 */
package app.model;

public enum SearchMode {
    Search(0),
    Filter(1),
    Find(2);

    public int code;

    SearchMode(int code) {
        this.code = code;
    }

    public static SearchMode[] all() {
        return new SearchMode[] {Search, Filter, Find};
    }
}
