package com.bp.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Popup of an open desktop folder, the host of the folder's item list.
 */
public class FolderPopupView extends FrameLayout {

    public FolderPopupView(Context context) {
        super(context);
    }

    public FolderPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
