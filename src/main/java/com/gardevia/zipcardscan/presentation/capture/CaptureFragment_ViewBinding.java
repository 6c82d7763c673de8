/*
 * Wires a CaptureFragment to its layout: the constructor looks views up in source, stores them in
 * the fragment's fields and hooks six clickable views to the fragment's single onClick, and unbind
 * undoes both. The binder keeps the fragment and each clickable view itself, so unbind can clear
 * fields and detach listeners without new lookups. It is built once per layout, and unbind may run
 * only once because it nulls target and a second call throws IllegalStateException.
 */
package com.gardevia.zipcardscan.presentation.capture;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardevia.documentdetection.scan.CameraSurfaceView;
import com.gardevia.zipcardscan.R;

public final class CaptureFragment_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and nulled by unbind; a null value is how unbind detects that it has
     * already run.
     */
    private CaptureFragment target;

    /**
     * Views that got click listeners, kept so unbind can remove each listener; of these only
     * flashView is also handed to the fragment.
     */
    private View flashView;
    private View openMenuView;
    private View captureButtonView;
    private View galleryView;
    private View qrView;
    private View retryView;

    public CaptureFragment_ViewBinding(CaptureFragment target, View source) {
        this.target = target;

        // Optional lookup: mCameraView stays null when the layout has no such view, while the
        // required lookups below fail instead.
        target.mCameraView = Utils.findOptionalViewAsType(source, R.id.fragment_capture_camera, "field 'mCameraView'", CameraSurfaceView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.fragment_capture_flash, "method 'onClick'");
        // Same view as flashView, cast to FloatingActionButton; a view of another type fails with
        // a message naming mFlashButton.
        target.mFlashButton = Utils.castView(view, R.id.fragment_capture_flash, "field 'mFlashButton'", FloatingActionButton.class);
        flashView = view;
        // Every listener here forwards to the same target.onClick, so the fragment must tell the
        // buttons apart by the view it receives; the debouncing base drops repeat clicks that
        // arrive too quickly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // Unchecked lookups: these three fields are null when the id is missing from source.
        target.mCaptureButton = source.findViewById(R.id.fragment_capture_btn_container);
        target.mDeniedView = source.findViewById(R.id.fragment_capture_permission_denied);
        target.mTopContainer = source.findViewById(R.id.fragment_capture_top_container);
        target.mCamaraPreview = Utils.findRequiredViewAsType(source, R.id.fragment_capture_preview, "field 'mCamaraPreview'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.fragment_capture_open_menu, "method 'onClick'");
        openMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_btn, "method 'onClick'");
        captureButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_capture_gallery, "method 'onClick'");
        galleryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_capture_qr, "method 'onClick'");
        qrView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.camera_permission_denied_retry, "method 'onClick'");
        retryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // Read into a local first so the fragment's fields can still be cleared after this.target
        // is nulled.
        CaptureFragment target = this.target;
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        target.mCameraView = null;
        target.mFlashButton = null;
        target.mCaptureButton = null;
        target.mDeniedView = null;
        target.mTopContainer = null;
        target.mCamaraPreview = null;

        // Each anonymous listener holds the fragment, so detaching them keeps the views from
        // pinning it after unbind.
        flashView.setOnClickListener(null);
        flashView = null;
        openMenuView.setOnClickListener(null);
        openMenuView = null;
        captureButtonView.setOnClickListener(null);
        captureButtonView = null;
        galleryView.setOnClickListener(null);
        galleryView = null;
        qrView.setOnClickListener(null);
        qrView = null;
        retryView.setOnClickListener(null);
        retryView = null;
    }
}
