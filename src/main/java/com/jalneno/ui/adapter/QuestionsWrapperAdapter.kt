/*
 * Keeps a flat list of ticket-question rows and the text typed for each, keyed by adapter
 * position. Rows are appended with addAll and bound by a ViewHolder whose text watcher, set once
 * in init, writes the answer to the map and reports it to the listener. The holder's index links
 * the watcher to the bound row: bind clears it before restoring the saved text, so that setText is
 * neither stored nor reported, then sets it to the new position.
 */
package com.jalneno.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.data.mapper.TicketQuestionItem
import com.data.model.tickets.server.QuestionAnswerParams
import com.jalneno.R
import com.jalneno.databinding.ViewQuestionItemBinding

/** One answer field per ticket and question; each change is reported to the listener. */
class QuestionsWrapperAdapter(private val context: Context) : RecyclerView.Adapter<QuestionsWrapperAdapter.ViewHolder>() {

    private val items = mutableListOf<TicketQuestionItem>()
    /**
     * Answers are keyed by adapter position, not question id, so they stay matched to their rows
     * only because items are only ever appended.
     */
    private val answers = mutableMapOf<Int, String>()
    /**
     * Defaults to a no-op, so typing before setListener is called is stored but not reported.
     */
    private var listener: (QuestionAnswerParams?) -> Unit = {}

    fun setListener(listener: (QuestionAnswerParams?) -> Unit) {
        this.listener = listener
    }

    fun addAll(list: List<TicketQuestionItem>) {
        val start = items.size
        items.addAll(list)
        // Notifies only the new tail; e.g. with 3 items and 2 added, positions 3 and 4 are
        // inserted.
        notifyItemRangeInserted(start, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ViewQuestionItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(position)

    override fun getItemCount() = items.size

    inner class ViewHolder(private val binding: ViewQuestionItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * -1 means no row is bound or a bind is in progress; the watcher ignores changes while it
         * is -1.
         */
        private var index = -1

        init {
            binding.questionAnswer.doAfterTextChanged { text ->
                if (index < 0) return@doAfterTextChanged
                val item = items[index]
                answers[index] = text.toString()
                // The map keeps the raw text so the field is restored exactly as typed, while the
                // listener gets the trimmed text.
                listener(QuestionAnswerParams(item.question.id, item.position, text.toString().trim()))
            }
        }

        fun bind(position: Int) {
            // Cleared first so the setText below does not store the restored text under the
            // previous row's index or report it.
            index = -1
            val item = items[position]
            // item.position is zero-based, so the first ticket is labelled 1.
            binding.questionTicket.text = context.getString(R.string.questions_ticket, item.position + 1, item.ticketName)
            binding.questionTitle.text = if (item.question.required) "${item.question.question} *" else item.question.question
            binding.questionAnswer.setText(answers[position].orEmpty())
            index = position
        }
    }
}
