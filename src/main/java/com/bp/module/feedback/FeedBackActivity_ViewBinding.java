/*
 * Connects FeedBackActivity's fields and back-button handler to the views inside its inflated
 * layout, and undoes that connection on unbind. The constructor looks up each required view by id
 * and stores the back view so unbind can detach its listener. unbind may be called only once.
 */
package com.bp.module.feedback;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bp.module.feedback.widget.FeedbackLayout;

import live.wallpaper.t910000536.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  private View ivBackView;

  @UiThread
  public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails at once if the id is missing or the view has another type, instead
    // of leaving the field null.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.feedback_layout = Utils.findRequiredViewAsType(source, R.id.feedback_layout, "field 'feedback_layout'", FeedbackLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    ivBackView = view;
    // DebouncingOnClickListener drops rapid repeated taps, so a double tap does not call
    // finishPage twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  /**
   * Clearing target first makes a second call throw. Nulling the fields and the listener stops the
   * binding from keeping the activity's views reachable.
   */
  @Override
  @CallSuper
  public void unbind() {
    FeedBackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.feedback_layout = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
