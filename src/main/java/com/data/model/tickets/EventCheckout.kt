package com.data.model.tickets

import com.data.model.tickets.server.QuestionAnswerParams
import com.google.gson.annotations.SerializedName

/** The user's reservation for an event as the checkout shows and pays it. */
data class EventCheckout(
    @SerializedName("event_id") val eventId: Int,
    @SerializedName("event") val event: CheckoutEvent,
    @SerializedName("tickets") val tickets: List<Ticket>,
    @SerializedName("amount_tickets") val amountTickets: Double,
    @SerializedName("amount_tax") val amountTax: Double,
    @SerializedName("amount") val amount: Double,
    @SerializedName("coupon") val coupon: String?,
    @SerializedName("discount") val discount: Double,
    @SerializedName("minimum_tax") val minimumTax: Boolean,
    @SerializedName("questions") val questions: List<TicketQuestion>,
    @SerializedName("event_option") val eventOption: EventOption,
    @SerializedName("installments") val installmentList: List<Installment>,
    @SerializedName("installments_billet") val installmentBilletList: List<Installment>,
    @SerializedName("installments_pix") val installmentPixList: List<Installment>,
    var questionsAnswers: List<QuestionAnswerParams>? = null
) {
    data class CheckoutEvent(
        @SerializedName("name") val name: String,
        @SerializedName("date") val date: String,
        @SerializedName("hour") val hour: String
    )
}

/** A way to split a payment: the count, the total with interest, and how it reads. */
data class Installment(
    @SerializedName("installment") val installment: Int?,
    @SerializedName("amount") val amount: Double?,
    @SerializedName("description") val description: String
)

/** A question the event asks for each ticket. */
data class TicketQuestion(
    @SerializedName("id") val id: Int,
    @SerializedName("question") val question: String,
    @SerializedName("required") val required: Boolean
)

/** One row of the review: the tickets of one type, counted. */
data class GroupedCheckoutTickets(val name: String, val lot: String, val quantity: Int, val unitValue: Double, val seats: String?)

/** The questions of an order: one entry per ticket, each with the event's questions. */
data class OrderQuestions(val ticketsQuestions: List<TicketQuestions>)

data class TicketQuestions(val ticketName: String, val questions: List<TicketQuestion>)
