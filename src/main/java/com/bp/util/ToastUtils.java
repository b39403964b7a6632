package com.bp.util;

import android.widget.Toast;

import com.bp.global.base.app.AppContextHolder;

public class ToastUtils {

    public static void show(int resId) {
        show(AppContextHolder.getString(resId));
    }

    public static void show(String message) {
        Toast.makeText(AppContextHolder.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
