/*
 * The Builder stores a layout and a scroll flag. show inflates the layout, optionally inside a new
 * ScrollView, sets it as the content of a new PopupDialog, shows that dialog and returns it.
 */
package lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

/**
 * A plain dialog showing one custom layout, built through its Builder.
 */
public class PopupDialog extends Dialog {

    public PopupDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int layoutRes;
        private boolean wrapInScrollView;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The dialog's content; wrapInScrollView lets a tall layout scroll.
         */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.layoutRes = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public PopupDialog show() {
            PopupDialog dialog = new PopupDialog(context);
            // customView must be called first, because the layout id defaults to 0, which is no
            // resource, so inflation would throw. With no parent, the root's layout_ attributes
            // are dropped.
            View content = LayoutInflater.from(context).inflate(layoutRes, null);
            if (wrapInScrollView) {
                // The scroll view lets content taller than the dialog scroll instead of being cut
                // off.
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(content);
                content = scrollView;
            }
            dialog.setContentView(content);
            // Each call creates and shows a new dialog.
            dialog.show();
            return dialog;
        }
    }
}
