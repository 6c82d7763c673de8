package com.gardevia.appcenter.view.messages

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.gardevia.appcenter.AppCenterManager
import com.gardevia.appcenter.provider.RepositoryProvider

class ACMessagesActivity : AppCompatActivity() {

    companion object

    private var presenter: MessagesContract.MessagesPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fragment and presenter are built on every creation; after recreation the earlier
        // fragment is not restored, so the new one is the only one shown.
        savedInstanceState?.clear()
        super.onCreate(savedInstanceState)
        val messagesFragment = MessagesFragment()

        supportFragmentManager
            .beginTransaction()
            .add(android.R.id.content, messagesFragment)
            .commit()

        val repository =
            RepositoryProvider.getInboxRepository(applicationContext)
        presenter = MessagesPresenterImpl(messagesFragment, repository)
        messagesFragment.presenter = presenter
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate so the fragment transaction is committed; the package name is passed
        // as the app id and the Android id as the device id.
        presenter?.loadMessages(applicationContext.packageName, AppCenterManager.getAndroidId(applicationContext))
    }
}
