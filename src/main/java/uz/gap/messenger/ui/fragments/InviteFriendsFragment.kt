/*
 * Shows contacts that are not yet registered, lets the user tick several of them, and passes the
 * ticked users to the host activity when the floating button is pressed. The fragment owns two
 * ContactsListAdapter instances: the full list, fed from ContactsViewModel's LiveData, and a
 * search list that takes its place in the RecyclerView while the toolbar search item is expanded.
 * Both adapters hold one selectedItems list, so a tick in either list counts for what the button
 * sends. A single click listener toggles the tick on whichever adapter is attached, then shows or
 * hides the button by the selection size.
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
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_invite_friends.*
import kotlinx.android.synthetic.main.item_contact.view.*
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.PhoneUtils
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.base.BaseRecyclerAdapter
import uz.gap.messenger.ui.base.CanHandleBackPress
import uz.gap.messenger.ui.base.ChatListener
import uz.gap.messenger.ui.components.UserProfilePhotoDrawable
import uz.gap.messenger.ui.controllers.ContactsViewModel

class InviteFriendsFragment : BaseFragment(), CanHandleBackPress {

    companion object {
        fun newInstance(): InviteFriendsFragment {
            return InviteFriendsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_invite_friends, container, false)
    }

    /**
     * The adapters are created with the fragment, not with its view, so their data and selection
     * outlive a rebuilt view.
     */
    private val adapter = ContactsListAdapter()
    private val searchAdapter = ContactsListAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.title = "Invite Friends"
        toolbar.setNavigationOnClickListener {
            fragmentManager?.popBackStack()
        }
        toolbar.menu?.findItem(R.id.search)?.let { menuItem ->
            menuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    // Search results are cleared on both collapse and expand, so each new search
                    // starts from an empty list.
                    searchAdapter.data = ArrayList()
                    recyclerView.adapter = adapter
                    return true
                }

                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    searchAdapter.data = ArrayList()
                    recyclerView.adapter = searchAdapter
                    return true
                }

            })
            (menuItem.actionView as SearchView?)?.let {
                it.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    // Filtering runs only on submit, as a case-insensitive substring match on the
                    // name over the full list; for example, "ali" matches "Alisher". Returning
                    // false keeps the SearchView's default submit handling.
                    override fun onQueryTextSubmit(query: String): Boolean {
                        val newList = adapter.data.filter {
                            it.name.lowercase().contains(query.lowercase())
                        }
                        searchAdapter.data = newList
                        return false
                    }

                    // Typing alone changes nothing; the list updates only on submit.
                    override fun onQueryTextChange(newText: String?): Boolean {
                        return false
                    }

                })
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        adapter.onItemClickListener = onItemClickListener
        // Both lists share one selection, so picks made in search results are sent too.
        searchAdapter.selectedItems = adapter.selectedItems
        searchAdapter.onItemClickListener = onItemClickListener
        val viewModel = GapApplication.dataCenterConnection.of(ContactsViewModel::class.java)
        timber.log.Timber.d("View Model set up")
        // The current value is shown at once, or an empty list if none has arrived yet; the
        // observer then replaces the data on each change.
        adapter.data = viewModel.notRegisteredContactsData.value ?: ArrayList()
        viewModel.notRegisteredContactsData.observe(viewLifecycleOwner, Observer<ArrayList<User>> { users ->
            timber.log.Timber.d("Users changed $users")
            adapter.data = users ?: ArrayList()
        })
        viewModel.getDeviceContacts()
        // The shared selection is sent, and only if the host activity is a ChatListener.
        fab.setOnClickListener {
            (activity as? ChatListener)?.onIdsSelected(adapter.selectedItems)
        }
    }

    /**
     * While search is open, back only collapses it and the press is consumed. Otherwise it returns
     * false so the caller handles back.
     */
    override fun handleBackPress(): Boolean {
        return if (toolbar.hasExpandedActionView()) {
            toolbar.collapseActionView()
            true
        } else false
    }

    private val onItemClickListener = object : ContactsListAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            (recyclerView.adapter as ContactsListAdapter).toggleSelection(position)
            if (adapter.selectedItems.size > 0) {
                if (!fab.isShown) {
                    fab.show()
                }
            } else {
                if (fab.isShown) {
                    fab.hide()
                }
            }
        }
    }

    class ContactsListAdapter : RecyclerView.Adapter<ContactsListAdapter.ContactHolder>() {
        /**
         * Membership uses User equality. Only this row is rebound to redraw its check mark.
         */
        fun toggleSelection(position: Int) {
            if (selectedItems.contains(data[position])) {
                selectedItems.remove(data[position])
            } else {
                selectedItems.add(data[position])
            }
            notifyItemChanged(position)
        }

        /**
         * Replacing the list redraws every row. The selection is not cleared, so ticked users stay
         * ticked when they show up again.
         */
        var data: List<User> = ArrayList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int {
            return data.size
        }

        var onItemClickListener: OnItemClickListener? = null
        /**
         * This is a var so the fragment can give the search adapter the same list instance.
         */
        var selectedItems = ArrayList<User>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsListAdapter.ContactHolder {
            return ContactHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false))
        }

        override fun onBindViewHolder(holder: ContactHolder, position: Int) {
            holder.bind(data[position])
            // INVISIBLE rather than GONE keeps the check mark's space, so rows keep the same
            // layout whether ticked or not.
            holder.itemView.imageViewSelected.visibility = if (selectedItems.contains(data[position])) View.VISIBLE else View.INVISIBLE
            holder.itemView.setOnClickListener {
                onItemClickListener?.onItemClick(it, position)
            }
        }

        interface OnItemClickListener {
            fun onItemClick(view: View, position: Int)
        }

        /**
         * Each holder makes one avatar drawable and sets it on the image view once in init. bind
         * only points that drawable at the new user.
         */
        inner class ContactHolder(view: View) : BaseRecyclerAdapter.BaseViewHolder(view) {
            private val avatar = UserProfilePhotoDrawable(view.context)
            fun bind(user: User) {
                with(itemView) {
                    textViewUserName.text = user.name
                    textViewPhoneNumber.text = PhoneUtils.formatPhoneNumber(user.phoneNumber)
                    avatar.getAvatar().setUser(user)
                }
            }

            init {
                with(itemView) {
                    imageViewAvatar.setImageDrawable(avatar)
                    imageViewAvatar.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
            }
        }
    }
}
