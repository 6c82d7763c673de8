/*
 * Binds a QrShareFragment to its layout. The constructor looks up one required ImageView and four
 * required clickable views in `source` and assigns the image to the fragment's `mQrImage`. Each
 * clickable view sends its clicks through a DebouncingOnClickListener to the fragment's single
 * `onClick`. `unbind` may run once after construction: it nulls the image field and detaches every
 * listener, and a second call throws IllegalStateException.
 */
package com.gardevia.zipcardscan.presentation.qrshare;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardevia.zipcardscan.R;

public final class QrShareFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses this null check to reject a second call.
   */
  private QrShareFragment target;

  /**
   * Kept only so unbind can detach this view's listener; the other three view fields serve the
   * same purpose.
   */
  private View shareBackButton;

  private View otherOptionsButton;

  private View addToContactsButton;

  private View saveToGalleryButton;

  public QrShareFragment_ViewBinding(final QrShareFragment target, View source) {
    this.target = target;

    // Throws if the id is absent from `source` or the view is not an ImageView, so the layout must
    // contain it.
    target.mQrImage = Utils.findRequiredViewAsType(source, R.id.fragment_share_qr_image, "field 'mQrImage'", ImageView.class
        );
    View view;
    view = Utils.findRequiredView(source, R.id.share_back, "method 'onClick'");
    shareBackButton = view;
    // The debouncing listener drops clicks that follow in quick succession, so a double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All four views share this handler, so the fragment must tell them apart by the passed
        // view's id.
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_share_other_options, "method 'onClick'");
    otherOptionsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_share_add_to_contacts, "method 'onClick'");
    addToContactsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_share_save_to_gallery, "method 'onClick'");
    saveToGalleryButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared before the fragment's field is nulled.
    QrShareFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQrImage = null;

    // Removing the listener drops the anonymous class that captures the fragment, so the view no
    // longer keeps it reachable.
    shareBackButton.setOnClickListener(null);
    shareBackButton = null;
    otherOptionsButton.setOnClickListener(null);
    otherOptionsButton = null;
    addToContactsButton.setOnClickListener(null);
    addToContactsButton = null;
    saveToGalleryButton.setOnClickListener(null);
    saveToGalleryButton = null;
  }
}
