/*
 * Builds and shows a full-screen popup recommending an item. The title carries two emoji_fire
 * prefixes and falls back to fixed text when empty; the description carries one. The icon and
 * large image use the supplied bitmaps, or are loaded from the model's paths when a bitmap is
 * null. The cancel and download buttons call the PopListener given at construction.
 * showPopWindow() creates a new window on every call; dimiss() and isShow() act on the latest one.
 */
package com.bp.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.model.RecommdModel;
import com.bp.util.ImageLoader;

import live.wallpaper.t910000536.R;

public class ExitRecomDialog {
    private PopupWindow popupWindow;
    private String emoji_fire = "\ud83d\udd25";

    /**
     * 设置窗口内容
     */
    private void initPopupWindow(Activity activity, final View parent, RecommdModel info,
            Bitmap iconBitmap, Bitmap largeBitmap) {
        View popView = LayoutInflater.from(activity)
                .inflate(R.layout.w_poprecomm, null, false);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        ImageView iv_icon = popView.findViewById(R.id.iv_recomm_icon);
        ImageView iv_large = popView.findViewById(R.id.iv_recomm_large);
        TextView tv_title = popView.findViewById(R.id.tv_recomm_title);
        TextView tv_content = popView.findViewById(R.id.tv_recomm_content);

        String defaultTitle = emoji_fire
                + emoji_fire + "Simple but Stylish!";
        // Null or empty titles get the default. Example: title "X" becomes emoji_fire twice
        // followed by "X".
        if (TextUtils.isEmpty(info.title)) {
            tv_title.setText(defaultTitle);
        } else {
            tv_title.setText(emoji_fire + emoji_fire + info.title);
        }
        tv_content.setText(emoji_fire + info.desc);
        // A supplied bitmap wins; otherwise the image is loaded from the model path.
        if (iconBitmap != null) {
            iv_icon.setImageBitmap(iconBitmap);
        }else {
            ImageLoader.loadBackground(iv_icon, info.iconPath);
        }
        if (largeBitmap != null) {
            iv_large.setImageBitmap(largeBitmap);
        }else {
            ImageLoader.loadBackground(iv_large, info.recomPath);
        }

        popView.findViewById(R.id.iv_recomm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is not closed here; the listener must call dimiss() to close it.
                mpopListener.onCancelClick();
            }
        });
        popView.findViewById(R.id.bt_recomm_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mpopListener.onDownloadClick();
            }
        });

//设置背景图片
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
//popWindow以外的地方不可点击
        popupWindow.setOutsideTouchable(false);
//popWindow可点击
        popupWindow.setTouchable(true);

        popupWindow.setAnimationStyle(R.style.AnimBottom);
//添加弹出、弹入的动画
//popWindow消失监听方法
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });
    }

    //pop按钮回调
    public interface PopListener {

        void onCancelClick();
        void onDownloadClick();
    }

    private final PopListener mpopListener;

    public ExitRecomDialog(PopListener popListener) {
        this.mpopListener = popListener;
    }


    /**
     * Does nothing if the popup was never shown.
     */
    public void dimiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopWindow(Activity activity, final View parent, RecommdModel info,
            Bitmap iconBitmap, Bitmap largeBitmap) {
        // Replaces the previous window reference with a freshly built one before showing it
        // centred over parent.
        initPopupWindow(activity, parent, info, iconBitmap, largeBitmap);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public boolean isShow() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
