package com.data.interactor

import com.data.model.store.server.BaseResponse
import com.data.model.tickets.server.EditUserParams
import com.data.model.tickets.server.NotificationParams
import com.data.model.tickets.server.PhoneVerificationParams
import com.data.model.tickets.server.SignInParams
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrofit2.Response

/** The profile, account and wallet calls; each result is posted on the EventBus. */
class ProfileInteractor @Inject constructor() : BaseInteractor() {

    /** Runs [call]; on success posts what [result] makes of the body, on failure the error. */
    private fun <T : BaseResponse> request(call: suspend () -> Response<T>, result: (T) -> Any? = { it }) {
        ioScope.launch {
            try {
                val response = call()
                if (isSuccess(response)) postData(result(response.body()!!))
            } catch (e: Exception) {
                postData(e)
                handleError()
            }
        }
    }

    fun signIn(params: SignInParams) = request({ service.signIn(params) })

    fun sendPhoneCode(params: PhoneVerificationParams) = request({ service.sendPhoneCode(params) })

    fun verifyPhone(params: PhoneVerificationParams) = request({ service.verifyPhone(params) })

    fun fetchWalletBalance() = request({ service.fetchWalletBalance() })

    /** The token is sent with the user's session, which links it to the account. */
    fun linkUserToken(params: NotificationParams) {
        ioScope.launch {
            try {
                service.sendNotificationToken(params)
            } catch (e: Exception) {
                postData(e)
            }
        }
    }

    /** Posts the saved User itself. */
    fun updateUser(params: EditUserParams) = request({ service.updateUser(params) }) { it.user }

    fun fetchColleges() = request({ service.fetchColleges() })

    fun deleteUserAccount() = request({ service.deleteUserAccount() })

    fun recoverUserAccount() = request({ service.recoverUserAccount() })

    fun fetchLikedEvents() = request({ service.fetchLikedEvents() })

    fun fetchLikedAgencies() = request({ service.fetchLikedAgencies() })

    fun fetchWalletHistory() = request({ service.fetchWalletHistory() })
}
