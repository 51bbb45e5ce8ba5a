/*
 * Shows the user's saved cards and lets them delete one. On creation the fragment registers itself
 * with the presenter, shows a loading indicator and asks the presenter for cards. Results arrive
 * as event-bus events, not return values. An empty result reveals the no-cards image and texts;
 * otherwise a list adapter is built. A tapped card is deleted through the presenter after
 * confirmation, and the row is removed by position.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import com.data.model.tickets.server.SingleResponse
import com.data.model.tickets.server.UserCardsResponse
import com.jalneno.R
import com.jalneno.databinding.FragmentMyCardsBinding
import com.jalneno.extensions.visible
import com.jalneno.presenter.MyCardsPresenter
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.adapter.CreditCardListAdapter
import com.jalneno.util.DialogUtils
import com.jalneno.view.MyCardsView
import javax.inject.Inject
import org.greenrobot.eventbus.Subscribe
import com.data.model.tickets.server.UserCardResult

class MyCardsFragment : BaseFragment<FragmentMyCardsBinding>(), MyCardsView,
    CreditCardListAdapter.OnItemClickListener {

    @Inject
    lateinit var presenter: MyCardsPresenter

    private lateinit var adapter: CreditCardListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.takeView(this)
        fetchCards()
    }

    override fun getViewBinding() = FragmentMyCardsBinding.inflate(layoutInflater)

    private fun initCardsList(cardsList: List<UserCardResult>) {
        // A new adapter replaces any earlier one, so later deletions act on the most recently
        // shown list.
        adapter = CreditCardListAdapter(cardsList, this)
        binding.recyclerMyCardsList.adapter = adapter
        binding.recyclerMyCardsList.scheduleLayoutAnimation()
    }

    @Subscribe
    fun onEvent(cardsResponse: UserCardsResponse) {
        // Loading is hidden on both the empty and the non-empty path.
        hideLoading()
        if (cardsResponse.result.isEmpty()) {
            binding.noCardsImage.visible()
            binding.noCardsTitle.visible()
            binding.noCardsDescription.visible()
        } else {
            initCardsList(cardsResponse.result)
        }
    }

    @Subscribe
    fun onEvent(cardDeleteResponse: SingleResponse) {
        presenter.onCardDeleted()
    }

    private fun fetchCards() {
        showLoading()
        presenter.fetchCards()
    }

    override fun onCardSelected(cardId: Int, cardPosition: Int) {
        DialogUtils.showQuestion(
            activity as MainActivity,
            getString(R.string.card_delete_message),
            R.string.no,
            R.string.yes
        ) {
            // Runs only when the user confirms. The position travels with the id so the row can be
            // dropped without reloading.
            presenter.deleteUserCard(cardId, cardPosition)
        }
    }

    override fun deleteCardOnAdapter(deletedCardPosition: Int) {
        // The adapter is lateinit and set only in initCardsList, so this needs a non-empty list to
        // have been shown.
        adapter.deleteCard(deletedCardPosition)
    }
}
