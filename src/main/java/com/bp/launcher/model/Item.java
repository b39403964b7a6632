/*
 * Describes one launcher cell by kind, grid position, span, page and container. Depending on the
 * kind, it also holds an intent, an action number, a view type or child items. Each static factory
 * sets the Type and the one field that kind needs. Every constructor call takes a process-wide id
 * from nextId, and equality and hashing rest on that id alone, so two items with the same content
 * stay distinct.
 */
package com.bp.launcher.model;

import android.content.Intent;

import com.bp.display.ContainerType;
import com.bp.display.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of the desktop or dock: an app, a built-in action, a custom view (such as the clock
 * widget) or a group (folder) of items.
 */
public class Item {
    public enum Type {
        APP, ACTION, WIDGET, GROUP
    }

    /**
     * Last id handed out; read and written only inside the synchronized nextId.
     */
    private static long lastId;

    public long _id;
    public Type _type;
    public String _label = "";
    public int _x;
    public int _y;
    public int _spanX = 1;
    public int _spanY = 1;
    public int _page;
    public ContainerType _container = ContainerType.Desktop;
    public int _actionValue;
    public int _viewType;
    public Intent _intent;
    public final List<Item> _items = new ArrayList<>();

    public Item() {
        _id = nextId();
    }

    /**
     * Ids are the current time in milliseconds, forced strictly upward. Three items made in
     * millisecond 5000 get 5000, 5001 and 5002, and a clock set back still yields lastId + 1.
     * synchronized keeps two threads from taking the same id.
     */
    private static synchronized long nextId() {
        long id = System.currentTimeMillis();
        if (id <= lastId) {
            id = lastId + 1;
        }
        lastId = id;
        return id;
    }

    public static Item newAppItem(App app) {
        Item item = new Item();
        item._type = Type.APP;
        item._label = app._label;
        item._intent = UiUtils.buildLaunchIntent(app);
        return item;
    }

    public static Item newActionItem(int action) {
        Item item = new Item();
        item._type = Type.ACTION;
        item._actionValue = action;
        return item;
    }

    public static Item newCustomeViewItem(int viewType) {
        Item item = new Item();
        item._type = Type.WIDGET;
        item._viewType = viewType;
        return item;
    }

    public static Item newGroupItem() {
        Item item = new Item();
        item._type = Type.GROUP;
        return item;
    }

    public void setActionValue(int actionValue) {
        _actionValue = actionValue;
    }

    public void setSpanX(int spanX) {
        _spanX = spanX;
    }

    public void setSpanY(int spanY) {
        _spanY = spanY;
    }

    /**
     * Refills the existing final list instead of swapping the reference, so a list obtained
     * earlier from getItems sees the new children.
     */
    public void setItems(List<Item> items) {
        _items.clear();
        _items.addAll(items);
    }

    public List<Item> getItems() {
        return _items;
    }

    public int getX() {
        return _x;
    }

    public int getY() {
        return _y;
    }

    public int getPage() {
        return _page;
    }

    public void setPage(int page) {
        _page = page;
    }

    public Intent getIntent() {
        return _intent;
    }

    public String getLocationInfo() {
        return "x:" + _x + " y:" + _y + " page:" + _page + " " + _container;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts; label, place and type are ignored.
        return o instanceof Item && ((Item) o)._id == _id;
    }

    @Override
    public int hashCode() {
        // Same fold as Long.hashCode: the high 32 bits are XORed into the low ones.
        return (int) (_id ^ (_id >>> 32));
    }

    @Override
    public String toString() {
        return "Item{" + _type + " " + _label + " " + getLocationInfo() + "}";
    }
}
