/*
 * Builds and shows material-dialogs dialogs for messages, yes/no questions, a code entry view and
 * array-resource lists. Each function returns the shown dialog so the caller can dismiss it.
 */
package com.jalneno.util

import android.content.Context
import android.view.View
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.jalneno.R

/** The app's dialogs, all built with material-dialogs. */
object DialogUtils {

    fun showMessage(context: Context, message: String, action: ((MaterialDialog) -> Unit)? = null): MaterialDialog =
        MaterialDialog(context).show {
            message(text = message)
            // With no action, the OK button only closes the dialog.
            positiveButton(R.string.ok, click = action)
        }

    fun showMessageWithTitle(
        context: Context,
        title: String,
        message: String,
        action: ((MaterialDialog) -> Unit)? = null
    ): MaterialDialog = MaterialDialog(context).show {
        title(text = title)
        message(text = message)
        positiveButton(R.string.ok, click = action)
    }

    fun showQuestion(
        context: Context,
        message: String,
        @StringRes negativeTextRes: Int,
        @StringRes positiveTextRes: Int,
        onCancel: (() -> Unit)? = null,
        onConfirm: () -> Unit
    ): MaterialDialog = MaterialDialog(context).show {
        message(text = message)
        // onCancel is optional, and the dialog closes on either button.
        negativeButton(negativeTextRes) { onCancel?.invoke() }
        positiveButton(positiveTextRes) { onConfirm() }
    }

    fun showQuestionWithTitle(
        context: Context,
        title: String,
        message: String,
        @StringRes negativeTextRes: Int,
        @StringRes positiveTextRes: Int,
        confirmationCallback: () -> Unit
    ): MaterialDialog = MaterialDialog(context).show {
        title(text = title)
        message(text = message)
        // The negative button has no callback and only closes the dialog.
        negativeButton(negativeTextRes)
        positiveButton(positiveTextRes) { confirmationCallback() }
    }

    /** A dialog around a view that asks for a code; [onConfirm] reads the code from the view. */
    fun showTicketCodeDialog(context: Context, customView: View, onConfirm: () -> Unit): MaterialDialog =
        MaterialDialog(context).show {
            // scrollable wraps the view in a scroll container, so a tall view still fits.
            customView(view = customView, scrollable = true)
            negativeButton(R.string.cancel)
            positiveButton(R.string.confirm) { onConfirm() }
        }

    fun showSingleChoiceSelection(
        context: Context,
        @ArrayRes itemsRes: Int,
        initialSelection: Int,
        @StringRes titleRes: Int,
        callback: (MaterialDialog, Int, CharSequence) -> Unit
    ): MaterialDialog = MaterialDialog(context).show {
        title(titleRes)
        // With a positive button present, the library waits for OK before calling the callback
        // with the picked index and text; initialSelection is an index into the array, e.g. 0
        // checks the first item.
        listItemsSingleChoice(itemsRes, initialSelection = initialSelection, selection = callback)
        positiveButton(R.string.ok)
    }

    fun showListDialog(
        context: Context,
        @ArrayRes itemsRes: Int,
        callback: (MaterialDialog, Int, CharSequence) -> Unit
    ): MaterialDialog = MaterialDialog(context).show {
        // With no buttons, a tap calls the callback straight away and closes the dialog.
        listItems(itemsRes, selection = callback)
    }
}
