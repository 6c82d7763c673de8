/*
 * Binds the four views of one editable card-field row into the view holder: the custom input, its
 * TextInputLayout wrapper, the icon and the divider. There are no click handlers, so unbind only
 * nulls the fields and throws if repeated.
 */
package com.gardevia.zipcardscan.presentation.editcard.recycler;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gardevia.zipcardscan.R;
import com.gardevia.zipcardscan.presentation.widgets.edittext.MuoEditText;

public final class CardFieldViewHolder_ViewBinding implements Unbinder {

  private CardFieldViewHolder target;

  /**
   * target is not final here because no listener closure captures it.
   */
  public CardFieldViewHolder_ViewBinding(CardFieldViewHolder target, View source) {
    this.target = target;

    // The row layout must declare this id as a MuoEditText, or the typed lookup throws
    // IllegalStateException.
    target.mInput = Utils.findRequiredViewAsType(source, R.id.adapter_field_item_input, "field 'mInput'", MuoEditText.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.adapter_field_item_layout, "field 'mLayout'", TextInputLayout.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.adapter_field_item_icon, "field 'mIcon'", ImageView.class);
    // The divider is kept as a plain View since no type is requested.
    target.mDivider = Utils.findRequiredView(source, R.id.adapter_field_item_divider, "field 'mDivider'");
  }

  @Override
  public void unbind() {
    CardFieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInput = null;
    target.mLayout = null;
    target.mIcon = null;
    target.mDivider = null;
  }
}
