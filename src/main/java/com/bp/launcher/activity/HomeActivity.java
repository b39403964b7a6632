/*
 * Runs the launcher's home screen: onCreate sets the static instance and a main-thread handler,
 * inflates the views and builds a pager whose adapter places four fixed page fragments before the
 * desktop pages counted from the saved layout. Saved desktop and dock items become views through
 * createItemView, and bindItems redraws them each time the app manager reports a load, which the
 * package and icon-change receiver starts with requestReload. Intents from notifications and
 * pushes are routed by handleIntent on create and on each new intent, and results of started
 * screens come back by request code. The time receiver is registered only between onResume and
 * onPause, while the load receiver, app listener and static references are released in onDestroy.
 */
package com.bp.launcher.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bp.BpApplication;
import com.bp.activity.ActClassifyActivity;
import com.bp.activity.ActMainActivity;
import com.bp.clean.boostclean.BoostCleanActivity;
import com.bp.clean.boostclean.BoostCleanPopup2;
import com.bp.clean.boostclean.BoostCleanResultPopup;
import com.bp.core.config.AppConfig;
import com.bp.core.listener.AppListener;
import com.bp.display.ContainerType;
import com.bp.display.DefaultLayout;
import com.bp.display.IconCache;
import com.bp.display.QuickActions;
import com.bp.display.SettingsManager;
import com.bp.display.UiUtils;
import com.bp.download.ApiRequest;
import com.bp.emoji.EmojiActivity;
import com.bp.launcher.fragment.CleanFragment;
import com.bp.launcher.fragment.MusicFragment;
import com.bp.launcher.fragment.NotifyFragmentNew;
import com.bp.launcher.fragment.PageFragment;
import com.bp.launcher.fragment.QuickEntryFragment;
import com.bp.launcher.model.App;
import com.bp.launcher.model.Item;
import com.bp.launcher.model.Song;
import com.bp.launcher.widget.AppDrawerController;
import com.bp.launcher.widget.FolderPopupView;
import com.bp.launcher.widget.clock.ClockView;
import com.bp.launcherprompt.DefaultLauncherPrompt;
import com.bp.util.Logger;
import com.bp.util.push.PushNotificationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import live.wallpaper.t910000536.R;

/**
 * The launcher's home screen. Its workspace pages are the feed, quick-entry, music and clean
 * pages followed by the desktop pages; below them sit the minibar and the dock, and the app
 * drawer opens over them. Other screens reach it through BpApplication.getHomeActivity() and its
 * handler.
 */
public class HomeActivity extends LauncherBaseActivity {
    /**
     * Pager position of desktop page 0, equal to the number of fixed pages added in initPages;
     * desktop page n sits at position 4 + n, and "home" actions switch here.
     */
    private static final int FIRST_DESKTOP_PAGE = 4;
    /**
     * Request codes matched in onActivityResult; a result is acted on only when it comes back with
     * RESULT_OK.
     */
    private static final int REQUEST_QUICK_APP = 9855;
    public static final int REQUEST_MUSIC = 9856;
    public static final int REQUEST_BOOST = 9857;
    public static final int REQUEST_JUNK = 9858;
    /**
     * Message codes handled by onHomeMessage on the handler built in onCreate; other codes are
     * left unhandled.
     */
    public static final int MSG_BOOST_RESULT = 18;
    public static final int MSG_EMOJI_CLOSED = 32;
    /**
     * Labels and icons of the desktop actions 4 to 13, by action value less 4 (8 is search).
     */
    private static final int[] ACTION_LABELS = {R.string.home_home, R.string.home_music, R.string.home_volume,
            R.string.home_camera, 0, R.string.home_rotation, R.string.home_wifi, R.string.home_mobile_network,
            R.string.home_voice, R.string.home_torch};
    /**
     * Parallel to ACTION_LABELS: action 7 gives index 3, which picks home_camera and the camera
     * drawable; index 4 (action 8) is 0 in both tables.
     */
    private static final int[] ACTION_ICONS = {R.drawable.logo, R.drawable.music, R.drawable.volume,
            R.drawable.camera, 0, R.drawable.rotation, R.drawable.wifi, R.drawable.mobile_network,
            R.drawable.voice, R.drawable.torch};

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the activity being
     * destroyed, so an older activity does not clear a newer one.
     */
    public static HomeActivity instance;
    /**
     * The songs picked in MusicListActivity, in the order shown there; the music page plays them.
     */
    public static final List<Song> songs = new ArrayList<>();
    /**
     * Static so it can be held without a reference to any activity; refresh rebuilds the minibar
     * of the current home screen, or does nothing when none exists.
     */
    public static final MinibarCallback minibarCallback = new MinibarCallback() {
        @Override
        public void refresh() {
            if (instance != null) {
                instance.updateMinibar();
            }
        }
    };

    /**
     * Created in onCreate, asked to check the default launcher on every resume, and released in
     * onDestroy.
     */
    public DefaultLauncherPrompt launcherPrompt;

    private FrameLayout rootLayout;
    private Workspace workspace;
    private LinearLayout dock;
    private LinearLayout minibar;
    private AppDrawerController drawer;
    /**
     * The drawer is initialised on its first opening only; this flag records that initDrawer has
     * run.
     */
    private boolean drawerReady;
    /**
     * Non-null only while an app menu is showing; the menu's dismiss listener sets it back to
     * null, and OverlayManager reads it.
     */
    private PopupMenu appMenu;
    private NotifyFragmentNew notifyFragment;
    private MusicFragment musicFragment;
    private CleanFragment cleanFragment;
    /**
     * The four fixed fragments in pager order; their count is the offset at which desktop pages
     * start.
     */
    private final List<PageFragment> fixedPages = new ArrayList<>();
    /**
     * Every DesktopPage the adapter has created, so bindItems can rebind them; pages whose views
     * are gone skip the rebind.
     */
    private final List<DesktopPage> desktopPages = new ArrayList<>();
    /**
     * Number of desktop pages, at least 1: the highest page index among desktop items plus one.
     */
    private int desktopPageCount = 1;
    /**
     * Last selected pager position, used by the page listener to tell the previous fixed page it
     * has been hidden.
     */
    private int currentPage = FIRST_DESKTOP_PAGE;
    private boolean foreground;
    /**
     * Tracks registration of loadReceiver so it is neither registered twice nor unregistered while
     * not registered, which makes unregisterReceiver throw.
     */
    private boolean loadReceiverRegistered;
    /**
     * The torch state is kept here rather than read from the camera, starting as off.
     */
    private boolean torchOn;
    private GestureDetector swipeDetector;
    /**
     * Package of the latest fresh install, held until the next app load places it on the desktop.
     */
    private String addedPackage;
    private final RecentAppManager recentAppManager = new RecentAppManager();
    private final OverlayManager overlayManager = new OverlayManager();
    private final Guide guide = new Guide();
    /**
     * Every clock view created for a widget item, so the time receiver can update them; detached
     * clocks are dropped in updateClocks.
     */
    private final List<ClockView> clocks = new ArrayList<>();

    /**
     * After each app load: place a newly installed app, redraw desktop and dock, then refresh the
     * feed's quick apps.
     */
    private final AppListener appListener = new AppListener() {
        @Override
        public boolean onAppsLoaded(List<App> apps) {
            placeAddedApp(apps);
            bindItems();
            notifyFragment.refreshQuickApps();
            return false;
        }
    };

    /**
     * Records a launch from elsewhere as a recent app and closes the drawer.
     */
    private final AppLaunchListener appLaunchListener = new AppLaunchListener() {
        @Override
        public void onAppLaunched(App app) {
            recentAppManager.addRecentApp(app);
            closeDrawer();
        }
    };

    /**
     * Icon packs and installed or removed apps reload the app list; the listener above then
     * redraws the workspace and dock.
     */
    private final BroadcastReceiver loadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // EXTRA_REPLACING marks an update of an installed app, so only a fresh install is
            // remembered; the package data is "package:" followed by the name, and
            // getSchemeSpecificPart yields the name.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                    && intent.getData() != null) {
                addedPackage = intent.getData().getSchemeSpecificPart();
            }
            // Clearing the icon cache first makes the reload below draw the new icon pack.
            if ("action_icon_change".equals(action)) {
                IconCache.getInstance().reset();
            }
            // Every broadcast this receiver gets, including removals and changes, triggers a
            // reload with code 101, the code onCreate uses when no saved apps exist.
            AppConfig.getAppManager().requestReload(101);
        }
    };

    /**
     * Registered in onResume for minute ticks, time changes and time zone changes, and
     * unregistered in onPause.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateClocks();
        }
    };

    public interface MinibarCallback {
        void refresh();
    }

    public interface AppLaunchListener {
        void onAppLaunched(App app);
    }

    /**
     * The workspace pager; setCurrentPage switches with the page animation.
     */
    public static class Workspace extends ViewPager {
        public Workspace(@NonNull Context context) {
            super(context);
        }

        public Workspace(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Always animates the scroll; initPages uses setCurrentItem directly to jump without
         * animation.
         */
        public void setCurrentPage(int page) {
            setCurrentItem(page, true);
        }
    }

    /**
     * The apps opened from the launcher, newest first.
     */
    public static class RecentAppManager {
        /**
         * Once an add brings the list above this size, the oldest apps are dropped from the end.
         */
        private static final int MAX_RECENT = 8;
        private final List<App> recentApps = new ArrayList<>();

        /**
         * Removing before inserting moves a repeated app to the front instead of duplicating it:
         * with [A, B, C], adding B gives [B, A, C]. Null is ignored.
         */
        public synchronized void addRecentApp(App app) {
            if (app == null) {
                return;
            }
            recentApps.remove(app);
            recentApps.add(0, app);
            while (recentApps.size() > MAX_RECENT) {
                recentApps.remove(recentApps.size() - 1);
            }
        }

        /**
         * Returns a copy, so callers can iterate it while other threads keep adding.
         */
        public synchronized List<App> getRecentApps() {
            return new ArrayList<>(recentApps);
        }
    }

    /**
     * Tells whether something covers the home pages: the app drawer or an app menu.
     */
    public class OverlayManager {
        /**
         * The downward swipe for the pull-down is refused while this is true.
         */
        public boolean hasOverlay() {
            return (drawer != null && drawer.getVisibility() == View.VISIBLE) || appMenu != null;
        }
    }

    /**
     * Holds the view that a page marks for the user's attention.
     */
    public static class Guide {
        private View targetView;

        public void setTargetView(View targetView) {
            this.targetView = targetView;
        }
    }

    /**
     * One desktop page: the desktop items of that page on the settings' grid.
     */
    public static class DesktopPage extends Fragment {
        private GridLayout grid;

        /**
         * The argument is the 0-based desktop page index, not the pager position; it is kept in
         * the arguments so it survives the fragment being re-created.
         */
        public static DesktopPage newInstance(int page) {
            DesktopPage fragment = new DesktopPage();
            Bundle args = new Bundle();
            args.putInt("page", page);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Column and row counts are read from the settings each time the view is created.
            grid = new GridLayout(inflater.getContext());
            grid.setColumnCount(AppConfig.getSettings().getDesktopColumns());
            grid.setRowCount(AppConfig.getSettings().getDesktopRows());
            bind();
            return grid;
        }

        @Override
        public void onDestroyView() {
            // Dropping the grid makes a later bind, called while the page has no view, return
            // early.
            grid = null;
            super.onDestroyView();
        }

        void bind() {
            HomeActivity home = (HomeActivity) getActivity();
            if (grid == null || home == null) {
                return;
            }
            grid.removeAllViews();
            int page = getArguments().getInt("page");
            int columns = grid.getColumnCount();
            int rows = grid.getRowCount();
            boolean[][] used = new boolean[rows][columns];
            for (Item item : AppConfig.getDesktopLayout().getItems(ContainerType.Desktop)) {
                // Items on other pages or not fitting the grid are skipped: with 4 columns, an
                // item at _x = 3 with _spanX = 2 reaches 5 > 4 and is left out.
                if (item.getPage() != page || item._x + item._spanX > columns || item._y + item._spanY > rows) {
                    continue;
                }
                View view = home.createItemView(item);
                if (view == null) {
                    continue;
                }
                // Weight 1 with zero width and height makes every row and column share the grid's
                // space equally, whatever the item's content size.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                        GridLayout.spec(item._y, item._spanY, 1f), GridLayout.spec(item._x, item._spanX, 1f));
                params.width = 0;
                params.height = 0;
                grid.addView(view, params);
                // Marks the cells the item covers, so the loop below fills only the uncovered
                // ones.
                for (int y = item._y; y < item._y + item._spanY; y++) {
                    for (int x = item._x; x < item._x + item._spanX; x++) {
                        used[y][x] = true;
                    }
                }
            }
            // Empty cells keep the grid's shape, so the items stay in their rows and columns.
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < columns; x++) {
                    if (!used[y][x]) {
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                                GridLayout.spec(y, 1, 1f), GridLayout.spec(x, 1, 1f));
                        params.width = 0;
                        params.height = 0;
                        View empty = new View(grid.getContext());
                        // Empty cells carry the long-press that opens the store menu.
                        empty.setOnLongClickListener(home.storeMenuOpener);
                        grid.addView(empty, params);
                    }
                }
            }
        }
    }

    private class PageAdapter extends FragmentPagerAdapter {
        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Four fixed pages plus the desktop pages; bindItems calls notifyDataSetChanged when
            // the desktop count changes.
            return fixedPages.size() + desktopPageCount;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only for positions that have no fragment yet;
            // position 5 becomes desktop page 1.
            if (position < fixedPages.size()) {
                return fixedPages.get(position);
            }
            DesktopPage page = DesktopPage.newInstance(position - fixedPages.size());
            // Each newly created desktop page is remembered for later rebinding by bindItems.
            desktopPages.add(page);
            return page;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The home screen keeps no saved state (stateNotNeeded), so its pages are always built
        // fresh.
        super.onCreate(null);
        // Published before the views exist, so callers through instance can run updateMinibar
        // while minibar is still null; that method checks for it.
        instance = this;
        BpApplication.setHomeActivity(this);
        // Messages posted by other screens arrive on the main thread and go to onHomeMessage;
        // getMainHandler hands this handler out.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                return onHomeMessage(msg);
            }
        });
        // The transparent window background with FLAG_SHOW_WALLPAPER lets the system wallpaper
        // show behind the pages.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_home);
        rootLayout = findViewById(R.id.home_root);
        workspace = findViewById(R.id.workspace);
        dock = findViewById(R.id.dock);
        minibar = findViewById(R.id.minibar);
        drawer = findViewById(R.id.home_drawer);
        launcherPrompt = new DefaultLauncherPrompt(this);
        swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // A fling counts only on a desktop page, with nothing covering it, and when it
                // moves down more than sideways: from y 100 to y 400 with 50 px of sideways
                // movement gives 300 > 50 and opens the pull-down; an upward fling gives a
                // negative value and is ignored.
                if (down == null || currentPage < FIRST_DESKTOP_PAGE || overlayManager.hasOverlay()
                        || up.getY() - down.getY() <= Math.abs(up.getX() - down.getX())) {
                    return false;
                }
                openPullDown();
                return true;
            }
        });

        // Pages come first because bindItems, run below or after a load, uses the pager's adapter.
        initPages();
        DefaultLayout.setWorkspaceBackground(this, SettingsManager.getInstance().getBackgroundColor());
        DefaultLayout.setDockBackground(this, SettingsManager.getInstance().getBackgroundColor());
        updateMinibar();

        // The listener is added before a reload is requested, so the load result reaches it; if
        // the apps are already loaded no event will come, so they are bound at once. Code 101 is
        // sent when the saved layout has no apps, 100 otherwise.
        AppConfig.getAppManager().addAppListener(appListener);
        if (AppConfig.getAppManager().loaded) {
            bindItems();
        } else {
            AppConfig.getAppManager().requestReload(AppConfig.getDesktopLayout().getSavedApps().isEmpty() ? 101 : 100);
        }
        registerLoadReceiver();
        com.bp.service.NotifyServiceStarter.ensureServiceRunning(this);
        // The launching intent may carry notification or push extras.
        handleIntent(getIntent());
    }

    private void initPages() {
        notifyFragment = NotifyFragmentNew.newInstance();
        musicFragment = MusicFragment.newInstance();
        cleanFragment = new CleanFragment();
        fixedPages.add(notifyFragment);
        fixedPages.add(QuickEntryFragment.newInstance());
        fixedPages.add(musicFragment);
        fixedPages.add(cleanFragment);
        desktopPageCount = countDesktopPages();
        // With the first desktop page at position 4, a limit of 4 keeps the four fixed pages alive
        // while the desktop is shown.
        workspace.setOffscreenPageLimit(fixedPages.size());
        workspace.setAdapter(new PageAdapter(getSupportFragmentManager()));
        workspace.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only fixed pages get hidden and shown calls; desktop pages get none.
                if (currentPage < fixedPages.size()) {
                    fixedPages.get(currentPage).onPageHidden();
                }
                currentPage = position;
                if (position < fixedPages.size()) {
                    fixedPages.get(position).onPageShown();
                }
            }
        });
        // Starts on the first desktop page without the scroll animation.
        workspace.setCurrentItem(FIRST_DESKTOP_PAGE, false);
    }

    private int countDesktopPages() {
        int count = 1;
        for (Item item : AppConfig.getDesktopLayout().getItems(ContainerType.Desktop)) {
            // Items on pages 0 and 2 give 3 pages, page 1 staying empty; with no desktop items the
            // count stays 1.
            count = Math.max(count, item.getPage() + 1);
        }
        return count;
    }

    /**
     * Lays the saved desktop and dock items out again, e.g. after the app list or the icons
     * changed.
     */
    private void bindItems() {
        int count = countDesktopPages();
        // The adapter is told only when the page count changes.
        if (count != desktopPageCount) {
            desktopPageCount = count;
            workspace.getAdapter().notifyDataSetChanged();
        }
        // Pages whose views are gone return early from bind; they bind themselves when their views
        // are created again.
        for (DesktopPage page : desktopPages) {
            page.bind();
        }
        bindDock();
    }

    private void bindDock() {
        dock.removeAllViews();
        if (!SettingsManager.getInstance().isDockEnabled()) {
            dock.setVisibility(View.GONE);
            return;
        }
        dock.setVisibility(View.VISIBLE);
        // Items with _x outside 0..columns-1 are skipped, and a later item with the same _x
        // replaces an earlier one.
        int columns = SettingsManager.getInstance().getDockColumns();
        View[] cells = new View[columns];
        for (Item item : AppConfig.getDesktopLayout().getItems(ContainerType.Dock)) {
            if (item._x >= 0 && item._x < columns) {
                cells[item._x] = createItemView(item);
            }
        }
        for (int i = 0; i < columns; i++) {
            // Slots without a view, including items createItemView rejects, get a blank view, so
            // with 5 columns and items at 0 and 3 the other three slots stay empty but keep their
            // width.
            View cell = cells[i] != null ? cells[i] : new View(this);
            dock.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /**
     * The view of one desktop or dock item; null for an app that is no longer installed and for
     * actions the home screen does not offer.
     */
    View createItemView(final Item item) {
        if (item._type == null) {
            return null;
        }
        // A widget with view type 1 is the banner; every other widget is drawn as a clock.
        if (item._type == Item.Type.WIDGET && item._viewType == 1) {
            View banner = getLayoutInflater().inflate(R.layout.view_banner_widget, null);
            // The wrapper object is not kept; only the inflated view is returned.
            new BannerWidget(banner);
            return banner;
        }
        if (item._type == Item.Type.WIDGET) {
            ClockView clock = new ClockView(this);
            clock.update();
            // Each clock is added to clocks so the time receiver can update it.
            clocks.add(clock);
            return clock;
        }
        String label = item._label;
        Drawable icon;
        View.OnClickListener click;
        View.OnLongClickListener longClick = null;
        switch (item._type) {
            case APP: {
                final App app = AppConfig.getAppManager().findAppForItem(item);
                // An item whose app is not installed gets no view, and the caller leaves its cell
                // empty.
                if (app == null) {
                    return null;
                }
                label = app.getLabel();
                icon = app.getIcon();
                // A tap launches the app through showAppMenu with no anchor; a long press opens
                // the app's menu at the pressed view.
                click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAppMenu(HomeActivity.this, app, null);
                    }
                };
                longClick = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showAppMenu(HomeActivity.this, app, v);
                        return true;
                    }
                };
                break;
            }
            case GROUP: {
                // Folders all use the same folder bitmap; a tap opens the folder popup over the
                // root layout.
                icon = new BitmapDrawable(getResources(), BpApplication.getAppFolderBitmap());
                click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFolder(item);
                    }
                };
                break;
            }
            case ACTION:
                // Action values: 3 opens the drawer, 8 the search screen, 2 the first desktop
                // page; 4 to 13 use the tables.
                if (item._actionValue == 3) {
                    label = getString(R.string.home_all_apps);
                    icon = ContextCompat.getDrawable(this, R.drawable.category);
                    click = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDrawer();
                        }
                    };
                } else if (item._actionValue == 8) {
                    label = getString(R.string.home_search);
                    icon = ContextCompat.getDrawable(this, android.R.drawable.ic_menu_search);
                    click = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openStoreSearch();
                        }
                    };
                } else if (item._actionValue == 2) {
                    label = getString(R.string.home_home);
                    icon = ContextCompat.getDrawable(this, R.drawable.logo);
                    click = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switchPage(FIRST_DESKTOP_PAGE);
                        }
                    };
                } else if (item._actionValue >= 4 && item._actionValue < 4 + ACTION_LABELS.length && ACTION_LABELS[item._actionValue - 4] != 0) {
                    final int action = item._actionValue;
                    label = getString(ACTION_LABELS[action - 4]);
                    icon = ContextCompat.getDrawable(this, ACTION_ICONS[action - 4]);
                    click = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performDesktopAction(action);
                        }
                    };
                } else {
                    return null;
                }
                break;
            default:
                return null;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.item_home_app, null);
        ImageView iconView = view.findViewById(R.id.home_item_icon);
        TextView labelView = view.findViewById(R.id.home_item_label);
        // The icon size setting is in dp and is turned into pixels here.
        int size = UiUtils.dpToPx(SettingsManager.getInstance().getDesktopIconSize());
        iconView.getLayoutParams().width = size;
        iconView.getLayoutParams().height = size;
        iconView.setImageDrawable(icon);
        labelView.setText(label);
        labelView.setVisibility(SettingsManager.getInstance().isDesktopShowLabel() ? View.VISIBLE : View.GONE);
        view.setOnClickListener(click);
        // Groups and actions pass a null listener, so they have no long-press handler.
        view.setOnLongClickListener(longClick);
        return view;
    }

    /**
     * The desktop actions 4 to 13 (8, search, is drawn above): home, music apps, volume panel,
     * camera, rotation settings, Wi-Fi, mobile network, voice command and the torch switch.
     */
    private void performDesktopAction(int action) {
        // Values not listed, including 8, do nothing here.
        switch (action) {
            case 4:
                switchPage(FIRST_DESKTOP_PAGE);
                break;
            case 5:
                QuickActions.performAction(QuickActions.findAction(QuickActions.ActionType.Music.name()), this);
                break;
            case 6:
                QuickActions.performAction(QuickActions.findAction(QuickActions.ActionType.VolumeDialog.name()), this);
                break;
            case 7:
                QuickActions.performAction(QuickActions.findAction(QuickActions.ActionType.Camera.name()), this);
                break;
            case 9:
                UiUtils.startActivitySafely(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
                break;
            case 10:
                UiUtils.startActivitySafely(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case 11:
                UiUtils.startActivitySafely(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                break;
            case 12:
                UiUtils.startActivitySafely(new Intent(Intent.ACTION_VOICE_COMMAND));
                break;
            case 13:
                switchTorch();
                break;
        }
    }

    /**
     * Turns the torch of the first camera with a flash on or off.
     */
    private void switchTorch() {
        CameraManager cameras = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Only the first camera reporting a flash is toggled; with none, nothing happens and
            // the state stays as it is.
            for (String id : cameras.getCameraIdList()) {
                if (Boolean.TRUE.equals(cameras.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    torchOn = !torchOn;
                    cameras.setTorchMode(id, torchOn);
                    return;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A long press on an empty desktop cell opens the menu of the stores and the policy page.
     */
    private final View.OnLongClickListener storeMenuOpener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Item ids 1 to 3 open the wallpaper, emoji and category screens; any other id, here
            // 4, opens the policy page built on the API base URL.
            PopupMenu menu = new PopupMenu(HomeActivity.this, v);
            menu.getMenu().add(0, 1, 0, R.string.reslist_title_wallpaper);
            menu.getMenu().add(0, 2, 1, R.string.emojlist_title);
            menu.getMenu().add(0, 3, 2, R.string.wall_classify_title);
            menu.getMenu().add(0, 4, 3, R.string.agreement_title);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case 1:
                            openActivity(ResListActivity.class);
                            break;
                        case 2:
                            openActivity(EMOJListActivity.class);
                            break;
                        case 3:
                            openActivity(ActClassifyActivity.class);
                            break;
                        default:
                            Bundle bundle = new Bundle();
                            bundle.putString("agreement_url", ApiRequest.getBaseUrl() + "/files/policy.html");
                            openActivity(AgreementActivity.class, bundle);
                    }
                    return true;
                }
            });
            menu.show();
            return true;
        }
    };

    /**
     * The pull-down feed, opened by a downward swipe on a desktop page; it registers the load
     * receiver again when it closes.
     */
    private void openPullDown() {
        // While the pull-down is open, package and icon broadcasts go unhandled until
        // registerLoadReceiver runs again.
        if (loadReceiverRegistered) {
            unregisterReceiver(loadReceiver);
            loadReceiverRegistered = false;
        }
        openActivity(PullDownActivity.class);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch before the children, and its result is ignored, so the
        // children still get the event.
        swipeDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void openFolder(Item group) {
        FolderPopupView.show(this, rootLayout, group);
    }

    /**
     * An app installed while the launcher runs gets a desktop cell after the last item.
     */
    private void placeAddedApp(List<App> apps) {
        // Nothing is placed unless a fresh install was recorded by the load receiver.
        if (addedPackage == null) {
            return;
        }
        for (App app : apps) {
            if (addedPackage.equals(app._packageName)) {
                DefaultLayout.addAppItemToDesktop(app);
                break;
            }
        }
        // Cleared even when the package was not in the list, so a missed package is not placed by
        // a later load.
        addedPackage = null;
    }

    private void openDrawer() {
        // The drawer is initialised only once, on its first opening.
        if (!drawerReady) {
            drawer.initDrawer();
            drawerReady = true;
        }
        drawer.show();
    }

    public void closeDrawer() {
        if (drawer != null) {
            drawer.setVisibility(View.GONE);
        }
    }

    public void openStoreSearch() {
        openActivity(SearchActivity.class);
    }

    public AppLaunchListener getAppLaunchListener() {
        return appLaunchListener;
    }

    public RecentAppManager getRecentAppManager() {
        return recentAppManager;
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public Guide getGuide() {
        return guide;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public View getDock() {
        return dock;
    }

    public View getRootLayout() {
        return rootLayout;
    }

    public View getPopupAnchor() {
        return rootLayout;
    }

    public Handler getMainHandler() {
        return handler;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void switchPage(int page) {
        workspace.setCurrentPage(page);
    }

    /**
     * The category folders start on the second desktop page.
     */
    public void showAppCategories() {
        closeDrawer();
        // Capped at the last page: with a single desktop page the count is 5, so min(5, 4) stays
        // on position 4.
        switchPage(Math.min(FIRST_DESKTOP_PAGE + 1, workspace.getAdapter().getCount() - 1));
    }

    /**
     * Without an anchor the app is launched and becomes a recent app; with one, its menu (app
     * info, uninstall) opens at the anchor.
     */
    public void showAppMenu(Context context, final App app, View view) {
        if (app == null) {
            return;
        }
        if (view == null) {
            // A tap launches the app and records it as a recent app.
            UiUtils.startActivitySafely(UiUtils.buildLaunchIntent(app));
            recentAppManager.addRecentApp(app);
            return;
        }
        // Kept in appMenu so OverlayManager and prepareLeaveHome can see the open menu; the
        // dismiss listener clears it.
        appMenu = new PopupMenu(context, view);
        appMenu.getMenu().add(0, 1, 0, R.string.app_info);
        appMenu.getMenu().add(0, 2, 1, R.string.uninstall);
        appMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Id 1 opens the app's settings page; the only other id, 2, starts the uninstall.
                if (menuItem.getItemId() == 1) {
                    UiUtils.openAppSettings(app);
                } else {
                    UiUtils.uninstallPackage(HomeActivity.this, app._packageName);
                }
                return true;
            }
        });
        appMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                appMenu = null;
            }
        });
        appMenu.show();
    }

    /**
     * Rebuilds the minibar from the settings: hidden when switched off, else one button per
     * chosen quick action.
     */
    public void updateMinibar() {
        // Returns while the views are not yet inflated, when minibarCallback calls early.
        if (minibar == null) {
            return;
        }
        // Old buttons are removed first, so repeated calls do not add duplicates.
        minibar.removeAllViews();
        if (!SettingsManager.getInstance().isMinibarEnabled()) {
            minibar.setVisibility(View.GONE);
            return;
        }
        minibar.setVisibility(View.VISIBLE);
        for (final QuickActions.QuickAction action : SettingsManager.getInstance().getMinibarActions()) {
            ImageView button = new ImageView(this);
            button.setImageResource(action.iconRes);
            button.setColorFilter(Color.WHITE);
            int padding = UiUtils.dpToPx(8);
            button.setPadding(padding, padding, padding, padding);
            button.setTag(action.type);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Open action opens the minibar editor instead of being performed.
                    if (action.type == QuickActions.ActionType.Open) {
                        openActivity(MinibarEditActivity.class);
                    } else {
                        QuickActions.performAction(action, HomeActivity.this);
                    }
                }
            });
            // Weight 1 with zero width gives every button the same width.
            minibar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /**
     * Registers the receiver for icon-pack changes and app installs once; calling it again does
     * nothing.
     */
    public void registerLoadReceiver() {
        if (loadReceiverRegistered) {
            return;
        }
        // The same receiver is registered twice with two filters; the package actions need the
        // "package" data scheme, or they are not delivered.
        registerReceiver(loadReceiver, new IntentFilter("action_icon_change"));
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        registerReceiver(loadReceiver, packageFilter);
        loadReceiverRegistered = true;
    }

    /**
     * The quick-app picker for a feed slot; the feed shows the pick when it comes back.
     */
    public void pickQuickApp(int index) {
        Intent intent = new Intent(this, AppListActivity.class);
        // The feed slot index travels as "param_name"; a RESULT_OK result refreshes the feed's
        // quick apps.
        intent.putExtra("param_name", index);
        startActivityForResult(intent, REQUEST_QUICK_APP);
    }

    public void openGameUrl(String url) {
        GameActivity.start(this, url);
    }

    /**
     * Boost cleaning over the home screen as a popup, whose result comes back as message 18; or
     * as its own screen, whose result comes back to onActivityResult.
     */
    public void cleanBoost(boolean fromLeft, boolean inPopup) {
        if (inPopup) {
            // The popup is drawn over the root layout, so it needs the home window to exist.
            new BoostCleanPopup2(this).showPopup(rootLayout);
        } else {
            Intent intent = new Intent(this, BoostCleanActivity.class);
            intent.putExtra("fromleft", fromLeft);
            startActivityForResult(intent, REQUEST_BOOST);
        }
    }

    /**
     * Closes what covers the home screen before another screen opens over it.
     */
    public void prepareLeaveHome() {
        // Closes the drawer and any app menu, then the launcher prompt's popups.
        closeDrawer();
        if (appMenu != null) {
            appMenu.dismiss();
        }
        launcherPrompt.dismissPopups();
    }

    private boolean onHomeMessage(Message msg) {
        switch (msg.what) {
            case MSG_BOOST_RESULT:
                // A payload that is not a Long shows as -1.
                long cleaned = msg.obj instanceof Long ? (Long) msg.obj : -1L;
                // A message can arrive after the activity starts finishing; the popup is shown
                // only over a live window.
                if (!isFinishing() && !isDestroyed()) {
                    new BoostCleanResultPopup(this, cleaned).showPopup(rootLayout);
                }
                return true;
            case MSG_EMOJI_CLOSED:
                // The feed is reloaded only while its fragment is attached.
                if (notifyFragment.isAdded()) {
                    notifyFragment.loadNotify();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_QUICK_APP:
                notifyFragment.refreshQuickApps();
                break;
            case REQUEST_MUSIC:
                if (data != null) {
                    musicFragment.selectSong(data.getIntExtra("position", 0));
                }
                break;
            case REQUEST_BOOST:
                // Without result data the cleaned size shows as 0.
                notifyFragment.showBoostResult(data != null ? data.getLongExtra("cleansize", 0L) : 0L);
                break;
            case REQUEST_JUNK:
                notifyFragment.showJunkResult(data != null ? data.getLongExtra("cleansize", 0L) : 0L);
                // After a junk clean the clean page's size is reset.
                cleanFragment.resetJunkSize();
                break;
        }
    }

    /**
     * Routes the extras of the notification bar, the notification pages and pushes to their
     * pages.
     */
    private void handleIntent(Intent intent) {
        // An intent without extras, or no intent at all, routes nothing.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        int clickType = extras.getInt("notify_click_type", 0);
        // Removing the key means a later call with the same intent object reads 0 and opens
        // nothing again.
        intent.removeExtra("notify_click_type");
        // Click types: 1 wallpaper screen, 2 theme list with the icon id, 3 emoji screen, 4 game
        // page, 5 boost popup, 6 system settings; other values open nothing.
        switch (clickType) {
            case 1: {
                Bundle bundle = new Bundle();
                bundle.putString("param_name", extras.getString("wallppaperPkgName"));
                bundle.putBoolean("fromLauncher", true);
                openActivity(ActMainActivity.class, bundle);
                break;
            }
            case 2: {
                Bundle bundle = new Bundle();
                bundle.putInt("param_name", extras.getInt("iconId", -1));
                openActivity(ThemeListActivity.class, bundle);
                break;
            }
            case 3:
                openActivity(EmojiActivity.class);
                break;
            case 4:
                openGameUrl(SettingsManager.getInstance().getLauncherGameUrl());
                break;
            case 5:
                // The popup needs the home window, which exists once the root view is attached.
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        cleanBoost(false, true);
                    }
                });
                break;
            case 6:
                UiUtils.startActivitySafely(new Intent(Settings.ACTION_SETTINGS));
                break;
        }
        int pushType = extras.getInt("type", 0);
        // The push type is removed for the same reason as the click type, so the same push is not
        // opened twice.
        intent.removeExtra("type");
        // Type 104 only asks for the home screen, which is already showing.
        if (pushType != 0 && pushType != 104) {
            // Missing content is passed as an empty string.
            PushNotificationHelper.startPushActivity(this, pushType, extras.getString("content", ""));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent rather than the launching one.
        setIntent(intent);
        // An ACTION_MAIN intent, such as a home press while the launcher runs, closes the drawer
        // and returns to the first desktop page.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            closeDrawer();
            switchPage(FIRST_DESKTOP_PAGE);
        }
        handleIntent(intent);
    }

    /**
     * Brings the desktop clocks to the current minute; clocks whose page was dropped are
     * forgotten.
     */
    private void updateClocks() {
        // The iterator's remove lets detached clocks be dropped during the loop without a
        // ConcurrentModificationException.
        for (Iterator<ClockView> it = clocks.iterator(); it.hasNext(); ) {
            ClockView clock = it.next();
            if (!clock.isAttachedToWindow()) {
                it.remove();
            } else {
                clock.update();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Registered on every resume and unregistered on every pause, so the pairs stay balanced.
        registerReceiver(timeReceiver, timeFilter);
        // Clocks may have missed ticks while paused, so they are brought up to date at once.
        updateClocks();
        launcherPrompt.checkDefaultLauncher();
    }

    @Override
    protected void onPause() {
        foreground = false;
        // Unregistered before super.onPause, matching the registration in onResume.
        unregisterReceiver(timeReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer or returns to the first desktop page; super is never called, so
        // back never finishes the home screen.
        if (drawer.getVisibility() == View.VISIBLE) {
            closeDrawer();
        } else if (workspace.getCurrentItem() != FIRST_DESKTOP_PAGE) {
            switchPage(FIRST_DESKTOP_PAGE);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed straight from the manager's list, so later loads no longer
        // redraw this activity.
        AppConfig.getAppManager().listeners.remove(appListener);
        if (loadReceiverRegistered) {
            unregisterReceiver(loadReceiver);
            loadReceiverRegistered = false;
        }
        launcherPrompt.dismissPopups();
        launcherPrompt.release();
        // The music page's player is released with the activity.
        musicFragment.releasePlayer();
        // Only the current home screen clears the static references; an older one being destroyed
        // leaves them alone.
        if (instance == this) {
            instance = null;
            BpApplication.setHomeActivity(null);
        }
        super.onDestroy();
    }
}
