/*
 * Shows a contact list sorted by name in a RecyclerView, and lets the toolbar's search action swap
 * in a second adapter that holds filtered results. Contacts come as LiveData from the
 * ContactsViewModel obtained through GapApplication.dataCenterConnection. Each non-null update is
 * sorted off the main thread and then given to the main adapter. Search filters the main adapter's
 * current data, so results follow the latest list it received. Expanding or collapsing search
 * clears the search adapter and switches which adapter the list shows.
 */
package uz.gap.messenger.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_contacts.*
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.dataLayer.Dialog2
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.dataLayer.UserConversation
import uz.gap.messenger.ext.subscribeKt
import uz.gap.messenger.ui.adapters.ContactsListAdapter
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.base.CanHandleBackPress
import uz.gap.messenger.ui.base.ChatListener
import uz.gap.messenger.ui.controllers.ContactsViewModel

class ContactsFragment : BaseFragment(), CanHandleBackPress, ContactsListAdapter.Callback {

    private val adapter: ContactsListAdapter = ContactsListAdapter(this)
    /**
     * A separate adapter for search results means the full list in adapter is never overwritten
     * and can be shown again when search collapses.
     */
    private val searchAdapter: ContactsListAdapter = ContactsListAdapter(this)

    override fun handleBackPress(): Boolean {
        // Returns true only when an expanded search view was collapsed, so the first back press
        // closes search and a later one is left to the caller.
        if (toolbar.hasExpandedActionView()) {
            toolbar.collapseActionView()
            return true
        }

        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_contacts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.title = "Contacts"
        toolbar.inflateMenu(R.menu.menu_search)
        toolbar.setNavigationOnClickListener { fragmentManager?.popBackStack() }

        toolbar.menu?.findItem(R.id.search)?.let { item ->
            item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                    // The search adapter is cleared on both collapse and expand, so results from
                    // an earlier search never show when search opens again.
                    searchAdapter.setData(mutableListOf())
                    recyclerView.adapter = adapter
                    return true
                }

                override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                    searchAdapter.setData(mutableListOf())
                    recyclerView.adapter = searchAdapter
                    return true
                }

            })

            (item.actionView as? SearchView)?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // This is a case-insensitive substring match over the name, for example "al"
                    // matches "Alice" and "Khalil". Returning false leaves SearchView's default
                    // submit action to run as well.
                    searchAdapter.setData(adapter.data.filter { it.name.lowercase().indexOf(query.lowercase()) >= 0 })
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Typing alone does not filter, so results change only on submit.
                    return false
                }

            })
        }


        layoutInviteFriends.setOnClickListener {
            (activity as? ChatListener)?.onClearSelection()
        }

        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        recyclerView.adapter = adapter
        adapter.setCallback(this)

        searchAdapter.setCallback(this)

        val controller = GapApplication.dataCenterConnection.of(ContactsViewModel::class.java)
        timber.log.Timber.d("Controller users " + controller.users)

        controller.users.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                timber.log.Timber.d("Contacts changed " + it.size)
                // sortedBy returns a new sorted list. The sort runs on the computation scheduler,
                // and the result comes back on the main thread before adapter.setData touches the
                // views.
                val single = Single.just(it.sortedBy { user -> user.name })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                single.subscribeKt(Consumer { sorted -> adapter.setData(sorted) })
            }
        })
    }

    override fun onContactSelected(user: User) {
        // Search is collapsed first, so the list is back on the main adapter before the activity's
        // onChatRemoved receives a UserConversation built from the user's id.
        if (toolbar.hasExpandedActionView()) {
            toolbar.collapseActionView()
        }
        (activity as? ChatListener)?.onChatRemoved(UserConversation(Dialog2(TargetPeer.fromUserId(user.id))))
    }

    companion object {

        fun newInstance(): ContactsFragment {
            return ContactsFragment()
        }

    }

}
