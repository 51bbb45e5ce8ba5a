package com.data.mapper

import com.data.model.tickets.TicketQuestion
import com.data.model.tickets.TicketQuestions

/** One row per ticket and question, with the ticket's position in the order (from 0). */
data class TicketQuestionItem(val position: Int, val ticketName: String, val question: TicketQuestion)

object TicketQuestionsMapper {
    fun toTicketListWithPosition(ticketsQuestions: List<TicketQuestions>): List<TicketQuestionItem> =
        ticketsQuestions.flatMapIndexed { position, ticket ->
            ticket.questions.map { TicketQuestionItem(position, ticket.ticketName, it) }
        }
}
