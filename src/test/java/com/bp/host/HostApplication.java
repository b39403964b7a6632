package com.bp.host;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import com.bp.BpApplication;
import org.robolectric.Robolectric;

/**
 * The host's part of process start: Android creates the content providers that the manifest
 * declares (FirebaseInitProvider, ProcessLifecycleOwnerInitializer, the sticker and file providers)
 * before Application.onCreate; Robolectric's test runner does not, so this does it, then starts the app.
 */
public class HostApplication extends BpApplication {
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider(
                        (Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
