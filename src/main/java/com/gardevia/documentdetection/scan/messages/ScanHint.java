/*
 * Fixed set of six scan hint constants, with NO_MESSAGE as an explicit no-hint value.
 */
package com.gardevia.documentdetection.scan.messages;

public enum ScanHint {

    MOVE_AWAY,
    MOVE_CLOSER,
    FIND_RECT,
    ADJUST_ANGLE,
    CAPTURING_IMAGE,
    NO_MESSAGE

}
