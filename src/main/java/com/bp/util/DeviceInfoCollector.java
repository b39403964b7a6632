/*
 * Gathers device and app details into a DeviceInfo, saves it under "device_info" and passes it to
 * the listener. All of this runs synchronously inside the constructor, on the caller's thread. The
 * constructor creates an empty DeviceInfo, runs collectDeviceInfo with every exception swallowed,
 * then notifies the listener. The setters run only at the end of collection, so a failure before
 * them leaves the listener with a blank object. getInfo returns that same instance afterwards.
 */
package com.bp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bp.BpApplication;
import com.bp.global.base.app.AppContextHolder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class DeviceInfoCollector {
    private final Context context;
    private final DeviceInfoListener listener;
    private DeviceInfo info;

    public DeviceInfoCollector(Context context, DeviceInfoListener listener) {
        this.context = context;
        this.listener = listener;
        initInfo();
        try {
            collectDeviceInfo();
        } catch (Exception e) {

        }
        if (info != null) {
            notifyListener(info);
        }
    }

    private void collectDeviceInfo() {
        Logger.debug("getting device info");
        // These defaults survive if the block below throws: an empty ID and SDK version -1.
        String androidId = "";
        int sdkVersion = -1;
        try {
            // The ID is cached in preferences under "aid", so after the first run the same value
            // comes back. When the secure setting is empty, a random UUID is used instead and
            // cached the same way. It then stays fixed until the preference is cleared.
            androidId = CachePreferences.getString(AppContextHolder.getContext(), "aid", "");
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(BpApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(androidId)) {
                    androidId = UUID.randomUUID().toString();
                }
                CachePreferences.putString(AppContextHolder.getContext(), "aid", androidId);
            }
            sdkVersion = Build.VERSION.SDK_INT;
            TelephonyManager tm = (TelephonyManager) BpApplication.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            WifiManager wifiManager = (WifiManager) BpApplication.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifiManager.getConnectionInfo();
        } catch (Exception e) {
        }

        String osVersion = Build.VERSION.RELEASE;

        int versionCode = -1;
        String versionName = "";
        try {
            PackageManager pkgManager = BpApplication.getContext().getPackageManager();
            PackageInfo packageInfo = pkgManager.getPackageInfo(BpApplication.getContext().getPackageName(), 0);
            if (null != packageInfo) {
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) BpApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // Computes the diagonal in whole inches. For example, 1080 by 2340 pixels at 400 dpi on
        // both axes gives 2.7 and 5.85 inches. That is a diagonal of about 6.44, which rounds to
        // 6.0.
        float screenInches = widthPixels / metrics.xdpi;
        float screenHeightInches = heightPixels / metrics.ydpi;
        screenInches = Math.round(Math.sqrt(Math.pow(screenInches, 2) + Math.pow(screenHeightInches, 2)));
        String totalMemory = "";
        BufferedReader memReader = null;
        try {
            FileInputStream stream = new FileInputStream("/proc/meminfo");
            memReader = new BufferedReader(new InputStreamReader(stream));
            // Only the first line of /proc/meminfo is read. The text after its colon is kept,
            // trimmed and with its unit, e.g. "3825360 kB". If the line has no colon, the value
            // stays empty.
            String line = memReader.readLine();
            if (!TextUtils.isEmpty(line)) {
                String[] parts = line.split(":");
                if (parts.length > 1 && !TextUtils.isEmpty(parts[1])) {
                    totalMemory = parts[1].trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (memReader != null) {
                try {
                    memReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        String brand = SystemProperties.get("ro.product.brand");
        String productName = SystemProperties.get("ro.product.name");
        String model = SystemProperties.get("ro.product.model");

        info.setAndroidId(androidId);
        // IMEI, network type and MAC address are always set to fixed values (empty, -1, empty)
        // rather than read from the device.
        info.setImei("");
        info.setSdkVersion(sdkVersion);
        info.setOsVersion(osVersion);
        info.setVersionCode(versionCode);
        info.setVersionName(versionName);
        info.setNetworkType(-1);
        info.setScreenWidth(widthPixels);
        info.setScreenHeight(heightPixels);
        info.setScreenInches(screenInches);
        info.setTotalMemory(totalMemory);
        info.setMacAddress("");
        info.setBrand(brand);
        info.setProductName(productName);
        info.setModel(model);
        // The resolution string joins width and height, e.g. "1080x2340".
        info.setResolution(widthPixels + "x" + heightPixels);

        AppUtils.saveObjectToFile(context, "device_info", info);
    }

    private void initInfo() {
        info = new DeviceInfo();
    }

    private void notifyListener(DeviceInfo info) {
        if (listener != null) {
            listener.onDeviceInfo(info);
        }
    }

    public DeviceInfo getInfo() {
        return info;
    }

    public interface DeviceInfoListener {
        void onDeviceInfo(DeviceInfo deviceInfo);
    }
}
