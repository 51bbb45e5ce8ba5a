package com.data.model.tickets.server

import com.google.gson.annotations.SerializedName

/** The answer to one question for one ticket of the order (position counts the tickets from 0). */
data class QuestionAnswerParams(
    @SerializedName("question_id") val questionId: Int,
    @SerializedName("ticket_position") val ticketPosition: Int,
    @SerializedName("answer") val answer: String
)
