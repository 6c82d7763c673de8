/*
 * Merges BSImagePicker's single-image and multi-image selection listeners, so one host type can
 * receive either kind of result.
 */
package com.gardevia.zipcardscan.presentation.gallery

import com.asksira.bsimagepicker.BSImagePicker.OnMultiImageSelectedListener
import com.asksira.bsimagepicker.BSImagePicker.OnSingleImageSelectedListener

interface DialogHost: OnMultiImageSelectedListener, OnSingleImageSelectedListener
