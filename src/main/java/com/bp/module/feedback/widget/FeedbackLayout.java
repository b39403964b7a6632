/*
 * Builds the feedback form: a contact-method spinner, a contact field, a description box, three
 * picture slots and a submit button. onFinishInflate runs init and then initViews, which restores
 * the last contact from CachePreferences and wires every slot to the one operListener. That
 * listener shows or hides slots as pictures come and go, and starts a PicUploadFragment to pick a
 * picture. On submit the input is validated, copied into the shared FeedBackInfo and saved, and a
 * FeedbackEvent carrying it is posted on the default EventBus.
 */
package com.bp.module.feedback.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.util.PatternsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bp.BpApplication;
import com.bp.event.FeedbackEvent;
import com.bp.global.base.app.AppContextHolder;
import com.bp.model.FeedBackInfo;
import com.bp.module.feedback.util.FeedbackImageUtil;
import com.bp.util.DensityUtils;
import com.bp.util.EventTracker;
import com.bp.util.CachePreferences;
import com.bp.util.ToastUtils;

import java.io.File;
import java.util.HashMap;

import live.wallpaper.t910000536.R;

import org.greenrobot.eventbus.EventBus;

public class FeedbackLayout extends RelativeLayout {

    private ViewGroup imageLayout;
    private EditText descEdit;
    private View commitButton;

    public Spinner connectSpinner;
    public EditText connectEdit;

    public TextView screenshotHint;
    public FeedbackAddView firstAddView;
    public FeedbackAddView secondAddView;
    private FeedbackAddView thirdAddView;

    /**
     * One instance is reused for every submit, and each posted event carries this same object.
     */
    private final FeedBackInfo feedbackInfo = new FeedBackInfo();
    public ProgressBar progressBar;
    /**
     * Spinner position of the chosen contact method. It is -1 until the spinner reports a
     * selection, and submit is refused while it stays -1.
     */
    private int contactMethod = -1;

    FeedbackAddView.FeedbackOperListener operListener = new FeedbackAddView.FeedbackOperListener() {
        @Override
        public void onImageSet() {
            // Walks slots 0 to 2 and shows the slot after each one whose delete badge is visible,
            // which means it holds a picture. For example, a picture set in slot 0 shows slot 1;
            // for slot 2, getAddView(3) is null, so nothing more appears.
            for (int i = 0; i < 3; i++) {
                FeedbackAddView cur = getAddView(i);
                FeedbackAddView next = getAddView(i + 1);
                if (cur == null || cur.isDeleteHidden()) {
                    continue;
                }
                if (next != null && next.isHidden()) {
                    next.show();
                }
            }
            if (screenshotHint != null) {
                screenshotHint.setVisibility(View.GONE);
            }
        }

        @Override
        public void onChanged() {
            // While the last slot holds a picture, every slot stays visible.
            if (!getAddView(2).isDeleteHidden()) {
                return;
            }
            // Going down from slot 2 to slot 1, a slot is hidden when it and the slot before it
            // are both empty. For example, with slot 0 filled and slots 1 and 2 empty, slot 2
            // hides and slot 1 stays; with all three empty, slots 2 and 1 both hide.
            for (int i = 2; i > 0; i--) {
                FeedbackAddView cur = getAddView(i);
                FeedbackAddView previous = getAddView(i - 1);
                if (cur == null) {
                    continue;
                }
                if (cur.isDeleteHidden() && previous != null && previous.isDeleteHidden()) {
                    cur.hide();
                }
            }
            // The hint comes back only when the first slot is empty and the second is hidden,
            // which reverses the hiding done in onImageSet.
            if (firstAddView.isDeleteHidden() && secondAddView.isHidden()) {
                if (screenshotHint != null) {
                    screenshotHint.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onAddClick(final int index) {
            // The hosting context must be a FragmentActivity, or this cast throws.
            FragmentActivity activity = (FragmentActivity) getContext();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // The picker runs in a fragment added only by tag. Its callbacks drive the progress
            // bar and hand the file to the slot that started the pick.
            PicUploadFragment fragment = PicUploadFragment.newInstance(index);
            fragment.setUploadListener(new PicUploadFragment.UploadListener() {
                @Override
                public void onFailure(String error) {
                    showProgress(false);
                    ToastUtils.show(error);
                }

                @Override
                public void onSuccess(File file) {
                    showProgress(false);
                    FeedbackAddView addView = getAddView(index);
                    if (addView != null) {
                        addView.setItemImg(file);
                    }
                }

                @Override
                public void onStart() {
                    showProgress(true);
                }
            });
            transaction.add(fragment, "PicUploadFragment");
            transaction.commit();
        }

        @Override
        public void onDeleteClick(int index) {
            deleteUploadedImage(index);
        }
    };

    View.OnClickListener commitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_commit) {
                EventTracker.logEvent("LWP_MainPage",
                        "Help_Sumit_Click", null, 0L);
                // Checks run in a fixed order: contact text and method, then a description or a
                // picture, then the e-mail format for method 0. Each failure shows its own toast
                // and stops the submit.
                String contact = connectEdit.getText().toString().trim();
                if (TextUtils.isEmpty(contact) || contactMethod == -1) {
                    ToastUtils.show(R.string.hint_input_contact);
                    return;
                }
                String content = descEdit.getText().toString().trim();
                boolean hasAnyImage = hasAnyImage();
                if (TextUtils.isEmpty(content) && !hasAnyImage) {
                    ToastUtils.show(R.string.hint_input_empty);
                    return;
                }
                // Only position 0 is matched against the e-mail pattern; other methods accept any
                // non-empty text.
                if (contactMethod == 0
                        && !PatternsCompat.EMAIL_ADDRESS.matcher(contact).matches()) {
                    ToastUtils.show(R.string.hint_input_valid_email);
                    return;
                }
                // Called before filling, because the same object is reused for every submit.
                feedbackInfo.reset();
                feedbackInfo.contact_method = contactMethod;
                feedbackInfo.contact_info = contact;
                if (!TextUtils.isEmpty(content)) {
                    feedbackInfo.feed_content = content;
                }
                // set images
                if (hasAnyImage) {
                    // Each picture goes to the field of its own slot. A picture only in slot 2
                    // fills pic3 and sets neither pic1 nor pic2.
                    if (firstAddView.hasImage()) {
                        feedbackInfo.pic1 = firstAddView.imageFile;
                    }
                    if (secondAddView.hasImage()) {
                        feedbackInfo.pic2 = secondAddView.imageFile;
                    }
                    if (thirdAddView.hasImage()) {
                        feedbackInfo.pic3 = thirdAddView.imageFile;
                    }
                }
                // Stores the text and the current method on each valid submit, so
                // getCacheConnectInfo can restore them on the next inflate.
                saveContact(contact);
                EventBus.getDefault().post(new FeedbackEvent(feedbackInfo));
            }
        }
    };

    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The raw position is stored, so it must follow the order of the connect_method array;
            // position 0 is the one checked as an e-mail address.
            contactMethod = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public FeedbackLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.view_feedback, this);
    }

    /**
     * Reads the two keys written by saveContact. When nothing is stored, the defaults are an empty
     * string and -1.
     */
    private ConnectInfo getCacheConnectInfo() {
        ConnectInfo connectInfo = new ConnectInfo();
        String contact = CachePreferences.getString(AppContextHolder.getContext(), "contact_info", "");
        int index = CachePreferences.getInt(AppContextHolder.getContext(), "contact_index", -1);
        connectInfo.info = contact;
        connectInfo.index = index;
        return connectInfo;
    }

    private boolean hasAnyImage() {
        return firstAddView.hasImage() || secondAddView.hasImage() || thirdAddView.hasImage();
    }

    private void resetUpload() {
        FeedbackImageUtil.reset();
    }

    private void deleteUploadedImage(int index) {
        FeedbackImageUtil.deleteImage(index);
    }



    /**
     * Must run after inflation, because every view is looked up by id from root. Here the slots
     * get their listener and the indices 0 to 2 that getAddView matches.
     */
    private void initViews(View root) {
        commitButton = root.findViewById(R.id.btn_commit);
        imageLayout = (ViewGroup) root.findViewById(R.id.image_layout);
        descEdit = (EditText) root.findViewById(R.id.edit_des);
        RelativeLayout relativeLayout = (RelativeLayout) root.findViewById(R.id.relative_layout);
        RelativeLayout emptyLayout = (RelativeLayout) root.findViewById(R.id.empty_view);

        connectEdit = (EditText) root.findViewById(R.id.edit_connect);
        connectSpinner = (Spinner) root.findViewById(R.id.spinner_connect_method);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(getContext(), R.array.connect_method, R.layout.feedback_item_method);
        connectSpinner.setAdapter(adapter);
        connectSpinner.setOnItemSelectedListener(spinnerListener);
        commitButton.setOnClickListener(commitClickListener);

        screenshotHint = (TextView) root.findViewById(R.id.tv_hint_screenshots);
        firstAddView = (FeedbackAddView) root.findViewById(R.id.feed_add_0);
        secondAddView = (FeedbackAddView) root.findViewById(R.id.feed_add_1);
        thirdAddView = (FeedbackAddView) root.findViewById(R.id.feed_add_2);

        firstAddView.setOnFeedbackOperListener(operListener);
        secondAddView.setOnFeedbackOperListener(operListener);
        thirdAddView.setOnFeedbackOperListener(operListener);

        firstAddView.setIndex(0);
        secondAddView.setIndex(1);
        thirdAddView.setIndex(2);

        ConnectInfo connectInfo = getCacheConnectInfo();
        // With nothing saved yet, the first method (e-mail) is selected.
        if (connectInfo.index == -1 && "".equals(connectInfo.info)) {
            connectSpinner.setSelection(0);
        } else {
            connectSpinner.setSelection(connectInfo.index);
            connectEdit.setText(connectInfo.info);
        }

        // This listener removes itself on the first layout pass and does nothing else.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }


    private void saveContact(String contact) {
        CachePreferences.putString(AppContextHolder.getContext(), "contact_info", contact);
        CachePreferences.putInt(AppContextHolder.getContext(), "contact_index", contactMethod);
    }

    public void resetImages() {
        if (firstAddView != null) {
            firstAddView.clearImage();
        }
        if (secondAddView != null) {
            secondAddView.clearImage();
        }
        if (thirdAddView != null) {
            thirdAddView.clearImage();
        }
        if (imageLayout != null && imageLayout.getChildCount() != 0) {
            imageLayout.removeAllViews();
        }
    }

    /**
     * Maps positions 0 to 2 to the three slots and returns null for any other value. The loops in
     * operListener depend on that null at their ends.
     */
    public FeedbackAddView getAddView(int i) {
        if (i == 0) {
            return firstAddView;
        } else if (i == 1) {
            return secondAddView;
        } else if (i == 2) {
            return thirdAddView;
        }
        return null;
    }

    /**
     * Stored images are reset first, then the device-specific spacing is applied, and progressBar
     * is found before initViews wires the listeners that use it.
     */
    public void init() {
        resetUpload();
        HashMap<String, String> params = BpApplication.getInstance().getDeviceParams();
        // Only when the device parameters report the device name MX4 does the empty view get a
        // fixed height of 55dp.
        if (params != null && params.containsKey("deviceName") && "MX4".compareTo(params.get("deviceName")) == 0) {
            LayoutParams emptyViewParams = (LayoutParams) ((RelativeLayout) findViewById(R.id.empty_view)).getLayoutParams();
            emptyViewParams.height = DensityUtils.dpToPx(getContext(), 55.0F);
            ((RelativeLayout) findViewById(R.id.empty_view)).setLayoutParams(emptyViewParams);
        }
        progressBar = (ProgressBar) findViewById(R.id.progress);
        initViews(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the inflated children exist, so the lookups inside init can find them.
        init();
    }


    /**
     * Needs init to have run first, because progressBar is looked up there.
     */
    public void showProgress(boolean show) {
        progressBar.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Holds a cached contact: the text and its spinner position.
     */
    public static class ConnectInfo {
        public String info;
        public int index;
    }
}
