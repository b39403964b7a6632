/*
 * Binds the views of a ThemeDetailFragment's inflated layout to its fields, sends clicks on four
 * of those views to the fragment's onViewClicked, and undoes both in unbind. The constructor looks
 * up each view by id under the given source view and throws if a view is missing or has the wrong
 * type. It also keeps the four clickable views in its own fields so unbind can detach their
 * listeners. unbind must follow the constructor and may run only once; a second call throws.
 */
package com.bp.module.themestore.previewer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bp.module.themestore.widget.ScrollViewForStoreDetail;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import live.wallpaper.t910000536.R;

public class ThemeDetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in; unbind sets this to null and uses that null to detect
   * a repeated call.
   */
  private ThemeDetailFragment target;

  /**
   * The clickable views are kept here, apart from the fragment's fields, so unbind can still reach
   * them to remove listeners after it has nulled those fields.
   */
  private View applyButtonView;

  private View downloadView;

  private View arrowView;

  private View moreView;

  @UiThread
  public ThemeDetailFragment_ViewBinding(final ThemeDetailFragment target, View source) {
    this.target = target;

    View view;
    // When a lookup fails, the quoted description becomes part of the exception message, so the
    // error names the field that could not be bound.
    target.containerPreviewer = Utils.findRequiredViewAsType(source, R.id.container_previewer, "field 'containerPreviewer'", LinearLayout.class);
    target.recommendThemeBar = Utils.findRequiredView(source, R.id.recommend_theme_bar, "field 'recommendThemeBar'");
    target.rl_more = Utils.findRequiredViewAsType(source, R.id.rl_more, "field 'rl_more'", RecyclerView.class);
    target.swipeToLoadLayout = Utils.findRequiredViewAsType(source, R.id.swipeToLoadLayout, "field 'swipeToLoadLayout'", SmartRefreshLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollViewForStoreDetail.class);
    target.tvRecommend = Utils.findRequiredViewAsType(source, R.id.tv_recommend, "field 'tvRecommend'", TextView.class);
    // A clickable view is found once as a plain View, cast for the typed field, and kept in
    // applyButtonView for unbind; its description names both the field and the click method.
    view = Utils.findRequiredView(source, R.id.bt_wallpaper_apply, "field 'bt_wallpaper_apply' and method 'onViewClicked'");
    target.bt_wallpaper_apply = Utils.castView(view, R.id.bt_wallpaper_apply, "field 'bt_wallpaper_apply'", Button.class);
    applyButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has posted back after
    // the first one, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four listeners call the same method with the clicked view, so onViewClicked has to
        // tell them apart by the view's id.
        target.onViewClicked(v);
      }
    });
    target.buffer = Utils.findRequiredView(source, R.id.buffer, "field 'buffer'");
    target.actionbar_background = Utils.findRequiredView(source, R.id.actionbar_background, "field 'actionbar_background'");
    target.actionbar_title = Utils.findRequiredViewAsType(source, R.id.actionbar_title, "field 'actionbar_title'", TextView.class);
    target.root_view = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'root_view'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.ll_download, "field 'll_download' and method 'onViewClicked'");
    target.ll_download = Utils.castView(view, R.id.ll_download, "field 'll_download'", LinearLayout.class);
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ll_bottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'll_bottom'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_more, "field 'tvMore' and method 'onViewClicked'");
    target.tvMore = Utils.castView(view, R.id.tv_more, "field 'tvMore'", TextView.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_arrow, "field 'ivArrow' and method 'onViewClicked'");
    target.ivArrow = Utils.castView(view, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    arrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ThemeDetailFragment target = this.target;
    // A second unbind finds target already null and throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so any later call sees the bindings as
    // already gone.
    this.target = null;

    target.containerPreviewer = null;
    target.recommendThemeBar = null;
    target.rl_more = null;
    target.swipeToLoadLayout = null;
    target.container = null;
    target.scrollView = null;
    target.tvRecommend = null;
    target.bt_wallpaper_apply = null;
    target.buffer = null;
    target.actionbar_background = null;
    target.actionbar_title = null;
    target.root_view = null;
    target.ll_download = null;
    target.ll_bottom = null;
    target.tvMore = null;
    target.ivArrow = null;

    // The anonymous listeners capture target, so they are removed to stop the views from keeping
    // the fragment reachable.
    applyButtonView.setOnClickListener(null);
    applyButtonView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    arrowView.setOnClickListener(null);
    arrowView = null;
  }
}
