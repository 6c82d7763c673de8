/*
 * Hosts the crop screen and carries its input. launch starts this activity for a result, passing
 * the image path, the rectangle as JSON and a transition name as extras. When the base activity
 * shows the single fragment, a presenter is created for it and fed the parsed extras at once,
 * while the fragment reads the same extras to load the image. The fragment's result uses the same
 * rectangle key, so the caller can read it back with parseRectangle.
 */
package com.gardevia.zipcardscan.presentation.cropphoto

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.google.gson.Gson
import com.gardevia.base.SingleFragmentActivity
import com.gardevia.common.logException
import com.gardevia.documentdetection.imaging.toJson
import com.gardevia.documentdetection.result.DetectedRectangle

class CropPhotoActivity : SingleFragmentActivity<CropPhotoFragment>() {

    /**
     * One fragment instance per activity, so createFragment and showFragment work on the same
     * object.
     */
    private val fragment = CropPhotoFragment()

    /**
     * Set only in initPresenter, so it stays null until showFragment has run.
     */
    private var presenter: CropPhotoContract.CropPhotoPresenter? = null

    override fun createFragment(): CropPhotoFragment {
        return getFragment()
    }

    override fun showFragment(fragment: CropPhotoFragment) {
        initPresenter(fragment)
    }

    fun getFragment(): CropPhotoFragment {
        return fragment
    }

    /**
     * Needs the launch intent, because confirmCrop takes the path and the rectangle straight from
     * its extras.
     */
    fun initPresenter(fragment: CropPhotoFragment) {
        presenter = CropPhotoPresenterImpl(fragment)

        //pass in data
        val args = CropPhotoLauncher.parseExtras(intent)
        presenter?.confirmCrop(args.first, args.second)
    }

    companion object CropPhotoLauncher {
        private val IMAGE_KEY = "image"
        private val EXTRA_RECTANGLE = "rect_field"
        private val TRANSITION_KEY = "transition_name"


        fun getTransitionKey() = TRANSITION_KEY

        fun getRectangleKey() = EXTRA_RECTANGLE

        /**
         * transitionName defaults to the image path. The result arrives in the caller's
         * onActivityResult under requestCode.
         */
        fun launch(activity: Activity, view: View, requestCode: Int, path: String,
                   rectangle: DetectedRectangle, transitionName: String = path) {
            activity.startActivityForResult(createIntent(activity, path, rectangle, transitionName), requestCode)
        }

        private fun createIntent(context: Context, path: String, rectangle: DetectedRectangle, transitionName: String): Intent {
            val intent = Intent(context, CropPhotoActivity::class.java)
            intent.putExtra(IMAGE_KEY, path)
            // The rectangle travels as JSON and is read back with Gson, so toJson output must
            // stay Gson-readable.
            intent.putExtra(getRectangleKey(), rectangle.toJson())
            intent.putExtra(getTransitionKey(), transitionName)

            return intent
        }

        /**
         * The rectangle extra must be present. If it is missing, getStringExtra returns null, and
         * the assignment to a non-null String fails before Gson runs.
         */
        fun parseExtras(intent: Intent): Pair<String, DetectedRectangle?> {
            val path = intent.getStringExtra(IMAGE_KEY)
            val rectangleStr: String = intent.getStringExtra(getRectangleKey())

            val gson = Gson()
            val rect = gson.fromJson(rectangleStr, DetectedRectangle::class.java)

            return Pair(path, rect)
        }

        /**
         * Unlike parseExtras, any failure here is logged and returned as null, including a missing
         * extra. A null intent, such as a cancelled result with no data, also gives null.
         */
        fun parseRectangle(intent: Intent?): DetectedRectangle? {
            try {
                if (intent == null) {
                    return null
                }
                val rectangleStr: String = intent.getStringExtra(getRectangleKey())
                val gson = Gson()
                return gson.fromJson(rectangleStr, DetectedRectangle::class.java)
            } catch (e: Exception) {
                logException(e)
                return null
            }
        }

    }
}
