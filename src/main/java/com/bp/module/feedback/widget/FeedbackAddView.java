/*
 * One picture slot of the feedback form. A tap on the add image or on the delete badge is reported
 * to the attached FeedbackOperListener together with the slot's index. setItemImg fills the slot
 * once a file has been chosen, and hasImage is what callers check before sending imageFile. The
 * owner must call setIndex and setOnFeedbackOperListener after inflation; until then clicks are
 * not reported and the index reads 0.
 */
package com.bp.module.feedback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bp.module.feedback.util.FeedbackImageUtil;
import com.bp.util.ToastUtils;

import java.io.File;

import live.wallpaper.t910000536.R;

public class FeedbackAddView extends RelativeLayout {
    public ImageView addImage;
    public ImageView deleteImage;
    /**
     * The position sent with every click; it stays 0 until setIndex is called.
     */
    private int index;
    public FeedbackOperListener listener;
    public File imageFile;

    public FeedbackAddView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View v = LayoutInflater.from(context).inflate(R.layout.view_add_img, this);
        addImage = (ImageView) v.findViewById(R.id.add_image);
        deleteImage = (ImageView) v.findViewById(R.id.delete_img);

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddClick(getIndex());
                }
            }
        });
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot resets only when a listener is present, and onDeleteClick runs before
                // the file reference is dropped.
                if (listener != null) {
                    listener.onDeleteClick(getIndex());
                    deleteImage.setVisibility(GONE);
                    addImage.setImageDrawable(null);
                    addImage.setClickable(true);
                    imageFile = null;
                }
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
    }

    /**
     * A file counts only if it exists and is longer than zero bytes, so an empty file gives false.
     */
    public boolean hasImage() {
        return imageFile != null && imageFile.exists() && imageFile.length() > 0;
    }

    public void clearImage() {
        if (addImage != null) {
            addImage.setImageDrawable(null);
        }
        // Once the reference is null, setItemImg returns early and no longer loads a picture.
        addImage = null;
    }

    public void hide() {
        if (getVisibility() != View.GONE) {
            setVisibility(GONE);
        }
    }

    public boolean isDeleteHidden() {
        return deleteImage.getVisibility() == View.GONE;
    }

    public boolean isHidden() {
        return getVisibility() == View.GONE;
    }

    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * A null or missing file shows a failure toast and leaves the slot as it was. On success the
     * add image stops taking clicks, the delete badge appears, and onImageSet lets the owner
     * reveal the next slot. Exceptions are printed and swallowed.
     */
    public void setItemImg(File file) {
        try {
            if (file == null || !file.exists()) {
                ToastUtils.show(R.string.hint_select_img_fail);
                return;
            }
            if (addImage == null) {
                return;
            }
            imageFile = file;
            // Passes the view's current width, which is 0 until the view has been laid out.
            FeedbackImageUtil.loadImage(file, addImage.getWidth(), addImage);
            addImage.setClickable(false);

            deleteImage.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onImageSet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnFeedbackOperListener(FeedbackOperListener listener) {
        this.listener = listener;
    }

    public interface FeedbackOperListener {
        void onImageSet();
        void onChanged();

        void onAddClick(int index);

        void onDeleteClick(int index);
    }
}
