package com.jalneno.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import com.data.model.tickets.server.CollegeResponse
import com.data.model.tickets.server.CollegeResult
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.jalneno.CustomApplication
import com.jalneno.databinding.FragmentCollegeSelectBinding
import com.jalneno.presenter.CollegeSelectPresenter
import com.jalneno.ui.adapter.SearchableListAdapter
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Bottom sheet that lists colleges with a search field and reports the choice, or none, through
 * the presenter's LiveData. When no list is loaded yet, it registers with the event bus, asks the
 * presenter to fetch, and waits for a CollegeResponse event to build the adapter. A selection
 * posts the CollegeResult, or null for none, and dismisses the sheet. The companion's show removes
 * any earlier instance under the same tag before showing.
 */
class CollegeSelectFragment @Inject constructor() : BaseBottomSheetFragment<FragmentCollegeSelectBinding>(true),
    SearchableListAdapter.OnItemClickListener {

    @Inject
    lateinit var presenter: CollegeSelectPresenter
    private lateinit var collegeListAdapter: SearchableListAdapter
    private lateinit var collegeList: List<CollegeResult>
    /**
     * Set while a fetch started by this fragment is pending; only then does a response build the
     * list.
     */
    private var isWaiting = false

    override fun getViewBinding() = FragmentCollegeSelectBinding.inflate(layoutInflater)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An empty earlier result counts as not loaded, so each new view fetches again.
        if (!isLoaded()) {
            showLoading()
            fetchColleges()
            isWaiting = true
        } else {
            initCollegeList()
        }
    }

    override fun onItemSelected(item: Any) {
        // Items must be CollegeResult, or the cast throws.
        presenter.getCollegeResultLiveData().postValue(item as CollegeResult)
        dismiss()
    }

    private fun initCollegeList() {
        // Each ArrayList gets its own copy, so the adapter's two lists never share storage with
        // collegeList or with each other.
        collegeListAdapter = SearchableListAdapter(ArrayList(collegeList), ArrayList(collegeList), this)
        binding.collegeList.adapter = collegeListAdapter

        initSearchField()
    }

    private fun initSearchField() {
        binding.txtSearch.isEnabled = true

        binding.txtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke refilters the adapter with the whole current text.
                collegeListAdapter.filter(text.toString())
            }

            override fun afterTextChanged(s: Editable?) {}

        })
    }

    override fun setListeners() {
        binding.noneSelect.setOnClickListener {
            onNoneSelected()
        }
    }

    private fun onNoneSelected() {
        // Null tells observers that the none option was chosen.
        presenter.getCollegeResultLiveData().postValue(null)
        dismiss()
    }

    private fun fetchColleges() {
        // The check avoids the event bus error raised when an already registered subscriber
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        presenter.fetchCollege()
    }

    @Subscribe
    fun onEvent(collegeResponse: CollegeResponse) {
        // Stored even when no fetch is pending, so a later view can use it without fetching.
        collegeList = collegeResponse.result

        if (isWaiting) {
            isWaiting = false

            hideLoading()

            initCollegeList()
        }
    }

    private fun isLoaded(): Boolean =
        ::collegeList.isInitialized && collegeList.isNotEmpty()

    /**
     * Callers observe this to receive the selection after the sheet is dismissed.
     */
    val collegeResultLiveData: LiveData<CollegeResult?>
        get() = presenter.getCollegeResultLiveData()

    companion object {
        fun show(manager: FragmentManager, collegeSelectFragment: CollegeSelectFragment?) {
            try {
                // Flushing pending transactions lets findFragmentByTag see an instance that was
                // just added.
                manager.executePendingTransactions()
                val transaction = manager.beginTransaction()
                val prevFragment: Fragment? = manager.findFragmentByTag("CollegeSelectFragment")
                prevFragment?.let {
                    transaction.remove(it)
                }
                transaction.addToBackStack(null)
                manager.executePendingTransactions()
                // With a null fragment nothing is shown and the transaction is never committed.
                collegeSelectFragment?.show(transaction, "CollegeSelectFragment")
            } catch (ex: Exception) {
                // Failures such as a transaction on a saved state are logged instead of crashing.
                Firebase.crashlytics.recordException(ex)
                CustomApplication.logger.e(ex.message ?: "Exception", ex)
            }
        }
    }
}
