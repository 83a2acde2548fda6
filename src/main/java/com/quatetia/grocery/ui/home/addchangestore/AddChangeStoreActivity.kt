/*
 * Lets the user choose a store for an item, and add, rename or delete stores. The item name comes
 * from the launching intent. The store list is observed from the ViewModel and copied into
 * storeList, which the duplicate check and the adapter's position-based callbacks read. Renames
 * and deletes go through a dialog and then the ViewModel. The updated list then arrives through
 * the observer rather than through a local edit of the adapter. Done returns the adapter's checked
 * store string as an activity result under "storeStr".
 */
package com.quatetia.grocery.ui.home.addchangestore

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.room.entity.LocalStore
import com.quatetia.grocery.ui.home.listsettings.ListSettingsActivity
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.DialogListener
import com.quatetia.grocery.util.dialog.DialogEditName
import kotlinx.android.synthetic.main.activity_add_chnage_store.*

class AddChangeStoreActivity : BaseActivity(), View.OnClickListener, AddChangeStoreAdapter.OnStoreClickListener {
    private lateinit var adapter: AddChangeStoreAdapter
    private var storeList: ArrayList<LocalStore> = arrayListOf()
    // Built lazily, on first access in onCreate, through the factory that passes in the
    // Application.
    private val viewModel: AddChangeStoreViewModel by lazy {
        val viewModelFactory =
            AddChangeStoreViewModel.AddChangeStoreViewModelFactory(application)
        ViewModelProvider(
            this,
            viewModelFactory
        ).get(AddChangeStoreViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setListeners()
        // This must run before the observer is registered: the observer calls
        // adapter.updateAdapter, and the lateinit adapter would throw
        // UninitializedPropertyAccessException if it were not set yet.
        populateRecyclerView()
        tv_item_name.text = intent.getStringExtra(Constants.ITEM_NAME_EXTRA)

        viewModel.storeList.observe(this) {
            // storeList is replaced on each emission, so later position lookups and duplicate
            // checks use the latest list.
            storeList = it as ArrayList<LocalStore>
            adapter.updateAdapter(it)
        }
    }

    override fun getLayout(): Int = R.layout.activity_add_chnage_store

    override fun onClick(v: View?) {
        when (v) {
            tv_done -> {
                val storeStr = adapter.getCheckedItem()
                // An empty string means no store is checked, so the screen takes the normal back
                // action instead of setting RESULT_OK.
                if (storeStr.isNotEmpty()) {
                    val intent = Intent(this, ListSettingsActivity::class.java)
                    intent.putExtra("storeStr", storeStr)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    onBackPressed()
                }

            }
            tv_add -> {
                val storeName = et_store_name.text.toString()
                if (storeName.isEmpty()) {
                    showToast("Please enter Store Name!")
                } else {
                    val localStore = LocalStore(name = storeName)
                    // The check is an exact, case-sensitive name match against the last observed
                    // list, so "Market" and "market" both pass.
                    if (storeList.any { it.name == localStore.name }) {
                        showToast("Store already exists!")
                    } else {
                        viewModel.addStore(localStore)
                        et_store_name.text?.clear()
                        Constants.hideKeyboard(et_store_name)
                    }
                }
            }
        }
    }

    override fun onEditStoreClick(position: Int, prevStoreName: String) {
        val editNameDialogListener = object : DialogEditName.OnEditNameDialogListener {
            override fun onEditNameDoneClick(name: String) {
                // This changes the entity in place at the position captured when the dialog was
                // opened, then saves it.
                storeList[position].name = name
                viewModel.updateStore(storeList[position])
            }
        }
        val fragment = DialogEditName(this, editNameDialogListener, storeName = prevStoreName)
        fragment.show(supportFragmentManager, "editNameDialog")
    }

    override fun onDeleteClick(position: Int) {
        val dialogListener = object : DialogListener {
            override fun onOkClicked() {
                val localStore = storeList[position]
                // The !! throws if this store has no id.
                viewModel.deleteStore(localStore.id!!)
            }

            override fun onCancelClicked() {

            }
        }
        // The message uses the name at the tapped position when the dialog opens, before any
        // confirmation.
        showAlertDialog("Do you want to delete store: ${storeList[position].name}?", "Delete", "Cancel", dialogListener)
    }

    private fun populateRecyclerView() {
        adapter = AddChangeStoreAdapter(storeList, this@AddChangeStoreActivity)
        rv_store.adapter = adapter
    }

    private fun setListeners() {
        tv_done.setOnClickListener(this)
        tv_add.setOnClickListener(this)
    }
}
