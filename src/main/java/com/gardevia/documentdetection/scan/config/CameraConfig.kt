/*
 * Holds a mutable auto-capture flag and flash mode, and parses flash-mode names after uppercasing
 * them.
 */
package com.gardevia.documentdetection.scan.config

import java.util.Locale

data class CameraConfig(var autoCapture: Boolean, var flashMode: FlashMode){

    override fun toString(): String {
        return "ScanCameraConfig(autoCapture=$autoCapture, flashMode=$flashMode)"
    }

    enum class FlashMode{
        OFF, AUTO, ON;
        companion object{
            fun fromString(name: String):FlashMode{
                return try {
                    val u = name.uppercase(Locale.getDefault())
                    valueOf(u)
                }catch (e: Exception){
                    AUTO
                }
            }
        }
    }

}
