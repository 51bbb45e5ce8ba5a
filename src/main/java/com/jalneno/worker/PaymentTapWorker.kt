/*
 * Runs one tap-on-phone card read as WorkManager work and hands the outcome back to a suspending
 * caller. requirePayment enqueues a one-time request with the amount, installments and aid type as
 * input data. It then suspends until the work's LiveData reports a finished state. doWork turns
 * the kernel's callback into the worker's result: card details and key on success, the error on
 * failure. The caller reads them back by the same keys, so the constants below are the only link
 * between the two sides.
 */
package com.jalneno.worker

import android.content.Context
import androidx.lifecycle.Observer
import androidx.work.Configuration
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.symbiotic.taponphone.Data.PaymentData
import com.symbiotic.taponphone.Enums.AidType
import com.symbiotic.taponphone.TapOnPhone
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Reads the card held to the phone through the tap-on-phone kernel, as background work. */
class PaymentTapWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Suspends until the TapOnPhone callback fires; null card data means failure, and the
     * callback's error text becomes the output.
     */
    override suspend fun doWork(): Result = suspendCancellableCoroutine { cont ->
        val aidType = AidType.valueOf(inputData.getString(AID_TYPE) ?: AidType.Credit.name)
        // A missing amount is read as 0.0.
        TapOnPhone.getInstance().makeTransaction(inputData.getDouble(AMOUNT, 0.0), aidType) { data, key, error ->
            cont.resume(
                if (data == null) Result.failure(workDataOf(ERROR to error))
                else Result.success(workDataOf(LAST_DIGITS to data.cardLastDigits, BRAND to data.brand,
                    AMOUNT to data.amount, RRN to data.rrn, KEY to key))
            )
        }
    }

    /**
     * Keys shared by input and output Data. AMOUNT is used both ways: the requested amount goes
     * in, and the amount reported by the card data comes out.
     */
    companion object {
        private const val AMOUNT = "amount"
        private const val INSTALLMENTS = "installments"
        private const val AID_TYPE = "aidType"
        private const val LAST_DIGITS = "lastDigits"
        private const val BRAND = "brand"
        private const val RRN = "rrn"
        private const val KEY = "verificationKey"
        private const val ERROR = "error"

        /** Runs the tap payment for [amount] in [installments] parts; answers on the main thread. */
        suspend fun requirePayment(
            context: Context,
            amount: Double,
            installments: Int,
            aidType: AidType,
            onSuccess: (PaymentData, String?) -> Unit,
            onError: (String) -> Unit
        ) {
            // Goes through workManager so an instance exists even when WorkManager was never
            // initialised.
            val manager = workManager(context.applicationContext)
            val request = OneTimeWorkRequestBuilder<PaymentTapWorker>()
                .setInputData(workDataOf(AMOUNT to amount, INSTALLMENTS to installments, AID_TYPE to aidType.name))
                .build()
            manager.enqueue(request)
            // Bridges LiveData to the coroutine: observeForever must be called on the main thread,
            // so requirePayment must run there too.
            val info = suspendCancellableCoroutine { cont ->
                val live = manager.getWorkInfoByIdLiveData(request.id)
                live.observeForever(object : Observer<WorkInfo?> {
                    override fun onChanged(value: WorkInfo?) {
                        // Ignores intermediate states such as enqueued or running, and treats a
                        // null WorkInfo as not finished. At the first finished state the observer
                        // removes itself, so resume runs once.
                        if (value?.state?.isFinished != true) return
                        live.removeObserver(this)
                        cont.resume(value)
                    }
                })
            }
            val out = info.outputData
            // FAILED and CANCELLED both go to onError. A cancelled run has empty output, so it
            // gets the fallback message, and so does a failure whose kernel error was null.
            if (info.state == WorkInfo.State.SUCCEEDED) {
                // The !! reads rely on doWork's success branch writing each of these keys; AMOUNT
                // defaults to 0.0.
                onSuccess(PaymentData(out.getString(LAST_DIGITS)!!, out.getString(BRAND)!!, out.getDouble(AMOUNT, 0.0),
                    out.getString(RRN)!!), out.getString(KEY))
            } else {
                // Fallback text used when no error came back.
                onError(out.getString(ERROR) ?: "Não foi possível ler o cartão")
            }
        }

        /** WorkManager, initialised here on first use (the library's start-up provider is not merged). */
        private fun workManager(context: Context): WorkManager = try {
            // Throws IllegalStateException when WorkManager has not been initialised in this
            // process.
            WorkManager.getInstance(context)
        } catch (e: IllegalStateException) {
            // Uses the default Configuration, whose worker factory builds PaymentTapWorker through
            // its (Context, WorkerParameters) constructor.
            WorkManager.initialize(context, Configuration.Builder().build())
            WorkManager.getInstance(context)
        }
    }
}
