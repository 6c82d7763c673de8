package com.gardevia.documentdetection.scan.camera

import java.util.Locale

data class CameraConfig(var autoCaptureEnabled: Boolean, var flash: FlashMode){

    override fun toString(): String {
        return "ScanCameraConfig(autoCaptureEnabled=$autoCaptureEnabled, flash=$flash)"
    }

    enum class FlashMode{
        OFF, AUTO, ON;
        companion object{
            /**
             * Any name that matches no constant, after upper-casing in the default locale, falls
             * back to AUTO instead of throwing.
             */
            fun parse(name: String):FlashMode{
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
