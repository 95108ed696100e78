/*
 * An entry built either from a User, copying its id list and title, or from a plain label and
 * title. A null user leaves every field null.
 */
package app.model;

import com.drataro.upnpcontroller.manager.torlenia.models.User;

import java.util.ArrayList;

public class TorleniaEntry {
    public SubscriptionType subscription;
    public ArrayList<String> ids;
    public String title;
    public String label;

    public TorleniaEntry(User user) {
        if (user != null) {
            ArrayList<String> ids = user.getId();
            if (ids != null) {
                // Copying into a new list keeps later changes to the returned list out of this
                // entry; a null list leaves ids null.
                this.ids = new ArrayList<>();
                this.ids.addAll(ids);
            }
            this.title = user.getTitle();
        }
    }

    public TorleniaEntry(String label, String title) {
        this.label = label;
        this.title = title;
    }
}
