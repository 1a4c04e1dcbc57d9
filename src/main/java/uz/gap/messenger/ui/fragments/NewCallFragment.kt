/*
 * Shows the user's contacts in one list, newest lastSeen first, and lets a toolbar search narrow
 * them by name. Picking a contact opens a conversation with that user through the host activity.
 * Two ContactsListAdapter instances share one RecyclerView. The main adapter holds the full sorted
 * list from ContactsViewModel, and the search adapter holds filtered results only while the search
 * action view is expanded. Expanding or collapsing the search item swaps which adapter is
 * attached, and a back press first collapses an open search.
 */
package uz.gap.messenger.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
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
import uz.gap.messenger.ui.base.Navigable
import uz.gap.messenger.ui.controllers.ContactsViewModel

class NewCallFragment : BaseFragment(), CanHandleBackPress,
	ContactsListAdapter.Callback {

	/**
	 * Returns true only after collapsing an expanded search view, so the caller treats the press
	 * as consumed; otherwise false lets normal back handling go on.
	 */
	override fun handleBackPress(): Boolean {
		return if (requireView().findViewById<Toolbar>(R.id.toolbar).hasExpandedActionView()) {
			requireView().findViewById<Toolbar>(R.id.toolbar).collapseActionView();
			true
		}else false
	}

	companion object{
		fun newInstance(): NewCallFragment {
			return NewCallFragment()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return LayoutInflater.from(context).inflate(R.layout.fragment_new_call, container, false)
	}


	/**
	 * Both adapters report selections back to this fragment; searchAdapter holds data only while a
	 * search is open.
	 */
	private val adapter = ContactsListAdapter(this)
	private val searchAdapter = ContactsListAdapter(this)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationIcon(R.drawable.ic_arrow_back)
		requireView().findViewById<Toolbar>(R.id.toolbar)?.setTitle("New Call")
		requireView().findViewById<Toolbar>(R.id.toolbar)?.inflateMenu(R.menu.menu_search)
		requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener(object :View.OnClickListener{
			override fun onClick(view: View) {
				// The back arrow pops the top back-stack entry rather than finishing the activity.
				fragmentManager?.popBackStack()
			}
		})

		requireView().findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.search)?.apply {

			setOnActionExpandListener(object : MenuItem.OnActionExpandListener{
				override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
					requireView().findViewById<AppCompatTextView>(R.id.textViewContacts).visibility = View.GONE
					// Clearing on both expand and collapse means each new search starts with no
					// results until text is typed, so old matches never reappear.
					searchAdapter.setData(arrayListOf())
					requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = searchAdapter
					return true
				}

				override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
					requireView().findViewById<AppCompatTextView>(R.id.textViewContacts).visibility = View.VISIBLE
					searchAdapter.setData(arrayListOf())
					requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
					return true
				}
			})

			(actionView as SearchView?)?.apply {
				setOnQueryTextListener(object : SearchView.OnQueryTextListener {
					// Case-insensitive filter of the loaded contacts by name
					override fun onQueryTextChange(newText: String?): Boolean {
						// Filters the main adapter's current data, so results follow the latest
						// observed sort. For example, "ali" matches both "Alisher" and "Vali", and
						// an empty query matches every contact, because indexOf("") is 0.
						val data = adapter.getData().filter { user->user.name.lowercase().indexOf(newText!!.lowercase())>=0 }
						searchAdapter.setData(data)
						return false
					}
					override fun onQueryTextSubmit(query: String?): Boolean {
						return false
					}
				})
			}

		}


		requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
		requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter



		// Reads the current value synchronously so the list fills at once; a null value, meaning
		// nothing is loaded yet, gives an empty list.
		val contacts = GapApplication.controllers().of(ContactsViewModel::class.java).users.value
		(contacts
			?.sortedByDescending { it.lastSeen }
			?: arrayListOf())
			.run { adapter.setData(this) }
		adapter.setCallback(this)
		searchAdapter.setCallback(this)

		// Each later update is sorted on the computation scheduler and handed to the adapter on
		// the main thread; observation is bound to the view lifecycle, so it stops when the view
		// is destroyed.
		GapApplication.controllers().of(ContactsViewModel::class.java).users.observe(viewLifecycleOwner, Observer { users ->
			users?.apply {
				subscribeKt(Single.just(sortedByDescending { it.lastSeen })
					.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
					.observeOn(AndroidSchedulers.mainThread()), Consumer { sorted ->
					adapter.setData(sorted)
				})
			}
		})



	}

	override fun onContactSelected(user: User) {
		// Collapses the search first, so returning to this screen shows the full list.
		requireView().findViewById<Toolbar>(R.id.toolbar).apply { if (hasExpandedActionView()) collapseActionView() }
		if (activity != null){
			// The cast throws if the activity is not Navigable; the exception is only logged, so
			// the selection then has no effect.
			try {
				(activity as Navigable).onChatSelected(UserConversation(Dialog2(TargetPeer.forUser(user.id))))
			}catch (exp:Exception){
				timber.log.Timber.d(exp)
			}
		}
	}

}
