/*
 * A quick-launch page with a clock drawn from digit images, date, week and city labels, and app
 * shortcut icons. Tapping a shortcut launches the package saved in SettingsManager when there is
 * one, otherwise a fixed default package when it is installed, otherwise the host's choose-app
 * dialog; long presses always open that dialog. refreshDial, run each time the page is shown,
 * reads three calendar lines from DefaultLayout and spreads them over the clock images and labels.
 * viewDestroyed is false only between onCreateView and onDestroyView, and every update method
 * checks it before touching views.
 */
package com.bp.launcher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bp.display.DefaultLayout;
import com.bp.display.SettingsManager;
import com.bp.launcher.activity.HomeActivity;
import com.bp.util.AppUtils;
import com.bp.util.EventTracker;
import com.bp.util.Logger;

import java.util.Locale;

import live.wallpaper.t910000536.R;

public class QuickEntryFragment extends PageFragment implements View.OnClickListener, View.OnLongClickListener {
    private TextView cityText;
    private ImageView playStoreIcon, hourTensImage,hourOnesImage,minuteTensImage,minuteOnesImage, youtubeIcon;
    private View rootView;
    /**
     * Starts true, so updates requested before the view exists do nothing.
     */
    private boolean viewDestroyed = true;

    private ImageView chromeIcon, mapsIcon, facebookIcon, musicIcon;

    private TextView weekText, dateText;
    /**
     * Set in onAttach by a cast, so this fragment must be hosted by HomeActivity; any other host
     * makes the cast throw ClassCastException.
     */
    private HomeActivity homeActivity;

    /**
     * Splits an hour-minute value into its four zero-padded digits.
     */
    private static String[] splitDigits(String time) {
        // The value is zero-padded to at least four characters: "930" becomes "0930" and yields
        // ["0","9","3","0"]. A non-numeric string throws NumberFormatException, and values above
        // 9999 give more than four digits, which updateClock rejects.
        String s = String.format("%04d", Integer.parseInt(time));
        String[] digits = new String[s.length()];
        for (int i=0; i<s.length(); i++) {
            digits[i] = String.valueOf(s.charAt(i));
        }
        return digits;
    }

    private void showChooseAppDialog(String appName) {
        // Does nothing when the host or its prompt is missing.
        if (homeActivity != null && homeActivity.launcherPrompt != null) {
            homeActivity.launcherPrompt.showChooseAppDialog(appName);
        }
    }


    /**
     * Maps one digit string to its image; anything other than "1" to "9", including "0", null and
     * non-digits, gets the n0 image.
     */
    private int digitDrawable(String digit)
    {
        if ("1".equals(digit))
        {
            return R.drawable.n1;
        }
        else if ("2".equals(digit))
        {
            return R.drawable.n2;
        }
        else if ("3".equals(digit))
        {
            return R.drawable.n3;
        }
        else if ("4".equals(digit))
        {
            return R.drawable.n4;
        }
        else if ("5".equals(digit))
        {
            return R.drawable.n5;
        }
        else if ("6".equals(digit))
        {
            return R.drawable.n6;
        }
        else if ("7".equals(digit))
        {
            return R.drawable.n7;
        }
        else if ("8".equals(digit))
        {
            return R.drawable.n8;
        }
        else if ("9".equals(digit))
        {
            return R.drawable.n9;
        }
        else
        {
            return R.drawable.n0;
        }
    }


    private void initViews() {
        facebookIcon = rootView.findViewById(R.id.pe_facebook);
        facebookIcon.setOnClickListener(this);
        facebookIcon.setOnLongClickListener(this);

        mapsIcon = rootView.findViewById(R.id.pe_gmps);
        mapsIcon.setOnClickListener(this);
        mapsIcon.setOnLongClickListener(this);

        musicIcon = rootView.findViewById(R.id.pe_music);
        // The music icon gets no long-press listener, so only a tap reaches it.
        musicIcon.setOnClickListener(this);

        chromeIcon = rootView.findViewById(R.id.pe_chrome);
        chromeIcon.setOnClickListener(this);
        chromeIcon.setOnLongClickListener(this);

        youtubeIcon = rootView.findViewById(R.id.pe_youtube);
        youtubeIcon.setOnClickListener(this);
        youtubeIcon.setOnLongClickListener(this);

        playStoreIcon = rootView.findViewById(R.id.pe_gp);
        playStoreIcon.setOnClickListener(this);
        playStoreIcon.setOnLongClickListener(this);

        cityText = rootView.findViewById(R.id.pe_city);

        dateText = rootView.findViewById(R.id.pe_date);
        weekText = rootView.findViewById(R.id.pe_weak);

        hourTensImage = rootView.findViewById(R.id.pe_h1);
        hourOnesImage = rootView.findViewById(R.id.pe_h2);

        minuteTensImage = rootView.findViewById(R.id.pe_m1);
        minuteOnesImage = rootView.findViewById(R.id.pe_m2);
    }


    private void openMusicPage() {

        homeActivity.getWorkspace().setCurrentPage(2);
    }

    public static QuickEntryFragment newInstance() {
        return new QuickEntryFragment();
    }

    /**
     * The same order holds in all five launch methods: the saved package wins, the default package
     * is launched only if installed, and the choose-app dialog opens last, with the same name that
     * the long press uses for that icon.
     */
    private void launchChrome() {
        String chromePacket = SettingsManager.getInstance().getChromePackage();
        if (TextUtils.isEmpty(chromePacket)) {
            if (AppUtils.isPackageInstalled("com.android.chrome")) {
                AppUtils.launchPackage(getContext(), "com.android.chrome");
            } else {
                showChooseAppDialog("chrome");
            }
        } else {
            AppUtils.launchPackage(getContext(), chromePacket);
        }

    }

    private void launchFacebook() {
        String facePacket = SettingsManager.getInstance().getFacebookPackage();
        if (TextUtils.isEmpty(facePacket)) {
            if (AppUtils.isPackageInstalled("com.facebook.katana")) {
                AppUtils.launchPackage(getContext(), "com.facebook.katana");
            } else {
                showChooseAppDialog("facebook");
            }
        } else {
            AppUtils.launchPackage(getContext(), facePacket);
        }
    }

    private void launchMaps() {
       String mapPacket = SettingsManager.getInstance().getMapsPackage();
       if (TextUtils.isEmpty(mapPacket)) {
           if (AppUtils.isPackageInstalled("com.google.android.apps.maps")) {
               AppUtils.launchPackage(getContext(), "com.google.android.apps.maps");
           } else {
               showChooseAppDialog("google_map");
           }
       } else {
           AppUtils.launchPackage(getContext(), mapPacket);
       }
    }

    private void launchYouTube() {
        String youtuPacket = SettingsManager.getInstance().getYoutubePackage();
        if (TextUtils.isEmpty(youtuPacket)) {
            if (AppUtils.isPackageInstalled("com.google.android.youtube")) {
                AppUtils.launchPackage(getContext(), "com.google.android.youtube");
            } else {
                showChooseAppDialog("youtube");
            }
        } else {
            AppUtils.launchPackage(getContext(), youtuPacket);
        }
    }

    private void launchPlayStore() {
        String plstorePacket = SettingsManager.getInstance().getPlayStorePackage();
        if (TextUtils.isEmpty(plstorePacket)) {
            if (AppUtils.isPackageInstalled("com.android.vending")) {
                AppUtils.launchPackage(getContext(), "com.android.vending");
            } else {
                showChooseAppDialog("google_play");
            }
        } else {
            AppUtils.launchPackage(getContext(), plstorePacket);
        }
    }

    private void updateCity() {
        if (!viewDestroyed) {
            // The label write is posted to the UI thread, so this may be called from any thread;
            // viewDestroyed is checked when the call is made, not when the posted runnable runs.
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cityText.setText(SettingsManager.getInstance().getCityName());
                }
            });
        }
    }


    private void updateDate(final String s) {
        if (!viewDestroyed) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        dateText.setText(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Unlike the label updaters it sets the images directly without posting, so its caller must
     * already be on the UI thread.
     */
    private void updateClock(String s) {
        if (!viewDestroyed) {
            String[] digits = splitDigits(s);
            // Only exactly four digits are applied; for example, "12345" gives five digits, so the
            // clock is left unchanged and a warning is logged.
            if (digits != null && digits.length == 4) {
                if (digits.length > 0) {
                    hourTensImage.setImageResource(digitDrawable(digits[0]));
                }
                if (digits.length > 1) {
                    hourOnesImage.setImageResource(digitDrawable(digits[1]));
                }

                if (digits.length > 0) {
                    minuteTensImage.setImageResource(digitDrawable(digits[2]));
                }
                if (digits.length > 1) {
                    minuteOnesImage.setImageResource(digitDrawable(digits[3]));
                }
            } else {
                Logger.warn("hours length not equal 2 !!! ");
            }
        }
    }


    private void updateWeek(final String s) {
        if (!viewDestroyed) {
            homeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        weekText.setText(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onPageHidden() {
        // Leaving the page only logs; the clock is refreshed when the page is shown again.
        Logger.debug("EventTracker QuickEntry onPageClose");
    }

    @Override
    public void onPageShown() {
        // The event is logged first, then the dial is redrawn so the time is current whenever the
        // page appears.
        EventTracker.logEvent("L_DeskTop", "Quick_Start_UI", "", 0L);
        refreshDial();
    }

    public void refreshDial() {
        try {
            if (!viewDestroyed) {
                String[] calendarLines = DefaultLayout.getCalendarLines();
                // Only a three-line result is applied: hour-minute, then date and week for
                // Chinese, week and date for other languages. Anything else leaves the clock,
                // date and week unchanged, but the city is still refreshed.
                if (calendarLines != null && calendarLines.length == 3) {
                    boolean dateFirst = Locale.getDefault().getLanguage().endsWith("zh");
                    updateClock(calendarLines[0]);
                    updateDate(calendarLines[dateFirst ? 1 : 2]);
                    updateWeek(calendarLines[dateFirst ? 2 : 1]);
                }
                updateCity();

            }
        } catch (Exception e) {

            // Any failure, such as a NumberFormatException from splitDigits, is only logged;
            // updates already made before it stay on screen.
            Logger.error(" updateDial error: " + e.getMessage());

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses getActivity() rather than the context argument, so the host activity's type decides
        // whether the cast succeeds.
        homeActivity = (HomeActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pe_facebook) {
            launchFacebook();
        } else if (v.getId() == R.id.pe_gmps) {
            launchMaps();
        } else if (v.getId() == R.id.pe_youtube){
            launchYouTube();
        } else if (v.getId() == R.id.pe_gp) {
            launchPlayStore();
        } else if (v.getId() == R.id.pe_chrome) {
            launchChrome();
        } else if (v.getId() == R.id.pe_music) {
            openMusicPage();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_quick_entry, container, false);
        initViews();
        // Cleared only after initViews has found every view, so updates that pass the check can
        // reach them.
        viewDestroyed = false;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            // As in the music page, the fragment removes itself from the host's manager when its
            // view is destroyed.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        viewDestroyed = true;
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.pe_facebook) {
            showChooseAppDialog("facebook");
        } else if (v.getId() == R.id.pe_gmps) {
            showChooseAppDialog("google_map");
        } else if (v.getId() == R.id.pe_youtube){
            showChooseAppDialog("youtube");
        } else if (v.getId() == R.id.pe_gp) {
            showChooseAppDialog("google_play");
        } else if (v.getId() == R.id.pe_chrome) {
            showChooseAppDialog("chrome");
        }
        // Consumed, so the tap that ends the long press does not launch the app as well.
        return true;
    }
}
