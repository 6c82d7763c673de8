/*
 * Shows the saved cards as a vertical list or an empty state and turns user taps into presenter
 * calls, while the presenter pushes cards and display decisions back through the view methods. Row
 * taps arrive from the view holders through the action listener, are mapped to the card at that
 * row and reach the presenter as that card's id. The presenter reference may be null, and then
 * every tap is dropped. The call dialog is held in a field only while it is open, so that pausing
 * can close it.
 */
package com.gardevia.zipcardscan.presentation.cardlist

import android.app.Dialog
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import butterknife.BindView
import butterknife.OnClick
import com.gardevia.base.mvp.BaseMvpFragment
import com.gardevia.common.MailSender
import com.gardevia.common.PhoneCallHelper
import com.gardevia.common.ScreenUtils
import com.gardevia.common.collection.hide
import com.gardevia.common.collection.show
import com.gardevia.common.showShortToast
import com.gardevia.zipcardscan.R
import com.gardevia.zipcardscan.core.model.Card
import com.gardevia.zipcardscan.presentation.carddetails.CardDetailsActivity
import com.gardevia.zipcardscan.presentation.cardlist.recycler.CardListAdapter
import com.gardevia.zipcardscan.presentation.cardlist.recycler.CardListViewHolder

class CardListFragment : BaseMvpFragment<CardListContract.Presenter>(), CardListContract.View,
        CardListViewHolder.CardActionListener {

    @BindView(R.id.fragment_card_list_recycler) lateinit var mRecycler: RecyclerView
    @BindView(R.id.fragment_card_list_add_new) lateinit var mAddNewPlusBtn: View
    @BindView(R.id.fragment_card_list_empty) lateinit var mEmpty: View

    override var presenter: CardListContract.Presenter? = null
    private var adapter: CardListAdapter? = null
    private var dialog: Dialog? = null

    override val layoutId: Int = R.layout.fragment_card_list

    @OnClick(R.id.fragment_card_list_menu, R.id.fragment_card_list_add_new,
            R.id.fragment_card_list_add_new_scan)
    /**
     * Both add buttons lead to the same presenter action.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.fragment_card_list_menu -> presenter?.onMenuClick()
            R.id.fragment_card_list_add_new_scan,
            R.id.fragment_card_list_add_new -> presenter?.onAddNewCardClick()
        }
    }

    override fun initViews(rootView: View) {
        // On Lollipop and later the root is padded down by the status bar height; nothing is
        // padded while no context is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            context?.let { rootView.setPadding(0, ScreenUtils.getStatusBarHeight(it), 0, 0) }
        }
        // The adapter starts with an empty list, and rows appear only once the presenter calls
        // showCards.
        adapter = CardListAdapter(ArrayList<Card>(), this)
        mRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mRecycler.adapter = adapter
    }

    override fun onPause() {
        super.onPause()
        // Closes any open call dialog when the screen pauses; the field is null unless a dialog is
        // currently showing.
        dialog?.dismiss()
    }

    // The presenter works with card ids, not adapter positions
    override fun onCardClicked(position: Int) {
        // A tap on a row that the adapter cannot resolve to a card is ignored.
        adapter?.getCard(position)?.let { card -> presenter?.onCardClick(card.id.toInt()) }
    }

    override fun onCallClicked(position: Int) {
        adapter?.getCard(position)?.let { card -> presenter?.onCallClick(card.id.toInt()) }
    }

    override fun onEmailClicked(position: Int) {
        adapter?.getCard(position)?.let { card -> presenter?.onEmailClick(card.id.toInt()) }
    }

    override fun showCards(cards: List<Card>) {
        adapter?.setCards(cards)
    }

    override fun showEmptyState() {
        mEmpty.show()
        mRecycler.hide()
        mAddNewPlusBtn.hide()
    }

    override fun showList() {
        mEmpty.hide()
        mRecycler.show()
        mAddNewPlusBtn.show()
    }

    override fun showNoPhoneError() {
        context.showShortToast(getString(R.string.empty_phone))
    }

    override fun showNoEmailError() {
        context.showShortToast(getString(R.string.empty_email))
    }

    override fun showCardDetails(position: Int) {
        activity?.let { CardDetailsActivity.Launcher.start(it, position) }
    }

    override fun showCallDialog(phone: String) {
        // The helper hands back the dialog it shows, and it is stored for onPause. The dismiss
        // listener clears the field again, so it never keeps a closed dialog.
        activity?.let { PhoneCallHelper.callPhone(it, phone) { dialog = it.apply {
            setOnDismissListener { dialog = null }
        } } }
    }

    override fun composeEmail(email: String) {
        activity?.let { MailSender.sendEmail(it, arrayOf(email)) }
    }

    override fun scrollToTop() {
        // The scroll is skipped while the fragment is detached from its activity.
        if(activity != null) {
            mRecycler.scrollToPosition(0)
        }
    }
}
