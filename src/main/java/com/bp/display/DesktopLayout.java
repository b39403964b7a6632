/*
 * Keeps the launcher items in one in-memory list, loaded from the "items" JSON string when the
 * object is built and written back whole after every addItem or saveItems call. Queries such as
 * getItems, isOccupied and getLastDesktopItem filter that list by container and page, while
 * findItem also searches each item's children recursively. itemToJson and itemFromJson convert
 * items to and from JSON, with group children nested under "items". The app list is kept apart
 * under "apps" and is read and written straight from preferences, with no copy held in memory.
 */
package com.bp.display;

import android.content.Context;
import android.content.SharedPreferences;

import com.bp.launcher.model.App;
import com.bp.launcher.model.Item;
import com.bp.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved launcher layout: the items of the desktop pages and the dock, and the last app list.
 * Everything is kept in memory and written to the preferences file "desktop_layout".
 */
public class DesktopLayout {
    private static final String KEY_ITEMS = "items";
    private static final String KEY_APPS = "apps";

    /**
     * Items waiting to be written with the next saveItems call.
     */
    public final List<Item> pendingItems = new ArrayList<>();
    /**
     * Top-level items of both containers; group children are reached through each item's
     * getItems(). The synchronized methods guard it with this object's lock.
     */
    private final List<Item> items = new ArrayList<>();
    private final SharedPreferences prefs;

    public DesktopLayout(Context context) {
        prefs = context.getSharedPreferences("desktop_layout", Context.MODE_PRIVATE);
        try {
            // A missing key reads as an empty array. A JSONException on any entry ends the loop,
            // so the entries parsed before it are kept and the rest are dropped; the next save
            // then writes only the kept ones.
            JSONArray array = new JSONArray(prefs.getString(KEY_ITEMS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                items.add(itemFromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * Places the item on the page of the container, replacing an earlier copy of it, and saves.
     */
    public synchronized void addItem(Item item, int page, ContainerType type) {
        // Removing and then adding keeps at most one copy per Item.equals and moves that copy to
        // the end of the list.
        item.setPage(page);
        item._container = type;
        items.remove(item);
        items.add(item);
        save();
    }

    /**
     * Uses the same replace-or-append step as addItem for each element but saves only once at the
     * end. Items keep the page and container they already carry.
     */
    public synchronized void saveItems(List<Item> list) {
        for (Item item : list) {
            items.remove(item);
            items.add(item);
        }
        save();
    }

    /**
     * Builds a new list on each call, so callers can change it without touching the stored items.
     */
    public synchronized List<Item> getItems(ContainerType type) {
        List<Item> result = new ArrayList<>();
        for (Item item : items) {
            if (item._container == type) result.add(item);
        }
        return result;
    }

    public synchronized int getDesktopItemCount() {
        return getItems(ContainerType.Desktop).size();
    }

    /**
     * True when a desktop item on the page covers the cell, spans included.
     */
    public synchronized boolean isOccupied(int x, int y, int page) {
        // Example: an item at x=1, y=2 with spanX=2 and spanY=1 covers cells (1,2) and (2,2).
        // Asking for (3,2) fails the x < 1+2 test and returns false. Dock items never count.
        for (Item item : items) {
            if (item._container == ContainerType.Desktop && item.getPage() == page
                    && x >= item._x && x < item._x + item._spanX
                    && y >= item._y && y < item._y + item._spanY) {
                return true;
            }
        }
        return false;
    }

    /**
     * The desktop item placed last in reading order (highest page, then row, then column).
     */
    public synchronized Item getLastDesktopItem() {
        // All comparisons are strict, so on a tie the earlier entry is kept. Example on page 1:
        // (x=3,y=0) loses to (x=0,y=2) because the row is compared before the column. Returns null
        // when there are no desktop items.
        Item last = null;
        for (Item item : getItems(ContainerType.Desktop)) {
            if (last == null || item.getPage() > last.getPage()
                    || (item.getPage() == last.getPage() && (item._y > last._y || (item._y == last._y && item._x > last._x)))) {
                last = item;
            }
        }
        return last;
    }

    /**
     * The saved item with the same id, also inside groups; null if it is not saved.
     */
    public synchronized Item findItem(Item item) {
        return findItem(items, item);
    }

    /**
     * Searches depth-first: each item is compared before its children are searched, so a top-level
     * match wins over a nested one.
     */
    private static Item findItem(List<Item> list, Item item) {
        for (Item saved : list) {
            if (saved.equals(item)) return saved;
            Item inGroup = findItem(saved.getItems(), item);
            if (inGroup != null) return inGroup;
        }
        return null;
    }

    public List<App> getSavedApps() {
        List<App> apps = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_APPS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                App app = new App();
                app._packageName = json.optString("pkg", null);
                app._className = json.optString("cls", null);
                app._label = json.optString("label", "");
                app.type = json.optInt("type");
                apps.add(app);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return apps;
    }

    public void saveApps(List<App> apps) {
        JSONArray array = new JSONArray();
        try {
            // Iterates a copy of the caller's list. If a put fails, the apps converted before it
            // are still written.
            for (App app : new ArrayList<>(apps)) {
                JSONObject json = new JSONObject();
                json.put("pkg", app._packageName);
                json.put("cls", app._className);
                json.put("label", app._label);
                json.put("type", app.type);
                array.put(json);
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        prefs.edit().putString(KEY_APPS, array.toString()).apply();
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Item item : items) {
                array.put(itemToJson(item));
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(KEY_ITEMS, array.toString()).apply();
    }

    private static JSONObject itemToJson(Item item) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", item._id);
        // org.json's put removes the key when the value is null, so an item with no type is stored
        // without "type" and reads back as null through the has check in itemFromJson.
        json.put("type", item._type == null ? null : item._type.name());
        json.put("label", item._label);
        json.put("x", item._x);
        json.put("y", item._y);
        json.put("spanX", item._spanX);
        json.put("spanY", item._spanY);
        json.put("page", item._page);
        json.put("container", item._container.name());
        json.put("action", item._actionValue);
        json.put("view", item._viewType);
        if (item._intent != null) {
            // The intent is stored as a URI string and rebuilt with UiUtils.parseIntentUri on
            // load.
            json.put("intent", UiUtils.intentToUri(item._intent));
        }
        JSONArray children = new JSONArray();
        for (Item child : item.getItems()) {
            children.put(itemToJson(child));
        }
        json.put("items", children);
        return json;
    }

    private static Item itemFromJson(JSONObject json) throws JSONException {
        Item item = new Item();
        item._id = json.getLong("id");
        item._type = json.has("type") ? Item.Type.valueOf(json.getString("type")) : null;
        item._label = json.optString("label", "");
        item._x = json.optInt("x");
        item._y = json.optInt("y");
        // A missing span defaults to one cell and a missing container to Desktop; other missing
        // numbers read as 0.
        item._spanX = json.optInt("spanX", 1);
        item._spanY = json.optInt("spanY", 1);
        item._page = json.optInt("page");
        item._container = ContainerType.valueOf(json.optString("container", ContainerType.Desktop.name()));
        item._actionValue = json.optInt("action");
        item._viewType = json.optInt("view");
        if (json.has("intent")) {
            item._intent = UiUtils.parseIntentUri(json.getString("intent"));
        }
        // Children are read recursively, so groups nested inside groups survive the round trip.
        JSONArray children = json.optJSONArray("items");
        if (children != null) {
            List<Item> list = new ArrayList<>();
            for (int i = 0; i < children.length(); i++) {
                list.add(itemFromJson(children.getJSONObject(i)));
            }
            item.setItems(list);
        }
        return item;
    }
}
