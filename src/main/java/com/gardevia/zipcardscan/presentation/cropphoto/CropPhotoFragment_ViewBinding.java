/*
 * Binds the crop screen's polygon and zoom view optionally, so either field stays null when the
 * layout lacks that id. The accept and reject views are required, and both forward clicks to the
 * fragment's onClick. unbind clears both fields and both listeners, and works only once.
 */
package com.gardevia.zipcardscan.presentation.cropphoto;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardevia.documentdetection.crop.widget.CropPolygon;
import com.gardevia.zipcardscan.R;
import com.gardevia.zipcardscan.presentation.widgets.zoom.ZoomView;

public final class CropPhotoFragment_ViewBinding implements Unbinder {

  /**
   * Set to null by unbind so a second call throws.
   */
  private CropPhotoFragment target;

  private View viewAccept;
  private View viewReject;

  public CropPhotoFragment_ViewBinding(final CropPhotoFragment target, View source) {
    this.target = target;

    View view;
    // findOptionalViewAsType returns null for a missing id but still throws if the view found has
    // another type. The fragment must therefore null-check mCropLayout and mZoomView.
    target.mCropLayout = Utils.findOptionalViewAsType(source, R.id.crop_polygon_container, "field 'mCropLayout'", CropPolygon.class);
    target.mZoomView = Utils.findOptionalViewAsType(source, R.id.fragment_crop_zoom_left, "field 'mZoomView'", ZoomView.class);
    // Unlike the two fields above, a missing accept or reject id stops construction with
    // IllegalStateException.
    view = Utils.findRequiredView(source, R.id.fragment_crop_accept_btn, "method 'onClick'");
    viewAccept = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_crop_reject_btn, "method 'onClick'");
    viewReject = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CropPhotoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Assigning null here is harmless even when the optional lookup found nothing.
    target.mCropLayout = null;
    target.mZoomView = null;

    viewAccept.setOnClickListener(null);
    viewAccept = null;
    viewReject.setOnClickListener(null);
    viewReject = null;
  }
}
