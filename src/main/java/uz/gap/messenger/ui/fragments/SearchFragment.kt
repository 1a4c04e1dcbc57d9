/*
 * Searches the dialogs in memory by title and appends users the server finds by name, with the
 * search field opening expanded on entry. A submitted query filters DialogsViewModel's dialogs at
 * once. A contact search then runs on the io scheduler, and its users are merged on the main
 * thread through withFound. searchText and found are shared with the LiveData observer, which
 * reapplies the filter whenever the dialogs change. Collapsing the field clears searchText and
 * pops the screen.
 */
package uz.gap.messenger.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.ViewIds
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import uz.gap.messenger.api.ContactRequests
import uz.gap.messenger.dataLayer.Conversation
import uz.gap.messenger.dataLayer.Dialog2
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.UserConversation
import uz.gap.messenger.ext.subscribeKt
import uz.gap.messenger.ext.toUser
import uz.gap.messenger.ui.controllers.ContactsViewModel
import uz.gap.messenger.ui.controllers.UserViewModel
import uz.gap.messenger.ui.adapters.DialogsAdapter
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.base.CanHandleBackPress
import uz.gap.messenger.ui.base.Navigable
import uz.gap.messenger.ui.controllers.DialogsViewModel

class SearchFragment : BaseFragment(), CanHandleBackPress, DialogsAdapter.Callback {


    companion object {
        fun newInstance(): SearchFragment {
            return SearchFragment()
        }
    }

    private val adapter = DialogsAdapter()

    /**
     * Empty means no query yet; the observer then shows nothing.
     */
    private var searchText: String = ""

    /** The users the server found for [searchText]; they follow the matching dialogs. */
    private var found: List<Conversation> = emptyList()

    /**
     * Keeps only the found users whose target matches no shown dialog, so each target appears
     * once. Example: shown targets A and B plus found A and C gives A, B, C.
     */
    private fun withFound(shown: List<Conversation>) = shown + found.filter { user -> shown.none { it.target == user.target } }

    /**
     * Returns false when the field is collapsed, so the press is not consumed here.
     */
    override fun handleBackPress(): Boolean {
        view!!.findViewById<Toolbar>(ViewIds.toolbar).let {
            if (it.hasExpandedActionView()) {
                // Its collapse listener pops this screen, which is all back does here.
                it.collapseActionView()
                return true
            }
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = LayoutInflater.from(context).inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view!!.findViewById<Toolbar>(ViewIds.toolbar)
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar?.inflateMenu(R.menu.menu_search)
        toolbar?.setNavigationOnClickListener {
            fragmentManager?.popBackStack()
        }

        val toolbar2 = view!!.findViewById<Toolbar>(ViewIds.toolbar)
        val item = toolbar2?.menu?.findItem(R.id.search)
        item?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Emptying searchText drops any pending server reply and makes the observer show
                // an empty list.
                searchText=""
                fragmentManager?.popBackStack()
                return true // Return true to collapse action view
            }
        })

        item?.let {
            val searchView = item.actionView as SearchView?
            searchView?.let {
                // Expands at once so the screen opens ready to type; the expand listener returns
                // true to allow this.
                item.expandActionView()
                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        searchText = query
                        // Clearing found first stops the observer from merging the previous
                        // query's users while this one is pending.
                        found = emptyList()
                        // This is a case-insensitive substring match on displayTitle; with no
                        // dialog list loaded yet, the local matches are empty.
                        val shown = GapApplication.dataCenter.get(DialogsViewModel::class.java).conversationItems.value?.filter { it.displayTitle().lowercase().indexOf(query.lowercase())>=0 } ?: ArrayList<Conversation>()
                        // The server reply is applied only while searchText still equals this
                        // query. Replies to older queries, or replies arriving after a collapse
                        // has emptied searchText, are dropped.
                        adapter.replaceConversations(shown)
                        // Users the server finds by name follow the matching dialogs.
                        ContactRequests.searchContactsRequest(ContactsViewModel.Companion, query, GapApplication.dataCenter.get(ContactsViewModel::class.java))
                            .map { found -> found.users.mapNotNull { it.toUser() }.also { UserViewModel.saveUsersFromUpdates(it) }
                                .map { UserConversation(Dialog2(TargetPeer.asUser(it.id))).apply { initializeConversationForDialogList() } } }
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribeKt { users -> if (searchText == query) { found = users; adapter.replaceConversations(withFound(shown)) } }
                        // Returning false leaves SearchView's default submit handling in place.
                        return false
                    }

                    // Typing alone changes nothing; results update only on submit.
                    override fun onQueryTextChange(newText: String): Boolean {
                        return false
                    }

                })
            }


        }

        val recyclerView = view.findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        adapter.setCallback(this)


        // With a query, reapplies the same filter plus the found users on every dialog list
        // change; without one, the list stays empty.
        GapApplication.dataCenter.get(DialogsViewModel::class.java).conversationItems.observe(this, Observer {
            if (it != null) {
                if (searchText.length > 0) {
                    adapter.replaceConversations(withFound(it.filter { it.displayTitle().lowercase().indexOf(searchText.lowercase())>=0 }))
                }
                else {
                    adapter.replaceConversations(emptyList())
                }
            }
        })
    }

    /**
     * Collapsing triggers the collapse listener, which clears searchText and pops this screen; the
     * activity's onChatRemoved then receives the conversation. An activity that isn't Navigable
     * throws ClassCastException, which is caught and logged at debug level.
     */
    override fun onConversationSelected(conversation: Conversation) {
        view!!.findViewById<Toolbar>(ViewIds.toolbar).let {
            if (it.hasExpandedActionView())
                it.collapseActionView()
        }
        activity?.let {
            try {
                (it as Navigable).onChatRemoved(conversation)
            }
            catch (e: Exception) {
                timber.log.Timber.d(e)
            }
        }
    }

}
