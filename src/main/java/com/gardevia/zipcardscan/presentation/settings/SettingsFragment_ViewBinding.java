/*
 * Connects four required clickable views of a SettingsFragment layout to the fragment's one
 * `onClick` handler, each through a debouncing listener. It keeps the views so `unbind` can detach
 * them. No field of the fragment is assigned. `unbind` clears the target first and throws
 * IllegalStateException on a second call.
 */
package com.gardevia.zipcardscan.presentation.settings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardevia.zipcardscan.R;

public final class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Serves only as the bound-state marker; listeners reach the fragment through the captured
   * constructor parameter, not this field.
   */
  private SettingsFragment target;

  private View menuButton;

  private View rateUsButton;

  private View contactUsButton;

  private View shareThisAppButton;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from `source`, so all four ids must exist in the bound layout.
    view = Utils.findRequiredView(source, R.id.fragment_settings_menu, "method 'onClick'");
    menuButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is passed on, so onClick distinguishes the four buttons by its id.
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_settings_rate_us, "method 'onClick'");
    rateUsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_settings_contact_us, "method 'onClick'");
    contactUsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_settings_share_this_app, "method 'onClick'");
    shareThisAppButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing listeners releases the anonymous classes holding the fragment; otherwise these
    // views would keep it reachable.
    menuButton.setOnClickListener(null);
    menuButton = null;
    rateUsButton.setOnClickListener(null);
    rateUsButton = null;
    contactUsButton.setOnClickListener(null);
    contactUsButton = null;
    shareThisAppButton.setOnClickListener(null);
    shareThisAppButton = null;
  }
}
