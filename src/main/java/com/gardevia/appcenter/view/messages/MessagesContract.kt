/*
 * Defines how a screen that lists Message objects and the presenter that loads them and handles
 * clicks work together.
 */
package com.gardevia.appcenter.view.messages

import com.gardevia.appcenter.api.model.Message

interface MessagesContract {

    interface MessagesView {
        fun showMessages(messages: List<Message>)
    }

    interface MessagesPresenter {

        fun start()

        fun loadMessages(appId: String, deviceId: String)

        fun onMessageClicked(position: Int)

        fun stop()
    }
}
