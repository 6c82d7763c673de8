/*
 * Binds the photo-editing screen's preview image, filter image and filter title into the fragment.
 * It also wires six clickable views (filter, back, save, gallery, crop and rotate) to the
 * fragment's one onClick, which tells them apart by the view it receives. The filter view is the
 * only clickable one also stored on the fragment, typed as ImageView. Every lookup is required, so
 * a missing id stops construction with IllegalStateException. unbind clears three fields and six
 * listeners and may run only once.
 */
package com.gardevia.zipcardscan.presentation.editphoto;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardevia.zipcardscan.R;

public final class EditPhotoFragment_ViewBinding implements Unbinder {

  private EditPhotoFragment target;

  /**
   * One private reference per clickable view. Five of them are not fields of the fragment, yet
   * unbind must still reach them.
   */
  private View viewFilter;
  private View viewBack;
  private View viewSave;
  private View viewGallery;
  private View viewCrop;
  private View viewRotate;

  public EditPhotoFragment_ViewBinding(final EditPhotoFragment target, View source) {
    this.target = target;

    View view;
    target.mPreviewImage = Utils.findRequiredViewAsType(source, R.id.fragment_edit_card_photo_preview, "field 'mPreviewImage'", ImageView.class);
    // The same view is used twice: castView checks that it is an ImageView for the fragment's
    // field, while the untyped reference gets the listener and is kept for unbind.
    view = Utils.findRequiredView(source, R.id.fragment_edit_card_photo_filter, "field 'mFilterImage' and method 'onClick'");
    target.mFilterImage = Utils.castView(view, R.id.fragment_edit_card_photo_filter, "field 'mFilterImage'", ImageView.class);
    viewFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // mFilterTitle stays an untyped View because no type is requested.
    target.mFilterTitle = Utils.findRequiredView(source, R.id.fragment_edit_card_photo_filter_title, "field 'mFilterTitle'");
    // Like every lookup here, this throws with the quoted description if the id is absent.
    view = Utils.findRequiredView(source, R.id.edit_card_photo_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_edit_card_photo_save, "method 'onClick'");
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_edit_card_photo_gallery, "method 'onClick'");
    viewGallery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_edit_card_photo_crop, "method 'onClick'");
    viewCrop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_edit_card_photo_rotate, "method 'onClick'");
    viewRotate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    EditPhotoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw instead of touching views already
    // cleared.
    this.target = null;

    target.mPreviewImage = null;
    target.mFilterImage = null;
    target.mFilterTitle = null;

    // Each of the six listeners is removed before its reference is dropped. The filter view is
    // detached through viewFilter, which is the same object as mFilterImage nulled above.
    viewFilter.setOnClickListener(null);
    viewFilter = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewGallery.setOnClickListener(null);
    viewGallery = null;
    viewCrop.setOnClickListener(null);
    viewCrop = null;
    viewRotate.setOnClickListener(null);
    viewRotate = null;
  }
}
