/*
 * Launches each agency call on ioScope and hands either the answer or the caught exception to
 * postData. A failure is also followed by handleError(null).
 */
package com.data.interactor

import javax.inject.Inject
import kotlinx.coroutines.launch

/** All agencies, and one agency with its events. */
class AgencyInteractor @Inject constructor() : BaseInteractor() {

    fun fetchAgencies() = request { service.fetchAgencies() }

    fun fetchAgencyDetail(agencyId: String) = request { service.fetchAgencyDetail(agencyId) }

    /**
     * Typed Any so calls with different response types share this wrapper.
     */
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
