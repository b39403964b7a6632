/*
 * Shows a page with two gauges, free memory as a percentage and the size of scanned junk, and
 * opens the boost and junk cleaners when they are tapped. onCreate reads total memory, and
 * onCreateView uses it to work out the free-memory percentage once, when the view is built. The
 * junk size comes from a CleanManager scan: onViewCreated starts it on first load, and onPageShown
 * starts it on later showings. The scanning and firstLoad flags keep these two entry points from
 * overlapping. A boost tap goes to the home activity when it exists; otherwise both taps start
 * cleaner activities for result.
 */
package com.bp.launcher.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bp.BpApplication;
import com.bp.display.ImmersiveUtils;
import com.bp.clean.boostclean.BoostCleanActivity;
import com.bp.clean.junkclean.JunkCleanActivity;
import com.bp.clean.manager.CleanManager;
import com.bp.clean.model.JunkGroup;
import com.bp.clean.util.JunkSizeFormatter;
import com.bp.launcher.activity.HomeActivity;
import com.bp.util.EventTracker;
import com.bp.widget.DonutProgress;

import java.util.List;

import live.wallpaper.t910000536.R;

public class CleanFragment extends PageFragment implements View.OnClickListener {


    private FrameLayout adContainer;
    private View line;
    private DonutProgress boostProgress;
    private DonutProgress junkProgress;
    private TextView boostProgressText;
    private TextView junkSizeText;
    private TextView junkUnitText;
    private long totalMemory;
    private int memoryPercent;

    private ConstraintLayout leftCleanParent;

    /**
     * Divides as float because freeMemory is a float, then truncates. For example, 1.5 GB free of
     * 4 GB total gives 37.5, which becomes 37. It relies on onCreate having set totalMemory, and
     * any exception from the memory query shows as 0.
     */
    private int getFreeMemoryPercent() {
        try {
            float freeMemory = ImmersiveUtils.getAvailableMemory(BpApplication.getContext());
            return (int) (freeMemory / totalMemory * 100);
        } catch (Exception e) {
            return 0;
        }
    }

    private void initViews(View view) {
        leftCleanParent = view.findViewById(R.id.left_clean_parent);
        view.findViewById(R.id.rl_boost_progress).setOnClickListener(this);
        view.findViewById(R.id.rl_junk_progress).setOnClickListener(this);
        boostProgress = view.findViewById(R.id.boost_clean_progress);
        junkProgress = view.findViewById(R.id.junk_clean_progress);

        boostProgressText = view.findViewById(R.id.tv_boost_progress);
        junkSizeText = view.findViewById(R.id.tv_junk_progress);
        junkUnitText = view.findViewById(R.id.tv_junk_unit);

        // The percentage is taken only here, so the boost gauge keeps the value from when the view
        // was built until the view is inflated again.
        memoryPercent = getFreeMemoryPercent();
        boostProgressText.setText(memoryPercent + "");
        boostProgress.setProgress(memoryPercent);
        boostProgress.setShowText(false);
        junkProgress.setShowText(false);

        // Junk size starts at zero until refreshData's scan reports one.
        updateJunkSize(0L);

        line = view.findViewById(R.id.line);
        adContainer = view.findViewById(R.id.fl_ad_cotainer);

    }

    /**
     * Changes the two text views only when the formatter returns exactly two parts and both views
     * are bound. In any other case, including an exception, the page keeps the size it last
     * showed.
     */
    private void updateJunkSize(long size) {
        try {
            // formatted as {value, unit}
            String[] strings = JunkSizeFormatter.splitSize(size);
            if (strings != null && strings.length == 2 && junkUnitText != null && junkSizeText != null) {
                junkSizeText.setText(strings[0]);
                junkUnitText.setText(strings[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetJunkSize() {
        updateJunkSize(0L);
    }

    /**
     * Rescans only after onViewCreated has cleared firstLoad. Before the view exists, or after it
     * was destroyed, the scan is left to onViewCreated.
     */
    @Override
    public void onPageShown() {
        EventTracker.logEvent("L_DeskTop", "Clean_UI", null, 0L);
        if (!firstLoad) {
            try {
                refreshData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans the junk again in the background; the size on the page follows the scan.
     */
    public void refreshData() {
        // The flag is cleared only in onScanFinished, so a scan that never finishes blocks every
        // later call.
        if (scanning || CleanManager.getInstance() == null) {
            return;
        }
        scanning = true;
        CleanManager.getInstance().startScan(new CleanManager.ScanCallback() {
            @Override
            public void onScanPath(String path) {
            }

            @Override
            public void onSizeChanged(long totalSize) {
                updateJunkSize(totalSize);
            }

            @Override
            public void onTypeScanned(int type) {
            }

            @Override
            public void onScanFinished(List<JunkGroup> groups, long totalSize) {
                // Clears the flag before the final update, so the next onPageShown can start a new
                // scan.
                scanning = false;
                updateJunkSize(totalSize);
            }
        });
    }

    /**
     * True from the start of a scan until its onScanFinished callback, and shared by onViewCreated
     * and onPageShown through refreshData.
     */
    private boolean scanning;

    /**
     * Cached in onAttach and used by onClick to start the cleaner activities, which send their
     * results back to that activity.
     */
    Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = this.getActivity();
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.rl_boost_progress:
                    EventTracker.logEvent("Clean_Boost", "Boost_Click", null, 0L);
                    // let the launcher run the boost itself when it is available
                    if (BpApplication.getHomeActivity() != null) {
                        BpApplication.getHomeActivity().cleanBoost(false, true);
                    } else {
                        if (this.activity != null) {
                            Intent intent = new Intent(activity, BoostCleanActivity.class);
                            // Both clean activities receive the same "fromleft" flag. Their
                            // distinct request codes (REQUEST_BOOST, REQUEST_JUNK) let onActivityResult
                            // tell the results apart.
                            intent.putExtra("fromleft", true);
                            activity.startActivityForResult(intent, HomeActivity.REQUEST_BOOST);
                        }
                    }
                    break;
                case R.id.rl_junk_progress:
                    EventTracker.logEvent("Clean_Boost", "Clean_Click", null, 0L);
                    if (activity != null) {
                        Intent junkIntent = new Intent(activity, JunkCleanActivity.class);
                        junkIntent.putExtra("fromleft", true);
                        activity.startActivityForResult(junkIntent, HomeActivity.REQUEST_JUNK);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment instance; getFreeMemoryPercent divides by it whenever the view is
        // built.
        totalMemory = ImmersiveUtils.getTotalMemory(BpApplication.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.left_page_clean, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting this back lets the next onViewCreated start a scan again, and it makes
        // onPageShown skip until that happens.
        firstLoad = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * True until the first view is created and again after each onDestroyView. It decides whether
     * onViewCreated or onPageShown starts the scan.
     */
    private boolean firstLoad = true;

    @SuppressLint("WrongConstant")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (firstLoad) {
            try {
                refreshData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        firstLoad = false;

    }
}
