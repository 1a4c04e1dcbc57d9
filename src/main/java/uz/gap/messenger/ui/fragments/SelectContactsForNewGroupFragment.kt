/*
 * Lets the user pick contacts from a name-sorted list and, when the floating button is pressed,
 * hands the picked users to the activity's Navigable.onUsersRemoved. Each ContactsViewModel users
 * update is sorted off the main thread and stored in data, which search filters on submit. Taps
 * toggle selection in the adapter, and toggleSelection compares the counts before and after to
 * show or hide the button.
 */
package uz.gap.messenger.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.ViewIds
import uz.gap.messenger.dataLayer.User
import uz.gap.messenger.ext.subscribeKt
import uz.gap.messenger.ui.adapters.SelectContactsListAdapter
import uz.gap.messenger.ui.base.BaseFragment
import uz.gap.messenger.ui.base.CanHandleBackPress
import uz.gap.messenger.ui.base.Navigable
import uz.gap.messenger.ui.controllers.ContactsViewModel

class SelectContactsForNewGroupFragment : BaseFragment(), CanHandleBackPress,
    SelectContactsListAdapter.CallBack {


    companion object {
        fun newInstance(): SelectContactsForNewGroupFragment {
            return SelectContactsForNewGroupFragment()
        }
    }

    private val adapter = SelectContactsListAdapter(this)
    /**
     * Holds the full sorted list; search always filters from here, not from what the adapter
     * currently shows.
     */
    private val data = ArrayList<User>()
    /**
     * Count before the latest toggle, used only to spot crossings between zero and one.
     */
    private var lastSelectedItemsCount = 0
    private var selectedItemsCount = 0

    /**
     * Shows the button on 0→1 and hides it on 1→0. Example: picking three contacts shows it, then
     * does nothing on 1→2 and 2→3; unpicking all does nothing until 1→0 hides it.
     */
    private fun toggleSelection(position: Int) {
        adapter.toggleSelection(position)
        lastSelectedItemsCount = selectedItemsCount
        selectedItemsCount = adapter.getSelectedItemCount()

        if (selectedItemsCount == 1 && lastSelectedItemsCount == 0) {
            view!!.findViewById<FloatingActionButton>(ViewIds.fab).show()
        } else if (selectedItemsCount == 0 && lastSelectedItemsCount == 1) {
            view!!.findViewById<FloatingActionButton>(ViewIds.fab).hide()


        }

    }

    override fun onItemClick(view: View?, position: Int) {
        toggleSelection(position)
    }

    /**
     * Long presses leave the selection unchanged.
     */
    override fun onItemLongClick(view: View?, position: Int) {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = LayoutInflater.from(context).inflate(R.layout.fragment_creat_group, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view!!.findViewById<Toolbar>(ViewIds.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.title = "Create a new group"

        toolbar.inflateMenu(R.menu.menu_search)

        toolbar.setNavigationOnClickListener {
            fragmentManager?.popBackStack()
        }


        val toolbar2 = view!!.findViewById<Toolbar>(ViewIds.toolbar)
        val item = toolbar2?.menu?.findItem(R.id.search)
        // The search field starts collapsed.
        item?.collapseActionView()
        val searchView = item?.actionView as SearchView?
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // This is a case-insensitive substring match on name; an empty query would match
                // everyone, since indexOf of an empty string is 0.
                adapter.setData(data.filter { it.name.lowercase().indexOf(query.lowercase())>=0 } )
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }

        })

        val recyclerView = view.findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        adapter.setCallBack(this)

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed.
        GapApplication.dataCenter.get(ContactsViewModel::class.java).users.observe(viewLifecycleOwner,
            Observer {
                // Sorting runs on the computation scheduler; data and the adapter are then
                // replaced together on the main thread, which keeps search and display on the same
                // list.
                it?.let { contacts ->
                    Single.just(
                        contacts.sortedWith(
                            UserNameComparator()
                        )
                    ).subscribeOn(
                        Schedulers.computation()).observeOn(
                        AndroidSchedulers.mainThread())
                        .subscribeKt(Consumer { sorted: List<User> ->
                            // Keep the full list for searching
                            data.clear()
                            data.addAll(sorted)
                            this.adapter.setData(sorted)
                        })
                }
            })
        // as? yields null for an activity that isn't Navigable, and the click then does nothing.
        view.findViewById<FloatingActionButton>(ViewIds.fab).setOnClickListener {
            ((activity as? Navigable))?.onUsersRemoved(
                adapter.getSelectedItems()
            )
        }
    }

    /**
     * Returns false, so this screen never consumes the back press itself.
     */
    override fun handleBackPress(): Boolean {
        return false
    }

}
