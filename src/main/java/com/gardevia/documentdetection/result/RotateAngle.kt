package com.gardevia.documentdetection.result

/**
 * RotateAngle is an enum class defining the possible rotation angles for document images.
 * It provides helper functions for converting between degrees and RotateAngle values.
 */
enum class RotateAngle {
    ROTATE_0,
    ROTATE_90,
    ROTATE_180,
    ROTATE_270;

    companion object RotationCompanion {

        /**
         * Converts a string representation to the corresponding RotateAngle enum value.
         *
         * @param name The name of the enum (e.g., "ROTATE_0", "ROTATE_90").
         * @return The corresponding RotateAngle, or ROTATE_0 if parsing fails.
         */
        fun parse(name: String): RotateAngle = try {
            // The name is uppercased, so "rotate_90" also matches. An unknown name silently
            // becomes ROTATE_0.
            valueOf(name.uppercase())
        } catch (e: Exception) {
            ROTATE_0
        }

        /**
         * Only these exact values map. Inputs such as 360, -90 or 45 all fall back to ROTATE_0.
         */
        fun fromDegrees(degrees: Int): RotateAngle = when (degrees) {
            0 -> ROTATE_0
            90 -> ROTATE_90
            180 -> ROTATE_180
            270 -> ROTATE_270
            else -> ROTATE_0
        }
    }
}
