/*
 * Lets the user adjust a detected rectangle over the card photo and returns it. initViews links
 * the zoom view to the crop polygon and its image, then loads the image and rectangle from the
 * activity's launch extras. Accept logs an analytics event and finishes with RESULT_OK and the
 * rectangle as JSON. Reject logs an event and finishes with RESULT_CANCELED and no data.
 */
package com.gardevia.zipcardscan.presentation.cropphoto

import android.app.Activity
import android.content.Intent
import android.view.View
import butterknife.BindView
import butterknife.OnClick
import com.gardevia.base.mvp.BaseMvpFragment
import com.gardevia.documentdetection.crop.widget.CropPolygon
import com.gardevia.documentdetection.imaging.toJson
import com.gardevia.documentdetection.result.DetectedRectangle
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.presentation.widgets.zoom.ZoomView
import com.gardevia.zipcardscan.analytics.AnalyticsEvents.CropImageEvent

/***
 * UI for Crop Card feature where user can approve the detected rectangle
 */
class CropPhotoFragment : BaseMvpFragment<CropPhotoContract.CropPhotoPresenter>(), CropPhotoContract.CropPhotoView {
    /**
     * JvmField exposes a plain field so that ButterKnife can assign the nullable binding.
     */
    @JvmField
    @BindView(R.id.crop_polygon_container)
    var mCropLayout: CropPolygon? = null

    @JvmField
    @BindView(R.id.fragment_crop_zoom_left)
    var mZoomView: ZoomView? = null


    override var presenter: CropPhotoContract.CropPhotoPresenter? = null

    private val layoutRes: Int = R.layout.fragment_crop_card

    override val layoutId: Int
        get() {
            return layoutRes
        }


    @OnClick
    fun onClick(view: View) {
        when (view.id) {
            R.id.fragment_crop_accept_btn -> {
                CropImageEvent.log(CropImageEvent.CropImageAction.CONFIRM)
                finishWithResult()
            }

            R.id.fragment_crop_reject_btn -> {
                CropImageEvent.log(CropImageEvent.CropImageAction.CANCEL)
                activity?.apply {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }

        }
    }

    /**
     * The !! calls throw if the layout lacks the polygon or the polygon has no image view.
     */
    override fun initViews(rootView: View) {
        mZoomView?.bindCropPolygon(mCropLayout!!)
        mZoomView?.setTargetView(mCropLayout?.mImageView!!)
        loadCropData()
    }

    /**
     * Left empty, so the presenter's success path has no visible effect here, while its error path
     * goes through showError.
     */
    override fun onCropResult(path: String, rectangle: DetectedRectangle) {
    }

    private fun loadCropData() {
        activity?.intent?.apply {
            val extras = CropPhotoActivity.CropPhotoLauncher.parseExtras(this)
            // The !! requires the launch intent to carry a rectangle that Gson could parse.
            mCropLayout?.loadImage(extras.first, extras.second!!)
        }
    }


    /**
     * If the polygon yields no result, a null extra is stored, and parseRectangle on the caller's
     * side then returns null.
     */
    private fun finishWithResult() {
        val resultRectangle = mCropLayout?.getCropResult()
        activity?.apply {
            val data = Intent()
            data.putExtra(CropPhotoActivity.CropPhotoLauncher.getRectangleKey(), if (resultRectangle != null) resultRectangle.toJson() else null)

            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}
