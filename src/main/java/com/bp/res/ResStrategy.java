package com.bp.res;

import java.util.List;

/**
 * How ResManager handles one kind of resource list: where the list is cached and bundled, how it
 * is fetched, parsed and compared, and what is prepared for a new list.
 */
public abstract class ResStrategy<T> {

    /**
     * Null or an empty list when the text does not parse.
     */
    public abstract List<T> parseList(String json);

    /**
     * The server's list as text, "" when it could not be had. Runs on the calling thread.
     */
    public abstract String fetchRemote();

    /**
     * A result the strategy builds besides the list, or null.
     */
    abstract <R> R getResult();

    /**
     * Prepares a new list before it is used; may drop entries from it.
     */
    public abstract void processList(List<T> list);

    public abstract boolean hasChanged(List<T> oldList, List<T> newList);

    /**
     * Folder of the bundled list in the assets, ending with a separator.
     */
    public abstract String getAssetDir();

    /**
     * Folder of the cached list, ending with a separator.
     */
    public abstract String getCacheDirPath();

    public abstract String getFileName();

    /**
     * The local name that a resource URL maps to, used to tell whether two URLs name one file.
     */
    public abstract String extractName(String url);

    /**
     * Called with the bundled list when there is no cached one yet.
     */
    public abstract void onAssetLoaded(String json);
}
