package com.gardevia.documentdetection.scan.messages

import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaActionSound
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View

object CaptureFeedback {

    // One player for every capture, so the click does not load new audio resources each time.
    private val shutterSound by lazy { MediaActionSound() }
    /**
     * Signals to the user that a frame has just been taken: plays the shutter sound or vibrates,
     * then briefly squishes [view] and flashes [border] if one is provided.
     *
     * If resources are not available, the call is ignored and no error is thrown
     *
     * @param view View to squish
     * @param border View flashed white for a moment to simulate a camera shutter
     */
    fun feedback(view: View, border: View?) {

        try {
            val context = view.context
            // The 45 ms delay is passed on to vibrate and only applies when vibration is chosen
            // instead of the shutter sound.
            signalCapture(context, 45)

            // make an indicator that a frame has been taken
            view.post(FlashRunnable(view, border))
        } catch (ignored: Exception) {
            // any failure is ignored
        }

    }

    /**
     * Plays the shutter sound, or vibrates when the ringer is silent or on vibrate
     * or the notification volume is zero.
     *
     * @param context Context to get AudioManager
     * @param pauseUntilAudioCueCompletes Delay before vibrating, in milliseconds
     */
    fun signalCapture(context: Context, pauseUntilAudioCueCompletes: Long) {

        try {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            // Any other ringer mode gives neither sound nor vibration.
            when (audioManager.ringerMode) {
                AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT -> vibrate(context, pauseUntilAudioCueCompletes)
                AudioManager.RINGER_MODE_NORMAL -> {
                    val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
                    // A notification volume of zero means the shutter click would be inaudible, so
                    // vibration stands in for it.
                    if (streamVolume == 0) {
                        vibrate(context, pauseUntilAudioCueCompletes)
                    } else {
                        shutterSound.play(MediaActionSound.SHUTTER_CLICK)
                    }
                }
            }

        } catch (ignored: Exception) {
            // context and services might not be available, skip capture signal
        }

    }

    private fun vibrate(context: Context, delay: Long) {
        try {
            // Handler() binds to the calling thread's Looper; on a thread without one the
            // constructor throws and no vibration happens.
            Handler().postDelayed(VibrateRunnable(context, 30), delay)
        } catch (ignored: Exception) {
            // could be running on a thread without looper, skip vibration request
        }

    }

    private class FlashRunnable(
        private val view: View,
        private val border: View?
    ) : Runnable {

        override fun run() {
            val squish = 0.97f
            // Shrinks to 97% over 70 ms, then returns to full size over 40 ms, for 110 ms in all.
            view.animate().scaleY(squish).scaleX(squish).setDuration(70).withEndAction(object : Runnable {
                override fun run() {
                    view.animate().scaleX(1f).scaleY(1f).setDuration(40).start()
                }
            }).start()

            border?.let {
                border.setBackgroundColor(Color.WHITE)
                border.visibility = View.VISIBLE
                border.alpha = 0.1f
                // The fade starts after 40 ms and lasts 15 ms, so the white border shows at 10%
                // opacity for about 55 ms.
                border.animate().alpha(0f).setDuration(15).withEndAction(HideRunnable(border)).setStartDelay(40).start()
            }
        }

        /**
         * Hides the border once its fade ends, so it takes no layout space until the next flash.
         */
        private class HideRunnable(private val view: View) : Runnable {

            override fun run() {
                view.visibility = View.GONE
            }
        }
    }

    private class VibrateRunnable(
        private val context: Context,
        private val duration: Long
    ) : Runnable {

        override fun run() {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (vibrator.hasVibrator()) {
                // VibrationEffect exists from API 26; older devices use the deprecated
                // duration-only call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            duration, 5
                        )
                    )
                } else {
                    vibrator.vibrate(duration)
                }
            }
        }
    }
}
