/*
 * Shows progress while a junk scan runs: a radar animation, a running size, the path being
 * scanned, and one spinner per junk category. The host pushes updates through updateProgress,
 * setPath and setSize. These methods touch views bound in onCreateView, so they must be called
 * only after the view exists. When updateProgress receives TYPE_FINISHED, the radar stops and the
 * registered ScanListener is told the scan is done.
 */
package com.bp.clean.junkclean;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bp.clean.manager.CleanManager;
import com.bp.common.act.BaseFragment;
import com.bp.launcher.widget.RadarView;
import com.bp.util.Logger;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import live.wallpaper.t910000536.R;

public class JunkScanFragment extends BaseFragment {

    private TextView sizeText;
    private TextView unitText;
    private TextView pathText;
    /**
     * Prefix loaded in onCreateView and put in front of every path shown by setPath.
     */
    private String scanningText;
    private View ramProgress;
    private View ramImage;
    private View cacheProgress;
    private View cacheImage;
    private View residualProgress;
    private View residualImage;
    private View apkProgress;
    private View apkImage;
    private RelativeLayout adContainer;
    private UnifiedNativeAd nativeAd;

    /**
     * Read back from the fragment arguments in onCreate, and false when none were set.
     */
    private boolean notNeedScan = false;

    private RadarView radarView;
    private ScanListener listener;

    public JunkScanFragment() {
        new Handler();
    }

    /**
     * The flag goes into the arguments bundle, so onCreate can read it again when the fragment is
     * recreated.
     */
    public static JunkScanFragment newInstance(boolean notNeedScan) {

        JunkScanFragment fragment = new JunkScanFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("notNeedScan", notNeedScan);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            notNeedScan = arguments.getBoolean("notNeedScan");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_junk_scan, container, false);
        scanningText = getResources().getString(R.string.scanning);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        adContainer = (RelativeLayout) view.findViewById(R.id.rl_native_ad_container);
        radarView = (RadarView) view.findViewById(R.id.rv_junk_scan);
        // The radar starts spinning as soon as the views are bound and keeps going until stopScan
        // runs.
        radarView.startAnimation();
        sizeText = (TextView) view.findViewById(R.id.tv_clean_size);
        unitText = (TextView) view.findViewById(R.id.tv_clean_unit);
        pathText = (TextView) view.findViewById(R.id.tv_junk_clean_path);
        // Each of the four categories has a spinner and a finished image. updateProgress swaps one
        // for the other.
        ramProgress = view.findViewById(R.id.junk_sort_item_ram_progress);
        ramImage = view.findViewById(R.id.junk_sort_item_ram_image);
        cacheProgress = view.findViewById(R.id.junk_sort_item_cache_progress);
        cacheImage = view.findViewById(R.id.junk_sort_item_cache_image);
        residualProgress = view.findViewById(R.id.junk_sort_item_residual_progress);
        residualImage = view.findViewById(R.id.junk_sort_item_residual_image);
        apkProgress = view.findViewById(R.id.junk_sort_item_apk_progress);
        apkImage = view.findViewById(R.id.junk_sort_item_apk_image);
    }

    /**
     * Stops the radar first and then notifies the listener, if one is set.
     */
    private void stopScan() {
        radarView.stopAnimation();
        if (listener != null) {
            listener.onScanFinished();
        }
    }

    public void updateProgress(int type) {
        // Each category type hides its spinner and shows its done image. TYPE_FINISHED ends the
        // scan, and any other value is ignored.
        switch (type) {
            case CleanManager.TYPE_RAM:
                ramProgress.setVisibility(View.GONE);
                ramImage.setVisibility(View.VISIBLE);
                break;
            case CleanManager.TYPE_CACHE:
                cacheProgress.setVisibility(View.GONE);
                cacheImage.setVisibility(View.VISIBLE);
                break;
            case CleanManager.TYPE_RESIDUAL:
                residualProgress.setVisibility(View.GONE);
                residualImage.setVisibility(View.VISIBLE);
                break;
            case CleanManager.TYPE_APK:
                apkProgress.setVisibility(View.GONE);
                apkImage.setVisibility(View.VISIBLE);
                break;
            case CleanManager.TYPE_FINISHED:
                Logger.debug("scan : end");
                stopScan();
                break;
            default:
                break;
        }
    }

    public void setPath(String path) {
        // Empty or null paths are ignored, so the last path stays on screen.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        pathText.setText(scanningText + path);
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void setSize(String[] sizeParts) {
        // Expects a number and a unit, as produced by JunkSizeFormatter.splitSize. Any other shape
        // is ignored.
        if (sizeParts != null && sizeParts.length == 2) {
            String size = sizeParts[0];
            String unit = sizeParts[1];
            sizeText.setText("" + size);
            unitText.setText("" + unit);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the native ad, if one is held, when the fragment is destroyed.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Implemented by the host, which gets onScanFinished once updateProgress receives
     * TYPE_FINISHED.
     */
    public interface ScanListener {
        void onScanFinished();
    }
}
