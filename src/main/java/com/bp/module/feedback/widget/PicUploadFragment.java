/*
 * A fragment without its own view that obtains one picture for a feedback slot and reports it
 * through UploadListener. onCreateView starts the flow by checking storage permissions. Once they
 * are allowed, launchPicker reads the slot index from the arguments and opens the gallery, and the
 * result arrives in onActivityResult. An album pick is converted and saved through
 * FeedbackImageUtil under the slot index. The fragment then removes itself and delivers either the
 * file or a failure, so the listener has to be set before the fragment is added.
 */
package com.bp.module.feedback.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import base.framework.mvp.RxLifecycleUtil;
import base.framework.mvp.rx.BaseObserver;

import com.bp.global.base.app.AppContextHolder;
import com.bp.module.feedback.util.FeedbackImageUtil;
import com.bp.module.feedback.util.UriUtil;
import com.bp.util.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import live.wallpaper.t910000536.R;

public class PicUploadFragment extends Fragment {

    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @NonNull
    private UploadListener listener;
    private Context context;
    private File imageFile;
    /**
     * The slot being filled, read from the arguments in launchPicker; -1 means no index was given.
     */
    private int photoIndex = -1;

    public static PicUploadFragment newInstance(int photoIndex) {
        PicUploadFragment uploadFragment = new PicUploadFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("photo_index", photoIndex);
        uploadFragment.setArguments(bundle);
        return uploadFragment;
    }

    @NonNull
    private Uri parseUri(Intent data) {
        Uri uri = data.getData();
        return UriUtil.convertUri(AppContextHolder.getContext(), uri);
    }

    private void removeFragment() {
        // Uses the context saved in onAttach, so this works only while the fragment is attached to
        // a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) context;
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    private void decodeAlbumImage(Intent data) {
        // Both paths remove the fragment before delivering. An error is delivered as a null file,
        // which deliverResult turns into onFailure.
        BaseObserver<File> observer = new BaseObserver<File>() {
            @Override
            protected void onResult(File file) {
                removeFragment();
                deliverResult(file);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                removeFragment();
                deliverResult(null);
            }
        };

        // Because observeOn(main thread) comes before doOnNext, notifyStarted and the parse and
        // save steps after it run on the main thread. subscribeOn(io) only affects the emission of
        // the intent.
        Observable.just(data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Intent>() {
                    @Override
                    public void accept(Intent intent) {
                        notifyStarted();
                    }
                }).flatMap(intent -> Observable.create((ObservableEmitter<Uri> emitter) -> {
                    Uri uri = parseUri(intent);
                    if (uri != null) {
                        emitter.onNext(uri);
                    } else {
                        emitter.onError(new Exception("parseAlbumData file error"));
                    }
                    // Once onError has been sent, the emitter ignores onComplete, so a null Uri
                    // ends the stream with the error alone.
                    emitter.onComplete();
                })).map(uri -> FeedbackImageUtil.saveImage(uri, photoIndex))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(observer::onComplete)
                .as(RxLifecycleUtil.bindLifecycle(this)).subscribe(observer);
    }

    /**
     * A null or missing file becomes onFailure with a fixed message; otherwise the file is passed
     * on unchanged.
     */
    private void deliverResult(File file) {
        if (file == null || !file.exists()) {
            if (listener != null) {
                listener.onFailure("select img fail");
            }
            return;
        }
        if (listener != null) {
            listener.onSuccess(file);
        }

    }

    private void onCameraResult() {
        if (imageFile != null && imageFile.exists()) {
            deliverResult(imageFile);
            removeFragment();
        }
    }


    private void notifyStarted() {
        if (listener != null) {
            listener.onStart();
        }
    }

    public void setUploadListener(@NonNull UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick only removes the fragment; onStart was not sent, so nothing waits.
        if (resultCode != Activity.RESULT_OK) {
            removeFragment();
        } else {
            // Routes by the request code given to startActivityForResult; 202 is the gallery pick.
            // Any unmatched code leaves the fragment added.
            switch (requestCode) {
                case 201:
                    onCameraResult();
                    break;
                case 202:
                    decodeAlbumImage(data);
                    break;
            }
        }
    }

    private void launchPicker() {
        try {
            // The index has to come from the arguments; without it onFailure is sent and no picker
            // opens.
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("photo_index")) {
                photoIndex = bundle.getInt("photo_index", -1);
            }
            if (photoIndex == -1) {
                if (listener != null) {
                    listener.onFailure("no photo index return");
                }
                return;
            }
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // The result comes back to this fragment's onActivityResult with request code 202.
            startActivityForResult(intent, 202);
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    private void requestPermissions() {
        // When both listed permissions are already granted, the picker opens at once. Otherwise a
        // single read permission suited to the API level is requested.
        if (ContextCompat.checkSelfPermission(AppContextHolder.getContext(), permissions[0])
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(AppContextHolder.getContext(), permissions[1])
                == PackageManager.PERMISSION_GRANTED) {
            launchPicker();
            return;
        }
        RxPermissions rxPermissions = new RxPermissions(this);
        // From API 33 gallery images are read with READ_MEDIA_IMAGES.
        rxPermissions.request(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            launchPicker();
                        } else {
                            // A denied permission shows a toast and removes the fragment.
                            ToastUtils.show(R.string.permission_denied_hint);
                            removeFragment();
                        }
                    }
                });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for removeFragment, which casts it to FragmentActivity.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The flow begins as soon as the added fragment is asked for its view, and the view
        // returned is whatever the base Fragment gives.
        requestPermissions();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public interface UploadListener {
        void onFailure(String error);

        void onSuccess(File file);

        void onStart();
    }
}
