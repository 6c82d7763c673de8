/*
 * Binds the card-list fragment's recycler, empty-state view and add-new button into the fragment's
 * fields. It also routes clicks on three views (add-new, menu and add-new-scan) to the fragment's
 * one onClick method, which receives the clicked view. Every lookup is required, so the
 * constructor must run against an inflated layout containing all five ids. unbind reverses the
 * binding and may be called only once.
 */
package com.gardevia.zipcardscan.presentation.cardlist;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardevia.zipcardscan.R;

public final class CardListFragment_ViewBinding implements Unbinder {

  /**
   * Held only so unbind can clear the fragment's fields; unbind sets it to null, which makes a
   * second call throw.
   */
  private CardListFragment target;

  /**
   * These private references let unbind reach the clickable views to detach their listeners; only
   * add-new is also stored on the fragment.
   */
  private View viewAddNew;
  private View viewMenu;
  private View viewAddNewScan;

  public CardListFragment_ViewBinding(final CardListFragment target, View source) {
    this.target = target;

    View view;
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.fragment_card_list_recycler, "field 'mRecycler'", RecyclerView.class);
    target.mEmpty = Utils.findRequiredView(source, R.id.fragment_card_list_empty, "field 'mEmpty'");
    // A required lookup throws IllegalStateException quoting this description when the id is
    // absent from source.
    view = Utils.findRequiredView(source, R.id.fragment_card_list_add_new, "field 'mAddNewPlusBtn' and method 'onClick'");
    target.mAddNewPlusBtn = view;
    viewAddNew = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread re-enables it,
    // so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_card_list_menu, "method 'onClick'");
    viewMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_card_list_add_new_scan, "method 'onClick'");
    viewAddNewScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CardListFragment target = this.target;
    // Reading and then nulling target first makes a repeated unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.mEmpty = null;
    target.mAddNewPlusBtn = null;

    // Removing the listeners drops their captured reference to the fragment, so views that outlive
    // it no longer keep it reachable.
    viewAddNew.setOnClickListener(null);
    viewAddNew = null;
    viewMenu.setOnClickListener(null);
    viewMenu = null;
    viewAddNewScan.setOnClickListener(null);
    viewAddNewScan = null;
  }
}
