/*
 * Shows installed apps as swipeable pages, each a card holding a CellContainer grid of rows by
 * columns item views. The grid size is read from settings into static fields at construction and
 * on orientation change. The page count is then derived, and a new Adapter builds every page at
 * once into the shared pages list. An app listener repeats this when apps reload. An attached
 * indicator is bound as soon as both it and an adapter exist, whichever comes first.
 */
package com.bp.launcher.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bp.display.ItemSource;
import com.bp.display.UiUtils;
import com.bp.core.config.AppConfig;
import com.bp.core.listener.AppListener;
import com.bp.launcher.model.App;
import com.bp.launcher.model.Item;
import com.bp.launcher.viewutils.ViewFactory;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class AppDrawerPage extends ViewPager {
    public AppDrawerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Static, so all instances share the last grid size read; every rebuild reads them again
     * before counting pages.
     */
    private static int columns;
    private static int rows;
    private List<App> apps;
    private int pageCount = 0;

    /**
     * Subtracts one page's capacity per loop and counts a page while the remainder stays above
     * minus one page, which gives the rounded-up quotient. With 25 apps on a 4 by 5 grid the
     * remainder goes 5, then -15, then -35, so there are 2 pages. Exactly 20 apps give 1 page, and
     * no apps give 0.
     */
    private void computePageCount() {
        pageCount = 0;
        int count = apps.size();
        while (true) {
            count = count - rows * columns;
            if (count >= rows * columns || count > -(rows * columns)) {
                pageCount++;
            } else {
                break;
            }
        }
    }

    private void init(Context context) {
        if (isInEditMode()) { // not init in edit mode
            return;
        }
        setOverScrollMode(OVER_SCROLL_NEVER);
        Log.i("HomeActivity", "app list open mode page");
        // Portrait uses the rows and columns settings as they are; landscape swaps them.
        // onConfigurationChanged keeps the same pairing, so change both together.
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (portrait) {
            setPortraitGrid();
        } else {
            setLandscapeGrid();
        }

        // When no apps are known yet, no adapter is set; the listener below builds it once apps
        // load.
        List<App> apps = AppConfig.getAppManager().getApps(context, false);

        if (apps.size() != 0) {
            this.apps = apps;
            computePageCount();
            setAdapter(new Adapter());
            if (indicator != null) {
                indicator.setViewPager(this);
            }
        }

        AppConfig.getAppManager().addAppListener(new AppListener() {
            @Override
            public boolean onAppsLoaded(List<App> loadedApps) {
                AppDrawerPage.this.apps = loadedApps;
                computePageCount();
                setAdapter(new Adapter());
                if (indicator != null) {
                    indicator.setViewPager(AppDrawerPage.this);
                }
                return false;
            }
        });
    }

    private void setPortraitGrid() {
        columns = AppConfig.getSettings().getDrawerColumns();
        rows = AppConfig.getSettings().getDrawerRows();
    }

    private void setLandscapeGrid() {
        columns = AppConfig.getSettings().getDrawerRows();
        rows = AppConfig.getSettings().getDrawerColumns();
    }

    private PagerIndicator indicator;

    /**
     * Binds right away only if an adapter exists; otherwise init or the app listener binds it once
     * an adapter is set.
     */
    public void attachIndicator(PagerIndicator indicator) {
        this.indicator = indicator;
        indicator.setMode(0);
        if (getAdapter() != null) {
            indicator.setViewPager(this);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // A null apps list means no adapter was ever built, so there is nothing to rebuild.
        if (apps == null) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeGrid();
            computePageCount();
            setAdapter(new Adapter());
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitGrid();
            computePageCount();
            setAdapter(new Adapter());
        }
        super.onConfigurationChanged(newConfig);
    }

    public AppDrawerPage(Context context) {
        super(context);
        init(context);
    }

    public List<ViewGroup> pages = new ArrayList<>();

    public class Adapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        public Adapter() {
            // All adapters share this outer list, so clearing it drops the pages of any earlier
            // adapter. Every page is built here at once rather than on demand.
            pages.clear();
            for (int i = 0; i < getCount(); i++) {
                ViewGroup page = (ViewGroup) LayoutInflater.from(getContext())
                        .inflate(R.layout.view_app_drawer_page_inner, null);
                // With cards disabled the card is transparent and flat; otherwise it takes the
                // configured color and 4 dp of elevation.
                if (!AppConfig.getSettings().isDrawerCardEnabled()) {
                    ((CardView) page.getChildAt(0)).setCardBackgroundColor(Color.TRANSPARENT);
                    ((CardView) page.getChildAt(0)).setCardElevation(0);
                } else {
                    ((CardView) page.getChildAt(0)).setCardBackgroundColor(AppConfig.getSettings().getDrawerCardColor());
                    ((CardView) page.getChildAt(0)).setCardElevation(UiUtils.dpToPx(4.0F));
                }
                CellContainer group = page.findViewById(R.id.group);
                group.setGridSize(columns, rows);
                for (int x = 0; x < columns; x++) {
                    for (int y = 0; y < rows; y++) {
                        View item = createItemView(i, x, y);
                        if (item != null) {
                            item.setLayoutParams(new CellContainer.CellLayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT, x, y, 1, 1));
                            group.addCell(item);
                        }
                    }
                }
                pages.add(page);
            }
        }

        private View createItemView(int page, int x, int y) {
            // Apps fill each page row by row. With 4 columns and 5 rows, cell x=2, y=3 on page 1
            // is 3*4+2=14 on the page and 20+14=34 overall. Past the end of the list no view is
            // made, so the last page can have empty cells.
            int cellPosition = y * columns + x;
            int positon = rows * columns * page + cellPosition;
            if (positon >= apps.size()) {
                return null;
            }
            App app = apps.get(positon);
            return ViewFactory.createView(getContext(), null,
                    ItemSource.DRAWER, Item.newAppItem(app));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the prebuilt page. destroyItem only detaches it, so it can be added again
            // later.
            ViewGroup result = pages.get(position);
            container.addView(result);

            return result;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages not in the current list report POSITION_NONE, so after a rebuild the pager
            // discards views from an earlier adapter.
            int position = pages.indexOf(object);
            if (position == -1) {
                return POSITION_NONE;
            }
            return position;

        }
    }
}
