package com.jalneno.presenter

import com.data.interactor.MainInteractor
import com.data.interactor.OrdersInteractor
import com.data.model.tickets.server.NotificationParams
import javax.inject.Inject

/** The user's tickets; results reach the fragment through the EventBus. */
class TicketOrdersPresenter @Inject constructor(
    private val interactor: OrdersInteractor,
    private val mainInteractor: MainInteractor
) {

    fun fetchTickets() = interactor.getAllTickets()

    fun fetchFutureTickets() = interactor.getFutureTickets()

    /** Links the push token to the user who just signed in. */
    fun linkUserToken(params: NotificationParams) = mainInteractor.sendNotificationToken(params.notificationToken)
}
