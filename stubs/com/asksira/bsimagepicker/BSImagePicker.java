// Stand-in for BSImagePicker (com.asksira.bsimagepicker.BSImagePicker; not served by any
// registry): a dialog listing the pictures in the device's Pictures folder, newest first;
// choosing one hands its file Uri and the dialog's tag to the host's single-image callback.
package com.asksira.bsimagepicker;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A plain DialogFragment here, whereas the library's picker is a bottom-sheet dialog fragment.
 */
public class BSImagePicker extends DialogFragment {

    private static final String ARG_AUTHORITY = "providerAuthority";
    private static final int COLUMNS = 3;

    /** Host callback for a multi-image pick. */
    public interface OnMultiImageSelectedListener {
        void onMultiImageSelected(List<Uri> uriList, String tag);
    }

    /** Host callback for a single-image pick. */
    public interface OnSingleImageSelectedListener {
        void onSingleImageSelected(Uri uri, String tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        final List<File> pictures = new ArrayList<>();
        // Only files under the public Pictures folder are listed, whereas the library gathers the
        // device's images through MediaStore.
        collectPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), pictures);
        Collections.sort(pictures, (x, y) -> Long.compare(y.lastModified(), x.lastModified()));

        GridView grid = new GridView(getContext());
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new ArrayAdapter<File>(getContext(), 0, pictures) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(BSImagePicker.this).load(getItem(position)).into(cell);
                return cell;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Uri uri = Uri.fromFile(pictures.get(position));
            Object host = getParentFragment() != null ? getParentFragment() : getActivity();
            if (host instanceof OnSingleImageSelectedListener) {
                ((OnSingleImageSelectedListener) host).onSingleImageSelected(uri, getTag());
            }
            dismiss();
        });
        return grid;
    }

    private static void collectPictures(File dir, List<File> into) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectPictures(file, into);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp)")) {
                into.add(file);
            }
        }
    }

    public static class Builder {

        private final String providerAuthority;

        public Builder(String providerAuthority) {
            this.providerAuthority = providerAuthority;
        }

        // The multi-selection options below (multi-select mode, its count, the colours of its bar
        // and the over-selection message) have no effect here: this picker always picks one image.

        public Builder isMultiSelect() {
            return this;
        }

        public Builder setMinimumMultiSelectCount(int count) {
            return this;
        }

        public Builder setMultiSelectBarBgColor(int barColor) {
            return this;
        }

        public Builder setMultiSelectDoneTextColor(int doneTextColor) {
            return this;
        }

        public Builder setMultiSelectTextColor(int textColor) {
            return this;
        }

        public Builder setOverSelectTextColor(int overSelectTextColor) {
            return this;
        }

        public Builder disableOverSelectionMessage() {
            return this;
        }

        /** Builds the picker dialog. */
        public BSImagePicker build() {
            Bundle args = new Bundle();
            // The authority is stored but never read in this stub; the library uses it for the
            // FileProvider Uri of a photo taken from its camera tile.
            args.putString(ARG_AUTHORITY, providerAuthority);
            BSImagePicker picker = new BSImagePicker();
            picker.setArguments(args);
            return picker;
        }
    }
}
