/*
 * Lets a boost-clean run report its progress, cleaned size and completion.
 */
package com.bp.clean.boostclean;

public interface BoostCleanCallback {

    void onCleanFinished(boolean best);


    void onScanStateChanged(boolean scanning);

    void onCleanedSizeChanged(long size);

    void onContentReceived(String content);
}
