package com.bp.launcher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A fixed page of the home screen (feed, quick entry, music, clean). The home screen calls
 * onPageShown when the page is swiped in and onPageHidden when it is swiped out.
 */
public class PageFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void onPageShown() {
    }

    public void onPageHidden() {
    }

    /**
     * Called after junk cleaning finished, so a page showing the junk size can clear it.
     */
    public void resetJunkSize() {
    }

    public void startActivityWithBundle(Class<?> cls, Bundle bundle) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
}
