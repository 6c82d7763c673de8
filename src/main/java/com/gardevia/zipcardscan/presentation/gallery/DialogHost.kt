package com.gardevia.zipcardscan.presentation.gallery

import com.asksira.bsimagepicker.a_2.b_2
import com.asksira.bsimagepicker.a_2.c_2

/**
 * Combines both picker callback interfaces so one host can receive them.
 */
interface DialogHost: b_2, c_2
