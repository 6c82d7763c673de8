/*
 * Loads the card list every time the screen resumes and decides whether the view shows the list or
 * the empty state. It answers card, call and email taps by looking up the card and, for calls and
 * emails, taking its first phone or email field. Work that touches the use case for loading, calls
 * and emails runs in coroutines launched on the UI context, which defaults to the main dispatcher
 * and can be replaced through the constructor. Menu and add-card taps are logged to analytics and
 * handed to the navigation listener.
 */
package com.gardevia.zipcardscan.presentation.cardlist

import com.gardevia.base.mvp.BasePresenter
import com.gardevia.coroutines.CoroutineDispatchers
import com.gardevia.coroutines.launch
import com.gardevia.coroutines.result.Result
import com.gardevia.zipcardscan.analytics.AnalyticsEvents
import com.gardevia.zipcardscan.analytics.AnalyticsEvents.CardListEvent.CardListAction
import com.gardevia.zipcardscan.core.form.cardlist.CardListUseCase
import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.core.model.FieldType
import com.gardevia.zipcardscan.presentation.main.NavigationListener
import kotlin.coroutines.CoroutineContext

class CardListPresenter(view: CardListContract.View?,
                        private val mCardListUseCases: CardListUseCase,
                        private val mNavigationListener: NavigationListener,
                        private val UI: CoroutineContext = CoroutineDispatchers.mainDispatcher
) : BasePresenter<CardListContract.View>(view), CardListContract.Presenter {

    override fun attachView(view: CardListContract.View) {
        this.view = view
        attachToView()
    }

    override fun onResume() {
        super.onResume()
        // Cards are fetched again on every resume, so changes made on other screens show up when
        // the user returns here.
        fetchCards()
    }

    private fun fetchCards() {
        launch (UI) {
            // A null result does nothing and leaves the view as it was.
            mCardListUseCases.getCardList()?.let {
                if (it is Result.Success) {
                    val cards: List<Card> = it.data as List<Card>
                    // The cards reach the view even when the list is empty, so its list is
                    // replaced before the empty state is shown.
                    view?.showCards(cards)
                    if(cards.isEmpty()) {
                        view?.showEmptyState()
                    } else {
                        view?.showList()
                    }
                }
                if (it is Result.Failure) {
                    // A failure that carries no exception leaves the view unchanged; one that
                    // carries an exception shows the empty state.
                    it.exception?.let {
                        view?.showEmptyState()
                    }
                }
            }
        }
    }

    /**
     * The value received is the card id from the fragment. It is used both for the lookup and for
     * opening details, and nothing happens if no card matches.
     */
    override fun onCardClick(position: Int) {
        mCardListUseCases.getCard(position)?.let {
            AnalyticsEvents.CardListEvent.log(CardListAction.OPEN)
            view?.showCardDetails(position)
        }
    }

    override fun onCallClick(position: Int) {
        launch(UI) {
            mCardListUseCases.getCard(position)?.let { card ->
                AnalyticsEvents.CardListEvent.log(CardListAction.CALL)
                // Analytics is logged as soon as the card is found, even if the card has no phone.
                // Only the first phone field is checked, so a card without one shows neither the
                // error nor the dialog.
                card.fields.firstOrNull { it.type == FieldType.PHONE }
                        ?.let { phone ->
                            if (phone.content.isEmpty()) {
                                view?.showNoPhoneError()
                            } else {
                                view?.showCallDialog(phone.content)
                            }
                        }
            }
        }
    }

    override fun onEmailClick(position: Int) {
        launch(UI) {
            mCardListUseCases.getCard(position)?.let { card ->
                AnalyticsEvents.CardListEvent.log(CardListAction.EMAIL)
                card.fields.firstOrNull { it.type == FieldType.EMAIL }
                        ?.let {
                            // Same rule as for calls: a missing email field does nothing, and an
                            // empty one shows the error.
                            if (it.content.isEmpty()) {
                                view?.showNoEmailError()
                            } else {
                                view?.composeEmail(it.content)
                            }
                        }
            }
        }
    }

    override fun onMenuClick() {
        AnalyticsEvents.CardListEvent.log(CardListAction.MENU)
        mNavigationListener.openMenu()
    }

    override fun onScrollToTopClick() {
        view?.scrollToTop()
    }

    override fun onAddNewCardClick() {
        AnalyticsEvents.CardListEvent.log(CardListAction.NEW_CARD)
        mNavigationListener.openAddNewCard()
    }

}
