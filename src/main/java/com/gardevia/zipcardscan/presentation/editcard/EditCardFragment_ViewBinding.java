/*
 * Binds the edit-card screen's field list, preview image, preview container and photo progress
 * view, plus its edit, save and back buttons, into the fragment. Edit and save are stored both on
 * the fragment and here for listener removal; back is kept only here. All three clicks reach the
 * fragment's one onClick. Every lookup is required, so the layout must contain all seven ids.
 * unbind works once.
 */
package com.gardevia.zipcardscan.presentation.editcard;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardevia.zipcardscan.R;
import com.gardevia.zipcardscan.presentation.editcard.ocr.FieldsDisplayView;

public final class EditCardFragment_ViewBinding implements Unbinder {

  private EditCardFragment target;

  /**
   * Private references that let unbind detach the three click listeners.
   */
  private View viewEdit;
  private View viewSave;
  private View viewBack;

  public EditCardFragment_ViewBinding(final EditCardFragment target, View source) {
    this.target = target;

    View view;
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.fragment_edit_card_recycler, "field 'mRecycler'", RecyclerView.class);
    // The preview is typed as FieldsDisplayView, so the layout must use that class for this id or
    // the lookup throws.
    target.mPreviewImage = Utils.findRequiredViewAsType(source, R.id.fragment_edit_card_preview_image, "field 'mPreviewImage'", FieldsDisplayView.class);
    target.mPreviewContainer = Utils.findRequiredView(source, R.id.fragment_edit_card_preview_container, "field 'mPreviewContainer'");
    // The description names both the field and the method, so the error for a missing id points at
    // both uses.
    view = Utils.findRequiredView(source, R.id.fragment_edit_image, "field 'mEditBtn' and method 'onClick'");
    target.mEditBtn = view;
    viewEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_edit_card_save, "field 'mSaveBtn' and method 'onClick'");
    target.mSaveBtn = view;
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The order of lookups does not matter, since each one only reads source.
    target.mPhotoProgress = Utils.findRequiredView(source, R.id.fragment_edit_image_progress, "field 'mPhotoProgress'");
    view = Utils.findRequiredView(source, R.id.fragment_edit_card_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A second call finds target null and throws.
    EditCardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the fragment's view fields are null, so fragment code that runs after
    // unbind sees null.
    target.mRecycler = null;
    target.mPreviewImage = null;
    target.mPreviewContainer = null;
    target.mEditBtn = null;
    target.mSaveBtn = null;
    target.mPhotoProgress = null;

    viewEdit.setOnClickListener(null);
    viewEdit = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
