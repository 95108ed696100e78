/*
 * Describes a track identified by a number and optional index, or by a name, with an optional
 * title and action. Index and number are nullable, so the has* methods tell whether each is
 * present.
 */
package app.settings.model;

public class Track2 {

    public Runnable action;
    public String name;
    public String title;

    public Integer index;
    public Integer number;

    public Runnable getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        // An unset index reads as -1.
        return index == null ? -1 : index;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        // Unboxing a null number throws NullPointerException, as happens for tracks built from a
        // name; check hasNumber first.
        return number;
    }

    public boolean hasIndex() {
        return index != null;
    }

    public boolean hasNumber() {
        return number != null;
    }

    public Track2(int number, int index, Runnable action) {
        this.number = number;
        this.index = index;
        this.action = action;
    }

    public Track2(int number, String title) {
        this(number, title, null);
    }

    public Track2(int number, String title, Runnable action) {
        this.number = number;
        this.title = title;
        this.index = null;
        this.action = action;
    }

    public Track2(String name, String title) {
        this(name, title, null);
    }

    /**
     * Name-based tracks have neither number nor index.
     */
    public Track2(String name, String title, Runnable action) {
        this.name = name;
        this.title = title;
        this.index = null;
        this.number = null;
        this.action = action;
    }
}
