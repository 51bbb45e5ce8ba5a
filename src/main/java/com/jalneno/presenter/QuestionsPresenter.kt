/*
 * Gathers answers to per-ticket questions, keyed by ticket position and question id.
 * calculateQuestionsQuantity must run first to record the required keys. onAnswerFetched keeps or
 * drops each answer as it changes, and questionsConfirmClicked checks coverage before passing the
 * answers on.
 */
package com.jalneno.presenter

import com.data.model.tickets.TicketQuestions
import com.data.model.tickets.server.QuestionAnswerParams
import com.jalneno.R
import com.jalneno.view.QuestionsView
import javax.inject.Inject

/** Collects one answer per ticket and question; every required one must be given. */
class QuestionsPresenter @Inject constructor() {

    private lateinit var view: QuestionsView
    private var required = setOf<Pair<Int, Int>>()
    private val answers = linkedMapOf<Pair<Int, Int>, QuestionAnswerParams>()

    fun takeView(view: QuestionsView) {
        this.view = view
    }

    fun calculateQuestionsQuantity(ticketsQuestions: List<TicketQuestions>) {
        // Keys use the ticket's index in the list, so two tickets asking the same question get
        // separate keys, such as (0, 5) and (1, 5).
        required = ticketsQuestions.flatMapIndexed { position, ticket ->
            ticket.questions.filter { it.required }.map { position to it.id }
        }.toSet()
    }

    fun onAnswerFetched(answer: QuestionAnswerParams) {
        val key = answer.ticketPosition to answer.questionId
        // A blank answer removes the key, so clearing a field makes a required question unanswered
        // again. A later answer for the same key replaces the earlier one.
        if (answer.answer.isBlank()) answers.remove(key) else answers[key] = answer
    }

    fun questionsConfirmClicked() {
        if (!answers.keys.containsAll(required)) return view.showError(R.string.questions_required_error)
        // linkedMapOf keeps the order of first insertion, so answers go out in the order they were
        // first given.
        view.setQuestionsAnswers(answers.values.toList())
        view.showUserAddressView()
    }
}
