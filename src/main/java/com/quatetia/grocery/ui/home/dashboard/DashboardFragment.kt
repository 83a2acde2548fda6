/*
 * Shows the grocery lists screen: a RecyclerView of lists fed by DashboardViewModel, with
 * favourite and recent item counts from ListDetailViewModel pushed into the same adapter. Tapping
 * a list opens a ListDetailFragment in the activity's container, a long tap on a user list turns
 * on selection for bulk delete, and a settings tap goes through ListSettingsActivity, whose result
 * is written back through both view models. On view creation it also asks ItemViewModel for item
 * data, but only when PrefManager has none, and for subscription data, and stores successful
 * results in PrefManager. A BillingClient is then connected, and once subscription SKU details
 * load, the existing subscriptions are queried and matched against the stored order id.
 */
package com.quatetia.grocery.ui.home.dashboard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseFragment
import com.quatetia.grocery.base.ScreenState
import com.quatetia.grocery.data.Subscription
import com.quatetia.grocery.room.entity.DashboardAndGroceryDetail
import com.quatetia.grocery.room.entity.DashboardItem
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.home.listdetail.ListDetailFragment
import com.quatetia.grocery.ui.home.listdetail.ListDetailViewModel
import com.quatetia.grocery.ui.home.listsettings.ListSettingsActivity
import com.quatetia.grocery.ui.home.upgrade.UpgradeFragment
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.DialogListener
import com.quatetia.grocery.util.PrefManager
import com.quatetia.grocery.util.dialog.DialogAddListBottomSheet
import com.quatetia.grocery.util.dialog.DialogUpgrade
import com.quatetia.grocery.util.makeGone
import com.quatetia.grocery.util.makeVisible
import com.quatetia.grocery.util.showToast
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.text.SimpleDateFormat
import timber.log.Timber

/**
 * Handles the adapter's item callbacks, one click handler shared by the add button, the delete
 * label and the account label, and the purchase listener that is passed to the BillingClient
 * builder.
 */
class DashboardFragment : BaseFragment(),DashboardAdapter.OnDashboardItemClickListener, View.OnClickListener, PurchasesUpdatedListener {


    /**
     * Assigned in setupBillingClient; updateSubscription reads it, and it runs only from the SKU
     * details callback, after this has been built.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Holds the SKU details from the last successful query in setupBillingClient.
     */
    private var skuList:List<SkuDetails>?=null
    private var purchasesResult: List<Purchase>? = null
    /**
     * Set to true in updateSubscription when a queried purchase carries the order id stored in
     * PrefManager.
     */
    private var purchaseOrderIdFind: Boolean = false
    /**
     * Gate for updateSubscription: set true once SKU details load, and cleared only when a
     * non-empty purchase list is processed, so an empty result leaves it set.
     */
    private var isBillingSetup = false



    private lateinit var adapter: DashboardAdapter
    /**
     * Chosen from the tapped position in onDashboardItemClick and passed to ListDetailFragment as
     * an argument.
     */
    private var itemType = 0
    private lateinit var homeActivity: HomeActivity
    /**
     * Assigned only by the list observer; onSettingsClick indexes it by adapter position, so a
     * settings tap before the first emission would hit an uninitialized lateinit.
     */
    private lateinit var dashboardItemList: ArrayList<DashboardAndGroceryDetail>
    /**
     * Both lazy view models read homeActivity.application, so their first access must come after
     * homeActivity is assigned in onViewCreated, which it does.
     */
    private val listDetailViewModel : ListDetailViewModel by lazy {
        ViewModelProvider(this, ListDetailViewModel.ListDetailViewModelFactory(
            homeActivity.application
        )).get(ListDetailViewModel::class.java)
    }
    private val viewModel : DashboardViewModel by lazy {
        ViewModelProvider(this, DashboardViewModel.DashboardViewModelFactory(
            homeActivity.application
        )).get(DashboardViewModel::class.java)
    }

    /**
     * Built through a factory that is given a fresh ItemViewModelImpl.
     */
    private val itemViewModel: ItemViewModel by lazy {
        ViewModelProvider(
            this,
            ItemViewModel.ItemViewModelFactory(ItemViewModelImpl())
        ).get(ItemViewModel::class.java)
    }
    private var mItemTouchHelper: ItemTouchHelper? = null

    companion object {
        /**
         * Returns the fragment typed as BaseFragment for callers that swap fragments generically.
         */
        fun newInstance(): BaseFragment {
            return DashboardFragment()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so fields such as billingClient and
        // the billing flags outlive the view, which is rebuilt in onViewCreated.
        setRetainInstance(true
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Marks the list tab in the activity's bottom navigation; activity!! throws if the
        // fragment is not attached.
        activity!!.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_list
        // The adapter starts empty and is filled by the dashboardItemList observer below.
        adapter = DashboardAdapter(arrayListOf(),this)
        homeActivity = activity as HomeActivity
        // The toolbar from this layout becomes the activity's action bar each time the view is
        // created.
        homeActivity.setSupportActionBar(view.findViewById(R.id.item_toolbar))
        homeActivity.supportActionBar!!.title = getString(R.string.lists)
        // setEmailString and setListeners use requireView, which already returns the inflated view
        // during onViewCreated.
        setEmailString()
        setListeners()
        view.findViewById<RecyclerView>(R.id.rv_dashboard_list).let {
            it.adapter = adapter
        }
        // Observers end with this view, so a view made again (back from a list) adds no second set.
        listDetailViewModel.getFavouriteItem().observe(viewLifecycleOwner) {
            adapter.updateFavCount(it.size)
        }
        listDetailViewModel.getRecentItem().observe(viewLifecycleOwner){
            adapter.updateRecentCount(it.size)
        }
        viewModel.dashboardItemList.observe(viewLifecycleOwner){ list->
            dashboardItemList = list as ArrayList<DashboardAndGroceryDetail>
            when {
                list.isEmpty() -> {
                    // Seed the three built-in lists on first launch
                    for (count in 0..2) {
                        viewModel.addDashboardItem(DashboardItem().addDefaultItems(count))
                    }
                    // The adapter is given the still-empty list; the seeded items show up only
                    // when the source emits again.
                    adapter.updateAdapter(dashboardItemList)
                }
                list.isNotEmpty() -> {
                    adapter.updateAdapter(dashboardItemList)
                }
            }
        }
        // Item data is fetched only when PrefManager reports none cached; otherwise only the
        // subscription request below runs.
        if (!PrefManager.isItemDataAvailable()){
            itemViewModel.getItemData()
            itemViewModel.browseState.observe(viewLifecycleOwner, { state ->
                updateUI(state)
            })
        }
        // The subscription is requested on every view creation; its result arrives on the same
        // browseState as item data, so processInventoryState tells them apart by state type.
        itemViewModel.getSubscription()
        itemViewModel.browseState.observe(viewLifecycleOwner, { state ->
            updateUI(state)
        })
        setupBillingClient()
        // The account label is hidden after setListeners has attached its click handler, so the
        // upgrade branch of onClick cannot be reached from it while it stays gone.
        view.findViewById<AppCompatTextView>(R.id.tv_account_type)?.visibility = View.GONE
    }

    /**
     * Only Render states are acted on; every other ScreenState falls through without effect.
     */
    private fun updateUI(itemState: ScreenState<ItemState>) {
        when (itemState) {
            is ScreenState.Render -> {
                processInventoryState(itemState.renderState)
            }
            else -> {}
        }
    }

    private fun processInventoryState(renderState: ItemState) {
        when (renderState) {
            is ItemState.Success -> {
                PrefManager.setItemDataPref(renderState.response.data)
            }

            is ItemState.SubscriptionSuccess -> {
                val subscription = renderState.response.data
                // A price of 0 is treated as no paid plan, and nothing is stored.
                if (subscription.productPrice!=0){
                    // endDate is divided by 1000 before conversion, for example 1700000000000
                    // becomes 1700000000, so it is taken as milliseconds and passed on as seconds.
                    val purchaseDate = Constants.epochToDateString((subscription.endDate) / 1000)
                    Timber.d("product purchaseTime " + purchaseDate)
                    // The !! throws if epochToDateString returned null for this value.
                    PrefManager.setSubscribeDetail(purchaseDate!!,subscription.productId,subscription.productPrice)
                }
            }
            else -> {
                Log.d("TAG", "processInventoryState: ")
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.dashboard_list_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.item_settings -> {

            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the add-list bottom sheet on the activity's fragment manager; the list is created only
     * when the sheet reports a create click.
     */
    private fun createNewItem() {
        homeActivity.supportFragmentManager.let { supportFragmentManager->
            DialogAddListBottomSheet(object : DialogAddListBottomSheet.BottomSheetListLister {
                override fun onCreateClick(listName: String) {
                    // The name is stored as given; this callback does no check for blank or
                    // duplicate titles.
                    viewModel.addDashboardItem(DashboardItem(title = listName))
                    requireView().findViewById<AppCompatTextView>(R.id.tv_del_items).makeGone()
                }
            }).show(supportFragmentManager,"bottomSheetAddList")
        }
    }

    /**
     * Leaves selection mode first, then maps the position to an item type: 1 gives
     * FAVOURITE_ITEMS, 2 gives RECENT_ITEMS, and any other position, such as 0 or 5, gives
     * NORMAL_ITEMS.
     */
    override fun onDashboardItemClick(position: Int, dashboardItem : DashboardAndGroceryDetail) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_del_items).makeGone()
        adapter.hideSelectionChecks()
        itemType = when (position) {
            1 -> Constants.FAVOURITE_ITEMS
            2 -> Constants.RECENT_ITEMS
            else -> Constants.NORMAL_ITEMS
        }
        homeActivity.supportFragmentManager?.beginTransaction()?.let {transaction->
            with(transaction) {
                // The detail screen is added on top of this fragment rather than replacing it, and
                // the "dashboard" back stack entry lets Back remove it.
                add(
                    R.id.container,
                    ListDetailFragment().apply {
                        arguments = Bundle().apply {
                            putParcelable(ListDetailFragment.EXTRA_DASHBOARD_ITEM, dashboardItem)
                            putInt(ListDetailFragment.EXTRA_ITEM_TYPE, itemType)
                        }
                    }
                )
                addToBackStack("dashboard")
                commit()
            }
        }
    }

    override fun onDashboardItemLongClick(
        itemView: View,
        dashboardItem: DashboardAndGroceryDetail,
        position: Int
    ) {
        // The first three lists are built in and cannot be selected for deletion
        if (position>2){
            // Turns on checkboxes in the adapter and shows the delete label that starts the bulk
            // delete in onClick.
            adapter.showSelectionChecks()
            requireView().findViewById<AppCompatTextView>(R.id.tv_del_items).makeVisible()
        }
    }

     override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RC_LIST_SETTINGS must match the request code used in onSettingsClick. Results from other requests,
        // and cancelled results, are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.RC_LIST_SETTINGS) {
            // The "listItem" key must match the extra that onSettingsClick sends.
            val updatedItem = data?.getParcelableExtra<DashboardAndGroceryDetail>("listItem")
            if (updatedItem?.dashboardItem != null) {
                // The list record is updated first, then each of its grocery details is updated
                // one by one through ListDetailViewModel.
                viewModel.updateDashboardItem(updatedItem.dashboardItem!!)
            }
            if (updatedItem?.groceryDetailList != null) {
                for (item in updatedItem!!.groceryDetailList!!){
                    listDetailViewModel.updateGroceryItem(item)

                }
            }
        }
    }
    /**
     * Leaves selection mode before opening settings for the list at this position, so
     * dashboardItemList must be in the same order as the adapter's rows.
     */
    override fun onSettingsClick(position: Int) {
        adapter.hideSelectionChecks()
        requireView().findViewById<AppCompatTextView>(R.id.tv_del_items).makeGone()
        Intent(homeActivity,ListSettingsActivity::class.java).apply {
            putExtra("listItem", dashboardItemList[position])
            startActivityForResult(this, Constants.RC_LIST_SETTINGS)
        }
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        mItemTouchHelper!!.startDrag(viewHolder)
    }

    /**
     * Each branch compares the clicked view by identity with a view looked up again from the
     * current layout.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<AppCompatTextView>(R.id.tv_account_type)){
            activity?.let {
                val supportFragmentManager = it.supportFragmentManager
                supportFragmentManager.beginTransaction()
                    .add(
                        R.id.container,
                        UpgradeFragment()
                    ).addToBackStack("upgrade").commit()
            }

        }
        else if (v == requireView().findViewById<AppCompatTextView>(R.id.tv_del_items)){
            homeActivity.showAlertDialog("Delete Selected Items?",
                "OK",
                "CANCEL",
                object : DialogListener {
                    override fun onOkClicked() {
                        Timber.d("---->>>> size " + adapter.checkedItems.size)
                        // With nothing checked, only a toast is shown: the loop below does
                        // nothing, and selection mode still closes.
                        if (adapter.checkedItems.isEmpty()) {
                            activity?.let {
                                it.showToast("No items selected!")
                            }
                        }
                        adapter.checkedItems.forEach {
                            Timber.d(" itemId " + it)
                            // Each checked entry is deleted through the view model on its own,
                            // with no batching.
                            viewModel.deleteDashboardItem(it)
                        }
                        adapter.hideSelectionChecks()
                        requireView().findViewById<AppCompatTextView>(R.id.tv_del_items).makeGone()
                    }

                    // Cancel leaves selection mode without deleting anything.
                    override fun onCancelClicked() {
                        adapter.hideSelectionChecks()
                        requireView().findViewById<AppCompatTextView>(R.id.tv_del_items).makeGone()
                    }
                })
        }
        else if (v == requireView().findViewById<FloatingActionButton>(R.id.fab_add_list)){
            createNewItem()
        }
    }

    /**
     * Shows an upgrade dialog whose upgrade button adds UpgradeFragment on top of the container
     * under the "upgradeFragment" back stack entry.
     */
    private fun showUpgradeDialog(){
        val upgrade = DialogUpgrade(
            homeActivity,
            object : DialogUpgrade.UpgradeDialogListener {
                override fun onUpgradeClick() {
                    homeActivity.supportFragmentManager.beginTransaction()
                        .add(
                            R.id.container,
                            UpgradeFragment()
                        ).addToBackStack("upgradeFragment").commit()
                }
            })
        upgrade.show(homeActivity.supportFragmentManager, "upgradeDialog")
    }

    /**
     * All three views route to this fragment's onClick, which tells them apart by view identity.
     */
    private fun setListeners() {
        requireView().findViewById<FloatingActionButton>(R.id.fab_add_list).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_del_items).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_account_type).setOnClickListener(this)
    }

    private fun setEmailString() {
        // If getUserPref returns null, the safe call yields null, and string concatenation shows
        // it as the word null.
        val emailText = getString(R.string.signed_in_as)+ " " +PrefManager.getUserPref()?.email
        requireView().findViewById<AppCompatTextView>(R.id.tv_signed_in_as).text = emailText
    }

    /**
     * Queries active "subs" purchases and, for the one whose order id matches the stored order id,
     * works out a new end time from the stored purchase time and the plan.
     */
    private fun updateSubscription() {
        billingClient.queryPurchasesAsync("subs") { billingResult, purchasesList ->
            if (isBillingSetup) {
                if (purchasesList.isNotEmpty()) {
                    purchasesResult = purchasesList
                    isBillingSetup = false
                    for (purchase in purchasesList) {
                        if (purchase.orderId == PrefManager.getSubOrderId()) {
                            purchaseOrderIdFind = true
                            if (purchase.orderId == PrefManager.getSubOrderId()) {
                                var time = ""
                                var price = 0
                                // The plan is taken from the purchase's last SKU: weekly adds 7
                                // days at price 5, monthly adds 30 days at price 9, and yearly
                                // adds 365 days at price 50; any other SKU leaves time empty, so
                                // nothing is stored.
                                when (purchase.skus.last()) {
                                    "sub_weekly" -> {
                                        time = Constants.compareAndCalculateDate(
                                            PrefManager.getSubPurchaseTime(), 7)!!
                                        price = 5;
                                    }
                                    "sub_monthly" -> {
                                        time = Constants.compareAndCalculateDate(
                                            PrefManager.getSubPurchaseTime(), 30)!!
                                        price = 9;
                                    }
                                    "sub_yearly" -> {
                                        time = Constants.compareAndCalculateDate(
                                            PrefManager.getSubPurchaseTime(), 365)!!
                                        price = 50;
                                    }
                                }
                                if (time.isNotEmpty()) {
                                    purchase.orderId?.let {
                                        PrefManager.setSubscribeDetail(time,
                                            it,
                                            price)
                                    }
                                    Timber.d("caluclated time ------------ " + time)
                                    // endDate parses time with the pattern yyyy-MM-dd HH:mm:ss, so
                                    // compareAndCalculateDate must return a string in that format
                                    // or parse throws.
                                    val subscription = Subscription(
                                        isFree = false,
                                        endDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).time,
                                        startDate = Constants.getCurrentDateTime()!!.time,
                                        productId = purchase.orderId ?: continue,
                                        productPrice = price
                                    )

                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the client with pending purchases enabled and this fragment as the listener, then
     * starts the connection. updateSubscription runs only after both the connection and the SKU
     * details query succeed.
     */
    private fun setupBillingClient(){
        billingClient = BillingClient.newBuilder(requireActivity())
            .enablePendingPurchases()
            .setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // These three ids are the same SKU strings that updateSubscription's when
                    // branches match.
                    val skuIds = listOf("sub_weekly", "sub_monthly", "sub_yearly")
                    val paramsSubInApp = SkuDetailsParams.newBuilder()
                        .setSkusList(skuIds).setType(BillingClient.SkuType.SUBS).build()
                    billingClient.querySkuDetailsAsync(
                        paramsSubInApp
                    ) { billingResult, skuDetailsList ->

                        if (billingResult.responseCode == 0) {
                            if (skuDetailsList != null) {
                               skuList = skuDetailsList
                                // The gate is raised before updateSubscription runs, because that
                                // method does nothing while it is false.
                                isBillingSetup = true
                                updateSubscription()
                            } else {
                                Timber.d("Sku List Empty")
                            }
                        } else {
                            Timber.d("Sku Response Empty Code : "+ billingResult.responseCode)
                        }

                    }
                }
            }
            // A disconnect is only logged; no reconnect is attempted here.
            override fun onBillingServiceDisconnected() {
                Timber.d("billing disconnected")
            }
        })
    }


    /**
     * Required by PurchasesUpdatedListener, which is registered in setupBillingClient; purchase
     * updates pushed by the client are not handled in this body.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {

    }

}
