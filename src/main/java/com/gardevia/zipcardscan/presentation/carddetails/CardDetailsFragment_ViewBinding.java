/*
 * Wires a CardDetailsFragment to its layout: the constructor finds a RecyclerView and a preview
 * ImageView, then hooks ten clickable views to the fragment's single onClick, also storing four of
 * them (done, back, save to gallery, progress) in fragment fields. Every lookup is required, so a
 * missing or mistyped view fails construction rather than leaving a null field. unbind clears the
 * six fragment fields, then detaches and forgets all ten listeners; it may run only once, as a
 * second call throws IllegalStateException.
 */
package com.gardevia.zipcardscan.presentation.carddetails;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gardevia.zipcardscan.R;

public final class CardDetailsFragment_ViewBinding implements Unbinder {

    /**
     * Nulled by unbind, which uses the null to reject a second call.
     */
    private CardDetailsFragment target;

    /**
     * One field per view given a listener, so unbind can detach them; doneView through
     * progressView are the same objects as the fragment's four clickable fields.
     */
    private View doneView;
    private View backView;
    private View saveToGalleryView;
    private View progressView;
    private View callView;
    private View editView;
    private View emailView;
    private View shareView;
    private View deleteView;
    private View addContactView;

    public CardDetailsFragment_ViewBinding(CardDetailsFragment target, View source) {
        this.target = target;

        // Required and type-checked: a missing view or one of another class fails with a message
        // naming the field.
        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.fragment_card_details_recycler, "field 'mRecycler'", RecyclerView.class);
        target.mPreviewImage = Utils.findRequiredViewAsType(source, R.id.fragment_card_details_preview_image, "field 'mPreviewImage'", ImageView.class);
        View view;
        // One lookup serves both roles, so mDoneBtn and doneView hold the same view and the
        // description names both.
        view = Utils.findRequiredView(source, R.id.fragment_card_details_done, "field 'mDoneBtn' and method 'onClick'");
        target.mDoneBtn = view;
        doneView = view;
        // Like every listener here it forwards to target.onClick, leaving the fragment to branch
        // on the view it receives; debouncing drops rapid repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_card_details_back, "field 'mBackBtn' and method 'onClick'");
        target.mBackBtn = view;
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_card_details_save_to_gallery, "field 'mSaveToGallery' and method 'onClick'");
        target.mSaveToGallery = view;
        saveToGalleryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The progress view also gets a listener, so taps on it reach onClick like any button.
        view = Utils.findRequiredView(source, R.id.fragment_card_details_progress, "field 'mProgressView' and method 'onClick'");
        target.mProgressView = view;
        progressView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // From here on views are kept only by the binder and never assigned to fragment fields, so
        // the fragment reaches them only through the clicked view passed to onClick.
        view = Utils.findRequiredView(source, R.id.fragment_card_details_call, "method 'onClick'");
        callView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_card_details_edit, "method 'onClick'");
        editView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_card_details_email, "method 'onClick'");
        emailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_card_details_share, "method 'onClick'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_card_details_delete, "method 'onClick'");
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_card_details_add_contact, "method 'onClick'");
        addContactView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local before the field is nulled, so the fragment's fields can still be
        // cleared below.
        CardDetailsFragment target = this.target;
        if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
        this.target = null;

        // Only the six fragment fields set in the constructor are cleared; the other four views
        // never reached the fragment.
        target.mRecycler = null;
        target.mPreviewImage = null;
        target.mDoneBtn = null;
        target.mBackBtn = null;
        target.mSaveToGallery = null;
        target.mProgressView = null;

        // Removing each listener drops the anonymous class's hold on the fragment, after which the
        // binder's own reference is cleared too.
        doneView.setOnClickListener(null);
        doneView = null;
        backView.setOnClickListener(null);
        backView = null;
        saveToGalleryView.setOnClickListener(null);
        saveToGalleryView = null;
        progressView.setOnClickListener(null);
        progressView = null;
        callView.setOnClickListener(null);
        callView = null;
        editView.setOnClickListener(null);
        editView = null;
        emailView.setOnClickListener(null);
        emailView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        addContactView.setOnClickListener(null);
        addContactView = null;
    }
}
