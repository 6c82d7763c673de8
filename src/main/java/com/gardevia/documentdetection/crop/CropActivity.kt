package com.gardevia.documentdetection.crop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import com.gardevia.documentdetection.R
import com.gardevia.documentdetection.crop.widget.CropPolygon
import com.gardevia.documentdetection.imaging.toJson
import com.gardevia.documentdetection.result.DetectedRectangle
import com.google.gson.Gson

/**
 * screen to crop the detected image area
 */
class CropActivity : AppCompatActivity(), View.OnClickListener {

    private var acceptButton: View? = null

    private var rejectButton: View? = null

    private var cropPolygon: CropPolygon? = null

    companion object CropIntents {

        /**
         * Returns null for a missing intent, a missing extra, or JSON that fails to parse.
         */
        fun parseCroppedResult(data: Intent?): DetectedRectangle? {
            if (data != null) {
                return try {
                    // A missing extra makes this non-null assignment throw, which the catch turns
                    // into null.
                    val croppedString: String = data.getStringExtra("cropped_result")
                    Gson().fromJson(croppedString, DetectedRectangle::class.java)
                } catch (e: Exception) {
                    Log.d("ololo", e.message)
                    null
                }
            }
            return null
        }

        /**
         * Fills CropCache with the image path (relative to the app's files directory) and the
         * rectangle to edit, and returns the intent that opens this screen on them.
         */
        fun createIntent(context: Context, path: String, rectangle: DetectedRectangle): Intent {
            CropCache.put(path, rectangle)
            return Intent(context, CropActivity::class.java)
        }

        /**
         * Ignores the intent; the input comes from CropCache, which createIntent fills before
         * this activity starts.
         */
        private fun createCropInput(intent: Intent) =
                CropCache.getCachedPath() to CropCache.getCachedRectangle()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)
        initViews()
        loadCropArguments()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the cached image data once the screen is gone so it does not outlive the crop; a
        // screen recreated after a configuration change reads it again.
        if (isFinishing) CropCache.clear()
        System.gc()
    }

    private fun initViews() {
        cropPolygon = findViewById(R.id.crop_layout)
        acceptButton = findViewById(R.id.crop_accept_btn)
        acceptButton?.setOnClickListener(this)
        rejectButton = findViewById(R.id.crop_reject_btn)
        rejectButton?.setOnClickListener(this)
    }

    private fun loadCropArguments() {
        val (path, rectangle) = CropIntents.createCropInput(intent)
        // Throws if no rectangle was cached.
        cropPolygon?.loadImage(path, rectangle!!)
    }

    override fun onClick(v: View?) {
        when (v) {
            acceptButton -> returnCroppedResult()
            rejectButton -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    private fun returnCroppedResult() {
        if (cropPolygon != null) {
            val result = Intent()
            val croppedRect = cropPolygon!!.getCropResult()
            // A null crop result puts a null extra, which parseCroppedResult reports as null.
            result.putExtra("cropped_result", croppedRect?.toJson())
            setResult(Activity.RESULT_OK, result)
        }
        // Finishes even when no result was set, leaving the default cancelled result.
        finish()
    }

}
