// Stand-in for RxPermissions (tbruyelle, rxpermissions2 0.10.x) RxPermissionsFragment: the headless fragment that asks the system.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissionsFragment extends Fragment {
    private static final int REQUEST_BASE = 42;

    private final SparseArray<AsyncSubject<Boolean>> subjects = new SparseArray<>();
    private int nextRequest;

    Observable<Boolean> request(String[] permissions) {
        // Codes cycle through 42 to 141; the real fragment uses one fixed code and tracks
        // permissions by name.
        int requestCode = REQUEST_BASE + nextRequest++ % 100;
        AsyncSubject<Boolean> subject = AsyncSubject.create();
        subjects.put(requestCode, subject);
        requestPermissions(permissions, requestCode);
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AsyncSubject<Boolean> subject = subjects.get(requestCode);
        if (subject == null) {
            return;
        }
        subjects.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        subject.onNext(granted);
        subject.onComplete();
    }
}
