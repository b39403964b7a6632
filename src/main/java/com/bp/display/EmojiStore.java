/*
 * Loads the recent-emoji list once per instance from a Gson-encoded string in SettingsManager,
 * keeps it in memory, and writes the whole list back after each addRecent. A missing or unparsable
 * string leaves the list empty. getRecentList returns the live list, not a copy.
 */
package com.bp.display;

import android.text.TextUtils;

import com.bp.model.EmojiType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The recently picked emojis, newest first, kept in the settings as JSON.
 */
public class EmojiStore {
    private static final int MAX_RECENT = 30;
    private static EmojiStore instance;
    private final List<EmojiType> recentList = new ArrayList<>();

    private EmojiStore() {
        String json = SettingsManager.getInstance().getEmojiList();
        if (!TextUtils.isEmpty(json)) {
            try {
                List<EmojiType> saved = new Gson().fromJson(json, new TypeToken<List<EmojiType>>() {
                }.getType());
                if (saved != null) {
                    recentList.addAll(saved);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized EmojiStore getInstance() {
        if (instance == null) {
            instance = new EmojiStore();
        }
        return instance;
    }

    public List<EmojiType> getRecentList() {
        return recentList;
    }

    public void addRecent(EmojiType emojiType) {
        if (emojiType == null) {
            return;
        }
        for (Iterator<EmojiType> it = recentList.iterator(); it.hasNext(); ) {
            // Entries match by id, so picking an emoji again moves it to the front. Example: with
            // 30 stored, adding a new one drops the last, oldest entry.
            if (it.next().id == emojiType.id) {
                it.remove();
            }
        }
        recentList.add(0, emojiType);
        while (recentList.size() > MAX_RECENT) {
            recentList.remove(recentList.size() - 1);
        }
        SettingsManager.getInstance().setEmojiList(new Gson().toJson(recentList));
    }

    public void release() {
        // The next getInstance call builds a fresh instance that reloads the list from settings.
        synchronized (EmojiStore.class) {
            instance = null;
        }
    }
}
