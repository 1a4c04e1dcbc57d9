/*
 * Shows the user's contacts so they can start a new chat, with a toolbar search that narrows the
 * list by name. The main adapter holds the full list, sorted by descending priority; it is filled
 * once from ContactsViewModel's current value and again on each later emission of its users data.
 * Expanding the search swaps the RecyclerView over to the search adapter and hides the new-group
 * row and contacts label. Each query change filters the main adapter's data into the search
 * adapter, and collapsing restores the original view. Picking a contact from either list collapses
 * the search and asks the hosting Navigable activity to open a conversation with that user.
 */
package uz.gap.messenger.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.ViewIds
import uz.gap.messenger.dataLayer.Dialog2
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.dataLayer.UserConversation
import uz.gap.messenger.ext.Reactives
import uz.gap.messenger.ui.adapters.ContactsListAdapter
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.base.CanHandleBackPress
import uz.gap.messenger.ui.base.Navigable
import uz.gap.messenger.ui.controllers.ContactsViewModel

/**
 * Both adapters are built with this fragment as their callback, and it is set on them again later,
 * so a selection from either list reaches onContactSelected.
 */
class NewChatFragment : BaseFragment(), CanHandleBackPress, ContactsListAdapter.Callback {
    companion object {
        fun newInstance(): NewChatFragment {
            return NewChatFragment()
        }
    }

    /**
     * Holds every contact, ordered by descending priority. Search always filters from this list.
     */
    private val adapter = ContactsListAdapter(this)
    /**
     * Holds only the filtered matches while the search is expanded; it is emptied on both expand
     * and collapse, so earlier results never reappear.
     */
    private val searchAdapter = ContactsListAdapter(this)

    /**
     * When toolbar hasExpandedActionView() is true, collapseActionView() is called and the back press is consumed. Otherwise false
     * leaves it to the caller.
     */
    override fun handleBackPress(): Boolean {
        return if(requireView().findViewById<Toolbar>(ViewIds.toolbar).hasExpandedActionView()) {
            requireView().findViewById<Toolbar>(ViewIds.toolbar).collapseActionView()
            true
        } else {
            false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val viewCreated = LayoutInflater.from(context).inflate(R.layout.fragment_new_chat, container, false)
        return viewCreated
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireView().findViewById<Toolbar>(ViewIds.toolbar))?.setNavigationIcon(R.drawable.ic_arrow_back)
        (requireView().findViewById<Toolbar>(ViewIds.toolbar))?.title = "New Message"

        (requireView().findViewById<Toolbar>(ViewIds.toolbar))?.inflateMenu(R.menu.menu_search)

        (requireView().findViewById<Toolbar>(ViewIds.toolbar))?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                fragmentManager?.popBackStack()
            }
        })

        (requireView().findViewById<Toolbar>(ViewIds.toolbar))?.menu?.findItem(R.id.search)?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            // The search starts with an empty result list, so no contacts show until the user
            // types a query.
            override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                requireView().findViewById<FrameLayout>(ViewIds.layoutNewGroup).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(ViewIds.textViewContacts).visibility = View.GONE
                searchAdapter.setData(ArrayList<User>())
                requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = searchAdapter
                return true
            }

            // Brings back the new-group row and label, and puts the full-list adapter back on the
            // RecyclerView.
            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                requireView().findViewById<FrameLayout>(ViewIds.layoutNewGroup).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(ViewIds.textViewContacts).visibility = View.VISIBLE
                searchAdapter.setData(arrayListOf<User>())
                requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
                return true
            }
        })

        (requireView().findViewById<Toolbar>(ViewIds.toolbar)?.menu?.findItem(R.id.search)?.actionView as SearchView?)?.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Name and query are both lowercased with the default locale, then matched as a
            // substring: "an" matches both "Anna" and "Ivan". The result is rebuilt from the full
            // list on every keystroke. Returning false leaves the SearchView's default handling in
            // place.
            override fun onQueryTextChange(query: String): Boolean {
                val list = adapter.getData()
                val filteredList = list.filter {
                    val contains = it.name.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
                    return@filter contains
                }.toMutableList()
                searchAdapter.setData(filteredList)
                return false
            }

        })

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter

        // If the activity is not a Navigable, the cast throws; the exception is logged and the tap
        // does nothing.
        requireView().findViewById<FrameLayout>(ViewIds.layoutNewGroup).setOnClickListener {
            if(activity != null) {
                try {
                    (activity as Navigable)?.onScrollToEnd()
                } catch (e: Exception) {
                    timber.log.Timber.d(e)
                }
            }
        }

        // Fills the list from the current value so contacts appear before the first observer
        // callback; a null value gives an empty list.
        adapter.setData(GapApplication.controllers().get(ContactsViewModel::class.java).users.value?.sortedWith(ContactsComparator()) ?: ArrayList())

        adapter.setCallback(this)
        searchAdapter.setCallback(this)

        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed. The sort runs
        // here in the observer before the Single is built, so only the delivery of the sorted list
        // passes through the computation and main-thread schedulers.
        GapApplication.controllers().get(ContactsViewModel::class.java).users.observe(viewLifecycleOwner) {
            it?.sortedWith(SortedContactsComparator())?.let {
                Reactives.subscribeKt(
                    Single.just(it)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())) {
                    adapter.setData(it)
                }
            }
        }
    }

    /**
     * Calls collapseActionView() on the toolbar first when hasExpandedActionView() is true, then opens a conversation with this user's
     * id.
     */
    override fun onContactSelected(user: User) {
        // Collapsing first puts the full list and hidden rows back before the activity navigates
        // away.
        if(requireView().findViewById<Toolbar>(ViewIds.toolbar).hasExpandedActionView()) {
            requireView().findViewById<Toolbar>(ViewIds.toolbar).collapseActionView()
        }
        if(activity != null) {
            // The conversation is built from the user's id alone; a failed Navigable cast is
            // logged and swallowed.
            try {
                (activity as Navigable)?.onChatRemoved(UserConversation(Dialog2(TargetPeer.fromUserId(user.id))))
            } catch (e: Exception) {
                timber.log.Timber.d(e)
            }
        }
    }
}
