/*
 * Holds one category's name, read from "category_name", and the live list of its items. The caller
 * fills that list through addItem; readFromJson does not.
 */
package app.remotedata;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteCategory {

    public String categoryName;

    public final ArrayList<RemoteItem> items = new ArrayList<>();

    public String getCategoryName() {
        return this.categoryName;
    }

    public void addItem(RemoteItem item) {
        this.items.add(item);
    }

    public ArrayList<RemoteItem> getItems() {
        return this.items;
    }

    public void readFromJson(JSONObject jsonObject) throws JSONException {
        this.categoryName = jsonObject.getString("category_name");
    }
}
