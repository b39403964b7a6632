/*
 * Runs the junk clean flow in one activity by swapping fragments in a single container. Scan
 * callbacks from CleanManager update the scan fragment and store the groups and the total. The
 * argument-less onScanFinished then shows the list fragment, or the result straight away if
 * nothing was found. The clean button starts deletion on a background thread alongside the clean
 * fragment's animation, and the result opens only after both report done.
 */
package com.bp.clean.junkclean;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bp.clean.manager.CleanManager;
import com.bp.clean.model.JunkFile;
import com.bp.clean.model.JunkGroup;
import com.bp.clean.model.JunkItem;
import com.bp.clean.util.JunkSizeFormatter;
import com.bp.display.ThreadHelper;
import com.bp.launcher.activity.LauncherBaseActivity;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

/**
 * Junk clean: scans (JunkScanFragment), lists what was found (JunkScanFinishFragment), deletes
 * it while the rows slide out (JunkCleanFragment), then opens JunkResultActivity. Started with
 * "fromleft", it also returns the cleaned bytes as the "cleansize" result.
 */
public class JunkCleanActivity extends LauncherBaseActivity implements CleanManager.ScanCallback,
        JunkScanFragment.ScanListener, JunkCleanFragment.OnCleanListener {

    private JunkScanFragment scanFragment;
    private View cleanButton;
    private List<JunkGroup> groups = new ArrayList<>();
    private long junkSize;
    private long cleanedSize;
    /**
     * Set from the "fromleft" extra; decides whether showResult also returns the cleaned size to
     * the caller.
     */
    private boolean fromLeft;
    private boolean scanStarted;
    /**
     * deleteDone and animationDone are each set on the main thread by one side of the clean; the
     * result waits for both.
     */
    private boolean deleteDone;
    private boolean animationDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        fromLeft = getIntent().getBooleanExtra("fromleft", false);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
        cleanButton = findViewById(R.id.btn_junk_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClean();
            }
        });
        scanFragment = JunkScanFragment.newInstance(false);
        scanFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_junk_content, scanFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scan fragment's views exist from onStart on, so the scan starts here, once.
        if (!scanStarted) {
            scanStarted = true;
            CleanManager.getInstance().startScan(this);
        }
    }

    @Override
    public void onScanPath(String path) {
        scanFragment.setPath(path);
    }

    @Override
    public void onSizeChanged(long totalSize) {
        scanFragment.setSize(JunkSizeFormatter.splitSize(totalSize));
    }

    @Override
    public void onTypeScanned(int type) {
        scanFragment.updateProgress(type);
    }

    @Override
    public void onScanFinished(List<JunkGroup> groups, long totalSize) {
        // Stored for the argument-less onScanFinished, which reads them to choose the next screen.
        this.groups = groups;
        this.junkSize = totalSize;
        scanFragment.updateProgress(CleanManager.TYPE_FINISHED);
    }

    @Override
    public void onScanFinished() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // When nothing was found (zero or less), the list is skipped and the result shows 0 bytes.
        if (junkSize <= 0) {
            showResult(0);
            return;
        }
        JunkScanFinishFragment finishFragment = JunkScanFinishFragment.newInstance();
        finishFragment.setCleanSize(junkSize);
        finishFragment.setGroups(groups);
        // commitAllowingStateLoss is used because scan callbacks can arrive after the state is
        // saved, where commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_junk_content, finishFragment).commitAllowingStateLoss();
        cleanButton.setVisibility(View.VISIBLE);
    }

    /**
     * Deletes the selected items in the background while JunkCleanFragment slides their rows out;
     * the result opens when both are done.
     */
    private void startClean() {
        cleanButton.setVisibility(View.GONE);
        ArrayList<JunkItem> items = new ArrayList<>();
        long total = 0;
        for (JunkGroup group : groups) {
            for (JunkItem item : group.getItems()) {
                // JunkFile entries are skipped, and only items with a non-zero select state are
                // cleaned; for example, two selected items of 3 MB and 2 MB give a total of 5 MB
                // for the clean fragment.
                if (!(item instanceof JunkFile) && item.getSelectState() != 0) {
                    items.add(item);
                    total += item.size;
                }
            }
        }
        // The background thread gets its own copy, separate from the list handed to the fragment.
        final List<JunkItem> toDelete = new ArrayList<>(items);
        JunkCleanFragment cleanFragment = JunkCleanFragment.newInstance();
        cleanFragment.setData(items, total);
        cleanFragment.setCleanListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_junk_content, cleanFragment).commitAllowingStateLoss();
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                final long cleaned = CleanManager.getInstance().clean(toDelete);
                // Results go back to the main thread, so the flags and cleanedSize are only
                // touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cleanedSize = cleaned;
                        deleteDone = true;
                        checkCleanDone();
                    }
                });
            }
        });
    }

    @Override
    public void onCleanFinished() {
        animationDone = true;
        checkCleanDone();
    }

    private void checkCleanDone() {
        // Whichever of deletion and animation finishes second opens the result; a finishing
        // activity skips it.
        if (deleteDone && animationDone && !isFinishing()) {
            showResult(cleanedSize);
        }
    }

    private void showResult(long size) {
        Intent intent = new Intent(this, JunkResultActivity.class);
        intent.putExtra("cleansize", size);
        startActivity(intent);
        if (fromLeft) {
            Intent data = new Intent();
            data.putExtra("cleansize", size);
            // The result is set before finishPage so it is in place when the activity finishes.
            setResult(RESULT_OK, data);
        }
        finishPage();
    }
}
