/*
 * Binds a card-list row's text views (person name, company, position and created date) and its
 * image preview into the view holder. Clicks on the whole row container and on its call and
 * send-email views go to the holder's single onClick method. One binding is made per holder from
 * the row's root view. unbind nulls the holder's fields, detaches the three listeners, and throws
 * if called again.
 */
package com.gardevia.zipcardscan.presentation.cardlist.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardevia.zipcardscan.R;

public final class CardListViewHolder_ViewBinding implements Unbinder {

  /**
   * Non-null from construction until unbind runs.
   */
  private CardListViewHolder target;

  /**
   * The three clickable views are not stored on the holder, so these private copies are the only
   * way unbind can reach them to clear their listeners.
   */
  private View viewContainer;
  private View viewCall;
  private View viewSendEmail;

  public CardListViewHolder_ViewBinding(final CardListViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both looks up and casts. If the view with this id is not a TextView,
    // construction fails here with IllegalStateException rather than later with a
    // ClassCastException.
    target.mPersonName = Utils.findRequiredViewAsType(source, R.id.adapter_card_item_person_name, "field 'mPersonName'", TextView.class);
    target.mCompanyName = Utils.findRequiredViewAsType(source, R.id.adapter_card_item_company, "field 'mCompanyName'", TextView.class);
    target.mPosition = Utils.findRequiredViewAsType(source, R.id.adapter_card_item_person_position, "field 'mPosition'", TextView.class);
    target.mCreatedDate = Utils.findRequiredViewAsType(source, R.id.adapter_card_item_created_date, "field 'mCreatedDate'", TextView.class);
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.adapter_card_image_preview, "field 'mPreview'", ImageView.class);
    // The container, call and send-email views all feed the same onClick, so the holder must tell
    // them apart by the view passed in.
    view = Utils.findRequiredView(source, R.id.adapter_card_container, "method 'onClick'");
    viewContainer = view;
    // The library's debouncing flag is shared by all listeners of this kind, so a tap on call
    // right after a tap on the row container can be swallowed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.adapter_card_item_call, "method 'onClick'");
    viewCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.adapter_card_item_send_email, "method 'onClick'");
    viewSendEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CardListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPersonName = null;
    target.mCompanyName = null;
    target.mPosition = null;
    target.mCreatedDate = null;
    target.mPreview = null;

    // Listeners are cleared through these references before they are dropped; once nulled, the
    // views could no longer be reached to detach them.
    viewContainer.setOnClickListener(null);
    viewContainer = null;
    viewCall.setOnClickListener(null);
    viewCall = null;
    viewSendEmail.setOnClickListener(null);
    viewSendEmail = null;
  }
}
