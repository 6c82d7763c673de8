/*
 * Hosts the QR share screen around a single QrShareFragment, which is created when the activity
 * object is constructed and returned as its fragment. When that fragment is shown, a
 * QrSharePresenter is built around it with the card source from ServiceProvider and asked to load
 * the card named by the launch intent. The companion writes the card id and image URL into an
 * intent under "card_id" and "img_url" and reads them back with the same keys, so start and the
 * getters must change together.
 */
package com.gardevia.zipcardscan.presentation.qrshare

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.gardevia.base.SingleFragmentActivity
import com.gardevia.common.logException
import com.gardevia.common.slideInRight
import com.gardevia.zipcardscan.core.ServiceProvider

class QrShareActivity : SingleFragmentActivity<QrShareFragment>() {
  private lateinit var fragment:QrShareFragment
  private var presenter : QrShareContract.QrSharePresenterContract?  = null

  init {
    fragment = QrShareFragment()
  }

  override fun createFragment() = getQrShareFragment()

  override fun showFragment(fragment: QrShareFragment) {
    val cardsSource = ServiceProvider.provideCardSource(applicationContext)
    presenter = QrSharePresenter(fragment, cardsSource)
    presenter?.loadCard(getImageUrl(intent), getCardId(intent))
  }

  fun getQrShareFragment() = fragment

  companion object QrShareLauncher {

    fun start(activity: Activity, cardId: Int, imageUrl: String) {
      activity.startActivity(createIntent(activity, cardId, imageUrl))
      activity.slideInRight()
    }

    fun createIntent(context: Context, cardId: Int, imageUrl: String) : Intent {
      return Intent(context, QrShareActivity::class.java).apply {
        putExtra("card_id", cardId)
        putExtra("img_url", imageUrl)
      }
    }

    fun getCardId(intent: Intent) : Int {
      // Yields -1 when the intent carries no card id.
      return intent.getIntExtra("card_id", -1)
    }

    fun  getImageUrl(intent: Intent) : String {
      // Any exception while reading the extra is logged, and the URL becomes an empty string.
      return try { intent.getStringExtra("img_url") } catch (err: Exception) { logException(err); "" }
    }
  }
}
