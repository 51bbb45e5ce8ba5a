/*
 * Fetches on ioScope. Details are mapped by EventDetailMapper before posting, and like and unlike
 * answers are posted as received. Any exception is posted and followed by handleError(null).
 */
package com.data.interactor

import com.data.mapper.EventDetailMapper
import javax.inject.Inject
import kotlinx.coroutines.launch

/** An event's or a group's detail (posted mapped), and likes (posting the like/unlike response). */
class EventDetailInteractor @Inject constructor() : BaseInteractor() {

    fun fetchEventDetail(eventId: String) = request {
        // Mapping runs inside the coroutine's try, so a mapping exception is posted like a network
        // one.
        EventDetailMapper.toEventDetail(service.fetchEventDetail(eventId))
    }

    fun fetchEventGroupDetail(groupId: String) = request {
        EventDetailMapper.toEventGroupDetail(service.fetchEventGroupDetail(groupId))
    }

    fun likeEvent(eventId: Int) = request { service.likeEvent(eventId) }

    fun unlikeEvent(eventId: Int) = request { service.unlikeEvent(eventId) }

    private fun request(call: suspend () -> Any) {
        ioScope.launch {
            try {
                postData(call())
            } catch (e: Exception) {
                postData(e)
                handleError(null)
            }
        }
    }
}
