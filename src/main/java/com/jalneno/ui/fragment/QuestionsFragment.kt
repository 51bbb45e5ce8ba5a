/*
 * Shows the questions attached to each ticket of an order during checkout, and passes the
 * collected answers on to the checkout flow. The questions arrive as a JSON string argument, which
 * Gson parses lazily. onCreate attaches this view to the presenter, gives it the ticket questions
 * to count, and fills the list. Each answer from the adapter goes to the presenter, and the
 * floating button asks it to confirm. Through the QuestionsView callbacks the presenter can then
 * show an error, store the answers on the shared CheckoutViewModel event, or move on to the
 * address screen.
 */
package com.jalneno.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.data.mapper.TicketQuestionsMapper
import com.data.model.tickets.OrderQuestions
import com.data.model.tickets.server.QuestionAnswerParams
import com.google.gson.Gson
import com.jalneno.R
import com.jalneno.databinding.FragmentQuestionsBinding
import com.jalneno.extensions.safeNavigate
import com.jalneno.presenter.QuestionsPresenter
import com.jalneno.ui.activity.MainActivity
import com.jalneno.ui.adapter.QuestionsWrapperAdapter
import com.jalneno.util.DialogUtils
import com.jalneno.view.QuestionsView
import com.jalneno.viewmodel.CheckoutViewModel
import javax.inject.Inject

/**
 *
 * Displays the questions attached to the tickets of an order.
 * Responsible for displaying the UI and communicating with [CheckoutViewModel]
 *
 * [OrderQuestions] are passed through @[QuestionsFragmentArgs].
 * @view QuestionsView
 * @model CheckoutViewModel
 */
class QuestionsFragment : BaseFragment<FragmentQuestionsBinding>(), QuestionsView {

    /**
     * The presenter handles the questions answers and their confirmation.
     * @see QuestionsPresenter
     */
    @Inject
    lateinit var presenter: QuestionsPresenter

    /**
     * Parsed once, on first use in onCreate; a malformed string makes Gson throw at that point.
     */
    private val orderQuestions: OrderQuestions by lazy {
        Gson().fromJson(args.orderQuestions, OrderQuestions::class.java)
    }
    private val args: QuestionsFragmentArgs by navArgs()
    /**
     * Scoped to the checkout navigation graph, so every screen in that graph shares this instance
     * and its checkout event.
     */
    private val model: CheckoutViewModel by navGraphViewModels(R.id.checkout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.takeView(this)
        presenter.calculateQuestionsQuantity(orderQuestions.ticketsQuestions)
        initQuestionList(orderQuestions)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setVisibility(View.VISIBLE)
    }

    override fun initQuestionList(orderQuestions: OrderQuestions) {
        binding.recyclerQuestionList.adapter = QuestionsWrapperAdapter(requireContext()).apply {
            setListener { params -> presenter.onAnswerFetched(params!!) }
            // The tickets are mapped together with their positions before being added to the
            // adapter.
            addAll(TicketQuestionsMapper.toTicketListWithPosition(orderQuestions.ticketsQuestions))
        }
    }

    override fun showError(error: Int) {
        // The error is a string resource id resolved here, and the host activity is cast to
        // MainActivity to show the dialog.
        DialogUtils.showMessage(activity as MainActivity, resources.getString(error))
    }

    override fun showUserAddressView() {
        this.findNavController().safeNavigate(
            QuestionsFragmentDirections
                    .actionQuestionsScreenToAddressScreen()
        )
    }

    override fun setQuestionsAnswers(questionsAnswers: List<QuestionAnswerParams>) {
        // If no checkout event is set yet, the safe call does nothing and the answers are not
        // stored.
        model.eventCheckout.value?.questionsAnswers = questionsAnswers
    }

    override fun setListeners() {
        binding.floatingButton.setOnClickListener {
            presenter.questionsConfirmClicked()
        }
    }

    override fun getViewBinding(): FragmentQuestionsBinding = FragmentQuestionsBinding.inflate(layoutInflater)

    /**
     * onViewCreated calls this with View.VISIBLE to make the question list visible.
     */
    fun setVisibility(visibility: Int) {
        binding.recyclerQuestionList.visibility = visibility
    }
}
