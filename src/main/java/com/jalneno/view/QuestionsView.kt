/*
 * Contract for the order-questions screen. It receives the OrderQuestions and any answers already
 * given, shows an error as an Int, and can open the user address view.
 */
package com.jalneno.view

import com.data.model.tickets.OrderQuestions
import com.data.model.tickets.server.QuestionAnswerParams

interface QuestionsView {
    fun initQuestionList(orderQuestions: OrderQuestions)
    fun showError(error: Int)
    fun showUserAddressView()
    fun setQuestionsAnswers(questionsAnswers: List<QuestionAnswerParams>)
}
