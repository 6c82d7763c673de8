/*
 * Gets messages from the inbox repository as a direct return value and passes them to the attached
 * view; start and clicks are accepted and do nothing.
 */
package com.gardevia.appcenter.view.messages

import com.gardevia.appcenter.api.model.Message
import com.gardevia.appcenter.provider.inbox.InboxRepository

class MessagesPresenterImpl(
    private var view: MessagesContract.MessagesView?,
    private var mInboxRepository: InboxRepository
) : MessagesContract.MessagesPresenter {

    private var messages: List<Message>? = null

    override fun loadMessages(appId: String, deviceId: String) {
        messages = mInboxRepository.getMessages(deviceId, appId)
        view?.showMessages(messages!!)
    }

    override fun start() {

    }

    override fun onMessageClicked(position: Int) {

    }

    /**
     * After this, loadMessages still queries the repository, but the result reaches no view.
     */
    override fun stop() {
        view = null
    }
}
