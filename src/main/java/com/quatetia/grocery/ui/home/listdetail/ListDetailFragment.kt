/*
 * Shows the items of one grocery list, or the favourite or recent items, in a RecyclerView, and
 * sends every user edit back through ListDetailViewModel, whose observed LiveData then refreshes
 * the screen. onViewCreated reads the arguments and builds the defaults, the adapter, the budget
 * panel and the billing client. onResume then subscribes to the item source chosen by itemType and
 * sorts and groups the items. itemList holds the full list, while filteredList, when non-null,
 * holds the subset chosen in the add-items screen. Bulk menu actions briefly swap filteredList
 * into itemList so that adapter positions index the rows on screen, then put it back. Pickers
 * started for a result return through onActivityResult, which depends on groceryDetail,
 * selectedItemPositions and currentEditItemPosition being set before each picker was launched.
 */
package com.quatetia.grocery.ui.home.listdetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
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
import com.quatetia.grocery.data.Item
import com.quatetia.grocery.data.Subscription
import com.quatetia.grocery.room.entity.DashboardAndGroceryDetail
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.home.addchangecategory.AddChangeCategoryActivity
import com.quatetia.grocery.ui.home.addchangestore.AddChangeStoreActivity
import com.quatetia.grocery.ui.home.additem.AddItemActivity
import com.quatetia.grocery.ui.home.dashboard.DashboardViewModel
import com.quatetia.grocery.ui.home.listsettings.ListSettingsActivity
import com.quatetia.grocery.ui.home.recipedetail.listselection.ListSelectionActivity
import com.quatetia.grocery.ui.home.upgrade.UpgradeFragment
import com.quatetia.grocery.ui.home.upgrade.UpgradeViewModel
import com.quatetia.grocery.ui.home.upgrade.UpgradeViewModelImpl
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import com.quatetia.grocery.util.dialog.DialogAddBudget
import com.quatetia.grocery.util.dialog.DialogEditNotes
import com.quatetia.grocery.util.dialog.DialogEditPriceAndQuantity
import com.quatetia.grocery.util.dialog.DialogItemOptions
import com.quatetia.grocery.util.dialog.DialogReview
import com.quatetia.grocery.util.dialog.DialogUpgrade
import com.quatetia.grocery.util.makeGone
import com.quatetia.grocery.util.makeVisible
import com.quatetia.grocery.util.observeInstead
import com.quatetia.grocery.util.showToast
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import timber.log.Timber

/**
 * The fragment is itself the listener for every dialog, for the adapter and for the billing
 * client, so all of their callbacks land here and are saved through viewModel.
 */
class ListDetailFragment : BaseFragment(), View.OnClickListener,
    DialogItemOptions.OnItemOptionsClick, DialogEditPriceAndQuantity.OnUpdateQuantityPriceListener,
    DialogEditNotes.OnEditNotesListener, DialogAddBudget.OnAddBudgetDialogListener,
    GroceryAdapter.OnGroceryListClickListener, PurchasesUpdatedListener {

    /**
     * Set in onViewCreated. The lazy view models read its application, so none of them may be
     * touched before onViewCreated runs.
     */
    private lateinit var homeActivity: HomeActivity
    /**
     * Holds the category of the previous item while a sorted list is walked, so only the first
     * item of each run of one category is flagged. The add-items result starts from whatever value
     * the last grouping in onResume left here.
     */
    var category: String = ""
    /**
     * Holds the header flag of the most recently processed item. The add-items result copies it
     * into each new GroceryDetail.
     */
    var isShowCategory = false
    /**
     * Toggled by tv_show_hide. onGroceryItemClick also reads it to decide the isHidden value of a
     * tapped item.
     */
    private var showPurchased = true
    internal lateinit var groceryAdapter: GroceryAdapter
    /**
     * Read from EXTRA_ITEM_TYPE and compared with the Constants values FAVOURITE_ITEMS,
     * RECENT_ITEMS and NORMAL_ITEMS. Any other value subscribes to nothing. The same value is also
     * handed to the adapter.
     */
    private var itemType: Int = 0
    /**
     * An empty string means no default category. addDefaultSettings turns the "None" sentinel into
     * an empty string.
     */
    private var defaultCategory: String = ""
    private var defaultStore: String = ""
    /**
     * Adds up the number of items added through the picker. Once the total passes 10,
     * showRatingDialog shows the review dialog and sets the counter back to 0.
     */
    private var ratingDialogCounter: Int = 0
    /**
     * The item whose category change is pending. It must be set before the category picker is
     * launched, which onChangeCategoryClick does, because the RC_ADD_CATEGORY result writes into
     * it.
     */
    private lateinit var groceryDetail: GroceryDetail
    /**
     * Handed to the adapter once, in populateRecyclerView. addDefaultSettings can only lower it to
     * false, so a later change in settings does not reach the adapter that already exists.
     */
    private var isShowStoreName: Boolean = true
    private var defaultFavourite: Boolean = false
    private var defaultRecentItems: Boolean = false
    private var skuList: List<SkuDetails>? = null
    private lateinit var billingClient: BillingClient
    private var purchasesResult: List<Purchase>? = null
    /**
     * Set to true only after the SKU details arrive. It gates the purchase query callback, which
     * clears it once it has handled a non-empty purchase list, so that list is processed only
     * once.
     */
    private var isBillingSetup: Boolean = false
    private var purchaseOrderIdFind = false
    /**
     * Adapter position of the item whose options dialog was opened last. The store result applies
     * the chosen store to this row. Bulk assign store and the store result both reset it to null.
     */
    private var currentEditItemPosition: Int? = null

    // Filtered Data
    private var filteredList: ArrayList<GroceryDetail>? = null

    // Items observed by the last resume; released when a later resume observes again, so each
    // change is handled once.
    private var observedItems: LiveData<List<GroceryDetail>>? = null

    // Contains chosen list
    internal lateinit var dashboardAndGroceryDetail: DashboardAndGroceryDetail

    /**
     * For NORMAL_ITEMS, the observer assigns the delivered list object itself to this field, then
     * clears it and refills that same object in sorted and grouped order.
     */
    private var itemList: ArrayList<GroceryDetail> = ArrayList()

    /**
     * Scoped to this fragment. It is used only to save the dashboard item, after a budget change
     * or after List Settings returns.
     */
    private val dashboardViewModel: DashboardViewModel by lazy {
        ViewModelProvider(
            this,
            DashboardViewModel.DashboardViewModelFactory(homeActivity.application)
        )
            .get(DashboardViewModel::class.java)
    }

    /**
     * All item reads and writes of this screen go through this view model, which is scoped to the
     * fragment.
     */
    internal val viewModel: ListDetailViewModel by lazy {
        ViewModelProvider(
            this,
            ListDetailViewModel.ListDetailViewModelFactory(homeActivity.application)
        )
            .get(ListDetailViewModel::class.java)
    }

    /**
     * Used only to record a Subscription when a saved order id matches an owned purchase.
     */
    private val upgradeViewModel: UpgradeViewModel by lazy {
        ViewModelProvider(this, UpgradeViewModel.UpgradeViewModelFactory(UpgradeViewModelImpl()))
            .get(
                UpgradeViewModel::class.java
            )
    }

    /**
     * Adapter positions picked for a bulk action. Assign store reads them again when the store
     * picker returns with RC_ADD_STORE, so they must survive until then.
     */
    private val selectedItemPositions: ArrayList<Int> by lazy {
        ArrayList<Int>()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The menu is turned on here for every item type. onResume turns it off again for
        // favourite and recent items.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_list_detail, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the fragment object, and with it fields such as itemList and filteredList, across
        // configuration changes while its view is rebuilt.
        retainInstance = true
    }

    /**
     * Runs on every resume, including the return from each picker. Since onActivityResult is
     * delivered first, a filter set there is already visible to the check below.
     */
    override fun onResume() {
        super.onResume()
        when (itemType) {
            // Favourite items
            Constants.FAVOURITE_ITEMS -> {
                // Favourite and recent items are read-only on this screen, so both the options
                // menu and the add-item controls are removed.
                setHasOptionsMenu(false)
                makeGone(requireView().findViewById<Group>(R.id.group_add_item))
                // Favourites go to the adapter exactly as delivered, with no sorting and no
                // category grouping. The cast assumes the LiveData delivers an ArrayList.
                observedItems = viewModel.getFavouriteItem().observeInstead(this, observedItems, Observer {
                    if (it.isEmpty()) {
                        makeGone(requireView().findViewById<RecyclerView>(R.id.rv_list_items))
                        makeVisible(requireView().findViewById<AppCompatTextView>(R.id.tv_no_items))
                        requireView().findViewById<AppCompatTextView>(R.id.tv_items_info).text =
                            "0 items"
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tv_items_info).text =
                            "${it.size} items"
                        groceryAdapter.updateAdapter(it as ArrayList<GroceryDetail>)
                        makeVisible(requireView().findViewById<RecyclerView>(R.id.rv_list_items))
                        makeGone(requireView().findViewById<AppCompatTextView>(R.id.tv_no_items))
                    }
                })
            }

            // Recent items
            Constants.RECENT_ITEMS -> {
                setHasOptionsMenu(false)
                makeGone(requireView().findViewById<Group>(R.id.group_add_item))
                // Recent items take the same path as favourites, except that the empty case does
                // not touch tv_items_info, which keeps the count that initToolbar set.
                observedItems = viewModel.getRecentItem().observeInstead(this, observedItems, Observer {
                    if (it.isEmpty()) {
                        makeGone(requireView().findViewById<RecyclerView>(R.id.rv_list_items))
                        makeVisible(requireView().findViewById<AppCompatTextView>(R.id.tv_no_items))
                    } else {
                        requireView().findViewById<AppCompatTextView>(R.id.tv_items_info).text =
                            "${it.size} items"
                        groceryAdapter.updateAdapter(it as ArrayList<GroceryDetail>)
                        makeVisible(requireView().findViewById<RecyclerView>(R.id.rv_list_items))
                        makeGone(requireView().findViewById<AppCompatTextView>(R.id.tv_no_items))
                    }
                })
            }
            // Items of the chosen list
            Constants.NORMAL_ITEMS -> {
                // Without a filter, the screen subscribes to this list's items. With a filter, it
                // only shows the filtered subset. The observer stays registered in that case, so
                // later changes reach the inner else branch, which keeps the filtered subset up to
                // date.
                if (filteredList == null) {
                    makeGone(requireView().findViewById<View>(R.id.layout_filter))
                    // Both the dashboard item and its id must be non-null here, or the call
                    // throws.
                    observedItems = viewModel.groceryItemList(
                        dashboardAndGroceryDetail.dashboardItem!!.id!!
                    )
                        .observeInstead(this, observedItems, Observer {
                            // Shows the raw size of the delivered list, before any filtering.
                            requireView().findViewById<AppCompatTextView>(R.id.tv_items_info).text =
                                "${it.size} items"
                            itemList = it as ArrayList<GroceryDetail>
                            if (it.isEmpty()) {
                                makeGone(requireView().findViewById<RecyclerView>(R.id.rv_list_items))
                                makeVisible(requireView().findViewById<AppCompatTextView>(R.id.tv_no_items))
                            } else {
                                // Only when filtered List is null
                                if (filteredList == null) {
                                    // Sorting alphabetically w.r.t user input
                                    val sortedList =
                                        if (dashboardAndGroceryDetail.dashboardItem!!.itemsSortOrder == getString(
                                                R.string.ascending
                                            )
                                        ) {
                                            // The list is sorted twice with stable sorts, first by
                                            // name and then by category, so it ends grouped by
                                            // category with names in order inside each group. For
                                            // example, Milk/Dairy, Apple/Fruit and Cheese/Dairy
                                            // become Apple, Cheese, Milk by name, then Cheese,
                                            // Milk (Dairy), Apple (Fruit) by category.
                                            itemList.sortedBy { detail ->
                                                detail.itemName
                                            }
                                        } else {
                                            itemList.sortedByDescending { detail ->
                                                detail.itemName
                                            }
                                        }

                                    // Sorting w.r.t user selected order of categories
                                    val sortedCatList =
                                        if (dashboardAndGroceryDetail.dashboardItem!!.categorySortOrder == getString(
                                                R.string.ascending
                                            )
                                        ) {
                                            sortedList.sortedBy { detail ->
                                                detail.categoryName
                                            }
                                        } else {
                                            sortedList.sortedByDescending { detail ->
                                                detail.categoryName
                                            }
                                        }

                                    // Logic behind single Category showing at time
                                    category = ""
                                    // Flags only the first item of each category run. For example,
                                    // Dairy, Dairy, Fruit gives true, false, true. An item with an
                                    // empty category name is always flagged, because category then
                                    // stays empty.
                                    for (item in sortedCatList) {
                                        // Grouping category w.r.t category status
                                        if (category.isEmpty() || category != item.categoryName) {
                                            category = item.categoryName
                                            item.isShowCategory = true
                                            isShowCategory = true
                                        } else {
                                            item.isShowCategory = false
                                            isShowCategory = false
                                        }
                                    }
                                    // Refills itemList in sorted order, so that positions in
                                    // itemList and rows in the adapter agree.
                                    itemList.clear()
                                    itemList.addAll(sortedCatList)
                                    groceryAdapter.updateAdapter(filteredList ?: itemList)
                                    // A visible selected-count label means selection mode was on,
                                    // so the mode is applied again to the refreshed adapter.
                                    if (requireView().findViewById<AppCompatTextView>(R.id.tv_selected_count).visibility == View.VISIBLE) {
                                        showSelection(true)
                                    }
                                    // Recalculates the budget from the freshly delivered items.
                                    updateBudget()
                                    makeVisible(requireView().findViewById<RecyclerView>(R.id.rv_list_items))
                                    makeGone(requireView().findViewById<AppCompatTextView>(R.id.tv_no_items))
                                } else {
                                    // Keeps the newly delivered objects whose id was in the old
                                    // filter, so deleted items drop out and edits show up, while
                                    // newly added items stay outside the filter. The cast relies
                                    // on filter building an ArrayList.
                                    filteredList =
                                        it.filter { groceryDetail -> filteredList!!.any { f -> f.id == groceryDetail.id } } as ArrayList<GroceryDetail>
                                    groceryAdapter.updateAdapter(filteredList!!)
                                }
                            }
                        })
                } else {
                    // Shows the filter bar, for example "3 items of 10", where 10 is the size of
                    // the full list from its last delivery.
                    makeVisible(requireView().findViewById<View>(R.id.layout_filter))
                    requireView().findViewById<AppCompatTextView>(R.id.tv_filtered_items_info).text =
                        "${filteredList!!.size} items of ${itemList.size}"
                    groceryAdapter.updateAdapter(filteredList!!)
                }

            }
        }
        // Sets the toolbar as the action bar and writes the title again on every resume.
        initToolbar()
    }

    /**
     * The order matters: the arguments and homeActivity must be set before the defaults, the
     * budget and the view models are used, and addDefaultSettings must run before
     * populateRecyclerView reads isShowStoreName. The adapter exists before onResume's observer
     * can use it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing list argument throws here. getInt gives 0 for a missing item type, so the next
        // line requires only that the arguments bundle exists.
        dashboardAndGroceryDetail =
            arguments?.getParcelable<DashboardAndGroceryDetail>(EXTRA_DASHBOARD_ITEM)!!
        itemType = arguments?.getInt(EXTRA_ITEM_TYPE)!!
        // The host must be a HomeActivity, or the cast throws.
        homeActivity = activity as HomeActivity
        requireView().findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            activity!!.onBackPressed()
        }
        addDefaultSettings()
        setListeners()
        populateRecyclerView()
        setupBudget()
        setupBillingClient()
    }

    /**
     * Connects asynchronously. When the connection is OK, it asks for the details of the three
     * subscription SKUs and, on success, moves on to updateSubscription. A disconnect is only
     * logged.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(activity!!).enablePendingPurchases()
            .setListener(this).build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    val params = SkuDetailsParams.newBuilder().setSkusList(
                        listOf(
                            "sub_weekly",
                            "sub_monthly",
                            "sub_yearly"
                        )
                    ).setType(BillingClient.SkuType.SUBS).build()

                    billingClient.querySkuDetailsAsync(params) { skuResponse, skuList ->
                        if (skuResponse.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (skuList != null) {
                                this@ListDetailFragment.skuList = skuList
                                // The flag is set before updateSubscription is called, so that the
                                // purchase callback goes ahead.
                                isBillingSetup = true
                                updateSubscription()
                            } else {
                                Timber.d("Sku List Empty")
                            }
                        } else {
                            Timber.d("Sku Response Empty Code : ${skuResponse.responseCode}")
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                Timber.d("billing disconnected")
            }
        })
    }

    /**
     * Asks for owned subscriptions. For each one whose order id equals the saved order id, the
     * last SKU picks a period of 7, 30 or 365 days, which is added to the saved purchase time.
     * That date and the number chosen with it are then stored in PrefManager and recorded as a
     * Subscription.
     */
    private fun updateSubscription() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { responseCode, purchasesList ->
            if (isBillingSetup) {
                if (purchasesList.isNotEmpty()) {
                    // Cleared before the loop, so a later callback with purchases does nothing
                    // unless the SKU query sets the flag again.
                    isBillingSetup = false
                    purchasesResult = purchasesList

                    for (purchase in purchasesList) {
                        if (purchase.orderId == PrefManager.getSubOrderId()) {
                            purchaseOrderIdFind = true
                            if (purchase.orderId == PrefManager.getSubOrderId()) {
                                var calculatedDate = ""
                                var purchaseTimeSeconds = 0
                                // Only the last SKU of a purchase is checked. An unknown SKU
                                // leaves calculatedDate empty, so nothing is saved for that
                                // purchase.
                                when (purchase.skus.last()) {
                                    "sub_weekly" -> {
                                        // A null result from compareAndCalculateDate throws here.
                                        calculatedDate =
                                            Constants.compareAndCalculateDate(
                                                PrefManager.getSubPurchaseTime(),
                                                7
                                            )!!
                                        purchaseTimeSeconds = 5
                                    }
                                    "sub_monthly" -> {
                                        calculatedDate =
                                            Constants.compareAndCalculateDate(
                                                PrefManager.getSubPurchaseTime(),
                                                30
                                            )!!
                                        purchaseTimeSeconds = 9
                                    }
                                    "sub_yearly" -> {
                                        calculatedDate =
                                            Constants.compareAndCalculateDate(
                                                PrefManager.getSubPurchaseTime(),
                                                365
                                            )!!
                                        purchaseTimeSeconds = 50
                                    }
                                    else -> {
                                    }
                                }

                                // True only when a known SKU produced a date. A null order id
                                // skips the PrefManager save but still leads on to the
                                // Subscription step, which then also skips.
                                val isPurchased =
                                    if (calculatedDate.isNotEmpty()) {
                                        purchase.orderId?.let {
                                            PrefManager.setSubscribeDetail(
                                                calculatedDate,
                                                it,
                                                purchaseTimeSeconds
                                            )
                                        }
                                        Timber.d("caluclated time ------------ $calculatedDate")
                                        true
                                    } else false

                                if (isPurchased) {
                                    val strDate = calculatedDate
                                    // The parsing pattern must match the format
                                    // compareAndCalculateDate returns. If it does not match, parse
                                    // throws. endDate holds epoch milliseconds.
                                    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    val milliseconds = dateFormat.parse(strDate).time
                                    // The start date is the current time, not the saved purchase
                                    // time. SimpleDateFormat parses in the device's default time
                                    // zone.
                                    val purchaseDate = Constants.getCurrentDateTime().time
                                    // A Subscription is built and saved only when the order id is
                                    // non-null.
                                    purchase.orderId?.let {
                                        Subscription(
                                            isFree = false,
                                            startDate = purchaseDate,
                                            endDate = milliseconds,
                                            productId = it,
                                            productPrice = purchaseTimeSeconds
                                        )
                                    }?.let { subscription ->
                                        upgradeViewModel.addSubscriptionDetail(subscription)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the title and count from dashboardAndGroceryDetail, which comes from the arguments or
     * from List Settings. A null item list shows as "null items" until the observer writes the
     * live count.
     */
    private fun initToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.item_toolbar)
        requireView().findViewById<AppCompatTextView>(R.id.tv_list_info)
            .text = dashboardAndGroceryDetail.dashboardItem!!.title
        requireView().findViewById<AppCompatTextView>(R.id.tv_items_info)
            .text =
            "${dashboardAndGroceryDetail.groceryDetailList?.size} items"
        homeActivity.setSupportActionBar(toolbar)
    }

    /**
     * Copies per-list defaults for new items. The "None" sentinel means no default category or
     * store. Called again with the list returned by List Settings.
     */
    private fun addDefaultSettings() {
        // Only the dashboard item's fields are read here, so a list returned by settings takes
        // effect at once for newly added items.
        defaultCategory = if (dashboardAndGroceryDetail.dashboardItem!!.defaultCategory != "None")
                dashboardAndGroceryDetail.dashboardItem!!.defaultCategory else ""
        defaultStore = if (dashboardAndGroceryDetail.dashboardItem!!.defaultStore != "None")
                dashboardAndGroceryDetail.dashboardItem!!.defaultStore else ""
        defaultFavourite =
                dashboardAndGroceryDetail.dashboardItem!!.isFavourite
        defaultRecentItems =
                dashboardAndGroceryDetail.dashboardItem!!.isRecent
        // Only a false setting is copied. Once false, isShowStoreName never becomes true again in
        // this fragment.
        if (!dashboardAndGroceryDetail.dashboardItem!!.showStoreNameInList)
            isShowStoreName =
                dashboardAndGroceryDetail.dashboardItem!!.showStoreNameInList

    }

    /**
     * Compares the clicked view with the views looked up by id. bg_view and cl_listDetail are
     * registered but have no branch, so clicks on them do nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_clear_filter) -> {
                // Clearing the filter also leaves selection mode. The observer stays registered,
                // so the next delivery goes through the sorted path again.
                filteredList = null
                showSelection(false)
                groceryAdapter.updateAdapter(itemList)
                makeGone(requireView().findViewById<View>(R.id.layout_filter))
            }
            // Every item in itemList is written back, purchased or not, and only purchased items
            // change their hidden flag. The adapter receives the full itemList even while a filter
            // is showing.
            requireView().findViewById<AppCompatTextView>(R.id.tv_show_hide) -> {
                if (showPurchased) {
                    itemList.forEach { item ->
                        if (item.isPurchase)
                            item.isHidden = true
                        viewModel.updateGroceryItem(item)
                    }
                    showPurchased = false
                    requireView().findViewById<AppCompatTextView>(R.id.tv_show_hide)
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_show, 0, 0, 0)
                    groceryAdapter.updateAdapter(itemList)
                } else {
                    itemList.forEach { item ->
                        if (item.isPurchase)
                            item.isHidden = false
                        viewModel.updateGroceryItem(item)
                    }
                    showPurchased = true
                    requireView().findViewById<AppCompatTextView>(R.id.tv_show_hide)
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hide, 0, 0, 0)
                    groceryAdapter.updateAdapter(itemList)
                }

            }
            requireView().findViewById<AppCompatButton>(R.id.btn_add_budget) -> {
                // The dialog receives the button's current label. The result comes back through
                // onAddBudgetDoneClick.
                DialogAddBudget(
                    homeActivity,
                    this,
                    requireView().findViewById<AppCompatButton>(R.id.btn_add_budget).text.toString()
                ).show(homeActivity.supportFragmentManager, "addBudgetDialog")
            }
            requireView().findViewById<AppCompatButton>(R.id.btn_add_items) -> {
                val intent = Intent(activity, AddItemActivity::class.java)
                val bundle = Bundle()
                // Passes the current items so the picker can show which ones are already added.
                // The result comes back with RC_ADD_ITEMS.
                bundle.putParcelableArrayList(AddItemActivity.ALREADY_ADDED_LIST, itemList)
                intent.putExtras(bundle)
                startActivityForResult(intent, Constants.RC_ADD_ITEMS)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_settings) -> {
                // v is non-null here, since it matched a view.
                showPopupSettingsMenu(v!!)
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_cancel) -> {
                showSelection(false)
            }
            // With a filter active, the adapter first gets the filtered subset, so select all
            // covers only the rows on screen. The label text decides whether to select or
            // deselect.
            requireView().findViewById<AppCompatTextView>(R.id.tv_select_all) -> {
                if (filteredList != null) groceryAdapter.updateAdapter(filteredList!!)
                if (requireView().findViewById<AppCompatTextView>(R.id.tv_select_all).text == getString(
                        R.string.deselect_all
                    )
                ) {
                    groceryAdapter.selectAll(false)
                    requireView().findViewById<AppCompatTextView>(R.id.tv_select_all).text =
                        getString(R.string.select_all)
                } else {
                    groceryAdapter.selectAll(true)
                    requireView().findViewById<AppCompatTextView>(R.id.tv_select_all).text =
                        getString(R.string.deselect_all)
                }
            }
        }
    }

    private fun showUpgradeDialog() {
        val upgradeDialogListener: DialogUpgrade.UpgradeDialogListener =
            object : DialogUpgrade.UpgradeDialogListener {
                override fun onUpgradeClick() {
                    homeActivity.supportFragmentManager.beginTransaction()
                        .add(R.id.container, UpgradeFragment())
                        .addToBackStack("upgradeFragment").commit()
                }
            }
        val dialog = DialogUpgrade(homeActivity, upgradeDialogListener)
        dialog.show(homeActivity.supportFragmentManager, "upgradeDialog")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Called only while setHasOptionsMenu is on, so favourite and recent items get no bulk
        // menu.
        inflater.inflate(R.menu.list_detail_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Every bulk branch follows one pattern: keep itemList, swap in filteredList and give it to
     * the adapter, act on selected positions, then restore. For example, with [Eggs, Milk]
     * filtered out of [Apple, Eggs, Milk], position 1 is Milk in filteredList but Eggs in
     * itemList.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add_to_fav -> {
                // The same list object is kept, so restoring it undoes only the swap. Edits made
                // to items stay, because both lists share the item objects.
                val itemListTemp = itemList
                if (null != filteredList) {
                    itemList = filteredList!!
                    groceryAdapter.updateAdapter(itemList)
                }
                // The positions are kept in the field. Only assign store needs them later, but
                // every branch refreshes them.
                selectedItemPositions.clear()
                selectedItemPositions.addAll(groceryAdapter.getSelectedItems())
                if (selectedItemPositions.isNotEmpty()) {
                    selectedItemPositions.forEach { itemPosition ->
                        itemList[itemPosition].isFavourite = true
                        viewModel.updateGroceryItem(itemList[itemPosition])
                    }
                    showSelection(false)
                } else
                    homeActivity.showToast("No items selected!")
                itemList = itemListTemp
            }
            R.id.assign_store -> {
                val itemListTemp = itemList
                if (null != filteredList) {
                    itemList = filteredList!!
                    groceryAdapter.updateAdapter(itemList)
                }
                selectedItemPositions.clear()
                selectedItemPositions.addAll(groceryAdapter.getSelectedItems())
                // Cleared so that the store result is applied only to the selected positions, not
                // to an earlier single-item edit.
                currentEditItemPosition = null
                // The store is applied later, in onActivityResult with RC_ADD_STORE, using
                // selectedItemPositions. This branch clears the swap before that happens, so the
                // result handler repeats it.
                if (selectedItemPositions.isNotEmpty()) {
                    showSelection(false)
                    val intent = Intent(homeActivity, AddChangeStoreActivity::class.java)
                    intent.putExtra(Constants.ITEM_NAME_EXTRA, "Assign Store")
                    startActivityForResult(intent, Constants.RC_ADD_STORE)
                } else
                    homeActivity.showToast("No items selected!")
                itemList = itemListTemp
            }
            R.id.copy_items -> {
                val itemListTemp = itemList
                if (null != filteredList) {
                    itemList = filteredList!!
                    groceryAdapter.updateAdapter(itemList)
                }
                selectedItemPositions.clear()
                selectedItemPositions.addAll(groceryAdapter.getSelectedItems())

                // Collects the selected item objects and hands them to ListSelectionActivity with
                // operation "copy". No result is expected back here.
                val groceryDetailList: ArrayList<GroceryDetail> = ArrayList()

                selectedItemPositions.forEach { itemPosition ->
                    groceryDetailList.add(itemList[itemPosition])
                }

                if (groceryDetailList.isNotEmpty()) {
                    val intent = Intent(homeActivity, ListSelectionActivity::class.java)
                    intent.putExtra("operation", "copy")
                    intent.putExtra("copyMoveItems", groceryDetailList)
                    startActivity(intent)
                    showSelection(false)
                } else
                    homeActivity.showToast("No items selected!")
                itemList = itemListTemp
            }
            R.id.delete_items -> {
                val itemListTemp = itemList

                if (null != filteredList) {
                    itemList = filteredList!!
                    groceryAdapter.updateAdapter(itemList)
                }
                // Items are deleted by id, so the order of the positions does not matter. The
                // positions index the swapped-in list.
                val itemPositionListToDelete = groceryAdapter.getSelectedItems()
                var deletedItemsCnt = 0
                if (itemPositionListToDelete.isEmpty()) {
                    homeActivity.showToast("No Items selected!")
                } else {
                    itemPositionListToDelete.forEach { itemPosition ->
                        viewModel.deleteGroceryItem(itemList[itemPosition].id!!)
                        deletedItemsCnt += 1
                    }
                }

                // For example, a filter showing 4 of 10 with 1 deleted shows "3 items of 10". The
                // total is taken from the full list before the deletion.
                if (requireView().findViewById<View>(R.id.layout_filter).visibility == View.VISIBLE)
                    requireView().findViewById<AppCompatTextView>(R.id.tv_filtered_items_info).text =
                        "${itemList.size - deletedItemsCnt} items of ${itemListTemp.size}"
                showSelection(false)
                // itemList is restored before the adapter's list is emptied.
                itemList = itemListTemp
                // Empties the adapter's backing list so deleted rows disappear at once, before the
                // observer delivers fresh data (only when something was deleted, or nothing refills it).
                if (deletedItemsCnt > 0) groceryAdapter.getGroceryList().clear()
            }
            // Same as copy, except that operation is "move". Removing the items from this list is
            // left to ListSelectionActivity and the observer.
            R.id.move_items -> {
                val itemListTemp = itemList
                if (null != filteredList) {
                    itemList = filteredList!!
                    groceryAdapter.updateAdapter(itemList)
                }
                selectedItemPositions.clear()
                selectedItemPositions.addAll(groceryAdapter.getSelectedItems())

                val groceryDetailList: ArrayList<GroceryDetail> = ArrayList()

                selectedItemPositions.forEach { itemPosition ->
                    groceryDetailList.add(itemList[itemPosition])
                }

                if (groceryDetailList.isNotEmpty()) {
                    val intent = Intent(homeActivity, ListSelectionActivity::class.java)
                    intent.putExtra("operation", "move")
                    intent.putExtra("copyMoveItems", groceryDetailList)
                    startActivity(intent)
                    showSelection(false)
                } else
                    homeActivity.showToast("No items selected!")
                itemList = itemListTemp
            }
            R.id.not_purchased_items -> {
                val itemListTemp = itemList
                if (null != filteredList) {
                    itemList = filteredList!!
                    groceryAdapter.updateAdapter(itemList)
                }
                // Unmarks the selected rows. The adapter is then given the swapped list, so a
                // filtered view stays filtered.
                val itemPositionListToUpdate = groceryAdapter.getSelectedItems()
                if (itemPositionListToUpdate.isEmpty()) {
                    homeActivity.showToast("No Items selected!")
                } else {
                    itemPositionListToUpdate.forEach { itemPosition ->
                        itemList[itemPosition].isPurchase = false
                        viewModel.updateGroceryItem(itemList[itemPosition])
                    }
                }
                groceryAdapter.updateAdapter(itemList)
                showSelection(false)
                // The whole list is back in itemList before the budget counts what was spent.
                itemList = itemListTemp
                // The budget panel is recalculated only while it is shown.
                if (requireView().findViewById<View>(R.id.layout_budget).visibility == View.VISIBLE) {
                    updateBudget()
                }
            }
            // Mirrors the not-purchased branch, but marks the selected rows as purchased.
            R.id.purchased_items -> {
                val itemListTemp = itemList
                if (null != filteredList) {
                    itemList = filteredList!!
                    groceryAdapter.updateAdapter(itemList)
                }
                val itemPositionListToUpdate = groceryAdapter.getSelectedItems()
                if (itemPositionListToUpdate.isEmpty()) {
                    homeActivity.showToast("No Items selected!")
                } else {
                    itemPositionListToUpdate.forEach { itemPosition ->
                        itemList[itemPosition].isPurchase = true
                        viewModel.updateGroceryItem(itemList[itemPosition])
                    }
                }
                groceryAdapter.updateAdapter(itemList)
                showSelection(false)
                itemList = itemListTemp
                if (requireView().findViewById<View>(R.id.layout_budget).visibility == View.VISIBLE) {
                    updateBudget()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only RESULT_OK is handled. A cancelled picker leaves pending state such as
     * selectedItemPositions and currentEditItemPosition as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Add items
                Constants.RC_ADD_ITEMS -> {
                    data?.getSerializableExtra(Constants.KEY_SORT_CRITERIA)?.let { extra ->
                        val sortingParam: HashMap<String, Any?> =
                            extra as HashMap<String, Any?>
                        // Every chosen criterion narrows the same list, so only items matching
                        // all of them stay.
                        filteredList = ArrayList(itemList)
                        for (m in sortingParam) {
                            // Each price bound narrows by itself, so a range is the two bounds
                            // applied one after the other.
                            if (m.key == Constants.KEY_MIN_PRICE) {
                                // For example, a minimum of "2" and a maximum of "5" on prices
                                // 1.5, 3 and 6 leave only the item priced 3.
                                val minPrice = m.value.toString()
                                if (minPrice.isNotEmpty())
                                    filteredList!!.retainAll { detail -> detail.itemPrice >= minPrice.toDouble() }
                            } else if (m.key == Constants.KEY_MAX_PRICE) {
                                val maxPrice = m.value.toString()
                                if (maxPrice.isNotEmpty())
                                    filteredList!!.retainAll { detail -> detail.itemPrice <= maxPrice.toDouble() }
                            } else if (m.key == Constants.KEY_CATEGORY) {
                                val category = m.value.toString()
                                if (category.isNotEmpty())
                                    filteredList!!.retainAll { detail -> detail.categoryName == category }
                            } else if (m.key == Constants.KEY_STORE) {
                                val store = m.value.toString()
                                if (store.isNotEmpty())
                                    filteredList!!.retainAll { detail -> detail.assignedStore == store }
                            }
                        }
                    }

                    // Items chosen in the picker. For example, adding 6 items and later 5 more
                    // gives a count of 11, which is above 10, so the review dialog opens and the
                    // counter goes back to 0.
                    data?.getSerializableExtra("selectedItems")?.let {
                        val selectedItems = it as ArrayList<Item>
                        if (selectedItems.isNotEmpty()) {
                            ratingDialogCounter += selectedItems.size
                            showRatingDialog(ratingDialogCounter)
                            // A default category overwrites the category of every picked item
                            // before grouping.
                            if (defaultCategory.isNotEmpty()) {
                                for (i in 0 until selectedItems.size)
                                    selectedItems[i].category = defaultCategory
                            }
                            // The header flag is worked out over the new items only, starting from
                            // the category left by the last grouping in onResume.
                            selectedItems.sortedWith(CategoryComparator())
                                .forEach { item ->
                                    // Grouping category w.r.t category status
                                    if (category.isEmpty() || category != item.category) {
                                        category = item.category
                                        isShowCategory = true
                                    } else {
                                        isShowCategory = false
                                    }

                                    // Skip items already in this list
                                    if (itemList.none { existing -> existing.itemName == item.name }) {
                                        // Each new item gets the list's default store, favourite
                                        // and recent flags, and an icon URL taken from its
                                        // category.
                                        viewModel.addGroceryItem(
                                            GroceryDetail(
                                                itemName = item.name,
                                                categoryName = item.category,
                                                categoryIconUrl = Constants.getImageUrl(item.category),
                                                dashboardItemId = dashboardAndGroceryDetail.dashboardItem!!.id,
                                                assignedStore = defaultStore,
                                                isFavourite = defaultFavourite,
                                                isRecent = defaultRecentItems,
                                                isShowCategory = isShowCategory
                                            )
                                        )
                                    }
                                }
                        }
                    }
                }
                // Change category
                Constants.RC_ADD_CATEGORY -> {
                    // A null category leaves groceryDetail unchanged and saves nothing.
                    data?.getStringExtra("selectedCategory").let {
                        if (it != null) {
                            groceryDetail.categoryName = it
                            viewModel.updateGroceryItem(groceryDetail)
                        }
                    }
                }
                // List settings
                Constants.RC_LIST_SETTINGS -> {
                    // Settings return a changed copy of the list. It replaces the current one and
                    // the defaults are read again. Without that extra, the current list is still
                    // saved below.
                    data?.getParcelableExtra<DashboardAndGroceryDetail>("listItem")?.let {
                        dashboardAndGroceryDetail = it
                        addDefaultSettings()
                    }
                    // Saves the dashboard item and then every grocery item in the returned list.
                    dashboardViewModel.updateDashboardItem(dashboardAndGroceryDetail.dashboardItem!!)
                    dashboardAndGroceryDetail.groceryDetailList?.forEach { detail ->
                        viewModel.updateGroceryItem(
                            detail
                        )
                    }
                    initToolbar()
                }
                // Assign store
                Constants.RC_ADD_STORE -> {
                    // Repeats the filter swap that assign store undid, so that the saved positions
                    // index the same rows the user selected.
                    val itemListTemp = itemList
                    if (null != filteredList) {
                        itemList = filteredList!!
                        groceryAdapter.updateAdapter(itemList)
                    }
                    data?.getStringExtra("storeStr")?.let {
                        // An empty position list turns into null, which skips the bulk path.
                        // onAssignStoreClick clears the positions, so the two paths normally do
                        // not both run.
                        val selectedItems = if (selectedItemPositions.isEmpty()) null else
                            selectedItemPositions
                        selectedItems?.let { list ->
                            list.forEach { selectedPosition ->
                                itemList[selectedPosition].assignedStore = it
                                viewModel.updateGroceryItem(itemList[selectedPosition])
                            }
                            showSelection(false)
                            groceryAdapter.updateAdapter(itemList)
                        }
                        // The single-item path uses the row saved when the options dialog was
                        // opened.
                        currentEditItemPosition?.let { itemPosition ->
                            itemList[itemPosition].assignedStore = it
                            viewModel.updateGroceryItem(itemList[itemPosition])
                        }
                        currentEditItemPosition = null
                    }
                    // The full list is put back whether or not a store name was returned.
                    itemList = itemListTemp
                }
            }
        }
    }

    /**
     * Opens the price and quantity editor. Its result comes back through onDoneClick.
     */
    override fun onEditPriceAndQuantityClick(groceryDetail: GroceryDetail) {
        activity?.let { activity ->
            activity.supportFragmentManager?.let {
                DialogEditPriceAndQuantity(
                    groceryDetail,
                    activity,
                    this
                ).show(
                    it,
                    "editPrice"
                )
            }
        }
    }

    /**
     * Saves the edited item and refreshes the budget when the panel is shown.
     */
    override fun onDoneClick(groceryDetail: GroceryDetail) {
        viewModel.updateGroceryItem(groceryDetail = groceryDetail)
        if (requireView().findViewById<View>(R.id.layout_budget).visibility == View.VISIBLE)
            updateBudget()
    }

    /**
     * Opens the notes editor. Its result comes back through onNotesDoneClick.
     */
    override fun onEditNameAndNotesClick(groceryDetail: GroceryDetail) {
        activity?.supportFragmentManager?.let {
            DialogEditNotes(
                groceryDetail, this, activity!!
            ).show(
                it, "editNotes"
            )
        }
    }

    override fun onNotesDoneClick(groceryDetail: GroceryDetail) {
        viewModel.updateGroceryItem(groceryDetail = groceryDetail)
    }

    /**
     * Remembers the item for the RC_ADD_CATEGORY result, then opens the picker with the item's
     * name.
     */
    override fun onChangeCategoryClick(groceryDetail: GroceryDetail) {
        this.groceryDetail = groceryDetail
        val intent = Intent(activity, AddChangeCategoryActivity::class.java)
        intent.putExtra(Constants.ITEM_NAME_EXTRA, groceryDetail.itemName)
        startActivityForResult(intent, Constants.RC_ADD_CATEGORY)
    }

    /**
     * Only saves the change. Without a filter, the budget is recalculated when the observer
     * delivers it.
     */
    override fun onPurchasedItemClick(groceryDetail: GroceryDetail) {
        viewModel.updateGroceryItem(groceryDetail)
    }

    /**
     * Clears the bulk positions so that the store result touches only currentEditItemPosition.
     */
    override fun onAssignStoreClick(groceryDetail: GroceryDetail) {
        this.groceryDetail = groceryDetail
        selectedItemPositions.clear()
        val intent = Intent(activity, AddChangeStoreActivity::class.java)
        intent.putExtra(Constants.ITEM_NAME_EXTRA, groceryDetail.itemName)
        startActivityForResult(intent, Constants.RC_ADD_STORE)
    }

    override fun onSelectedCountChange(count: Int) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_selected_count)
            .setText("$count Selected")
    }

    /**
     * Stores the new budget on the dashboard item, shows the panel and renames the button to edit
     * budget.
     */
    override fun onAddBudgetDoneClick(budget: Double) {
        makeVisible(requireView().findViewById<View>(R.id.layout_budget))
        dashboardAndGroceryDetail.dashboardItem?.userBudget = budget
        dashboardViewModel.updateDashboardItem(dashboardAndGroceryDetail.dashboardItem!!)
        requireView().findViewById<AppCompatButton>(R.id.btn_add_budget)
            .setText(getString(R.string.edit_budget))
        updateBudget()
    }

    /**
     * The popup actions work without a selection. Confirmation for deleting all items is handled
     * by DeleteAllConfirmListener.
     */
    private fun showPopupSettingsMenu(btnView: View) {
        val popupMenu = PopupMenu(activity, btnView)
        popupMenu.menuInflater.inflate(R.menu.list_detail_settings_menu, popupMenu.menu)
        //Click event
        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.delete_all_items -> {
                    homeActivity.showAlertDialog(
                        "Delete all items?",
                        "Delete",
                        "Cancel",
                        DeleteAllConfirmListener(this)
                    )
                }
                // Deletes the purchased items of the list on screen, filtered or not. For example,
                // a filter showing 5 of 12 with 2 purchased shows "3 items of 12".
                R.id.delete_purchased -> {
                    val itemListTemp = itemList
                    if (null != filteredList) {
                        itemList = filteredList!!
                        groceryAdapter.updateAdapter(itemList)
                    }
                    var deletedItemsCnt = 0
                    itemList.forEach { detail ->
                        if (detail.isPurchase) {
                            deletedItemsCnt += 1
                            viewModel.deleteGroceryItem(detail.id!!)
                        }
                    }
                    if (filteredList != null)
                        requireView().findViewById<AppCompatTextView>(R.id.tv_filtered_items_info).text =
                            "${itemList.size - deletedItemsCnt} items of ${itemListTemp.size}"
                    itemList = itemListTemp
                    // Nothing deleted means no refresh comes back to refill the list.
                    if (deletedItemsCnt > 0) groceryAdapter.getGroceryList().clear()
                }
                R.id.list_settings -> {
                    val intent = Intent(activity, ListSettingsActivity::class.java)
                    // Sends a copy of the list holding the current items, rather than the snapshot
                    // from the arguments.
                    intent.putExtra("listItem", dashboardAndGroceryDetail.copy(groceryDetailList = itemList))
                    startActivityForResult(
                        intent,
                        Constants.RC_LIST_SETTINGS
                    )
                }
                // Acts on the full itemList even while a filter is showing.
                R.id.not_purchased_all -> {
                    itemList.forEach { detail ->
                        detail.isPurchase = false
                        viewModel.updateGroceryItem(detail)
                    }
                    groceryAdapter.updateAdapter(itemList)
                    if (requireView().findViewById<View>(R.id.layout_budget).visibility == View.VISIBLE)
                        updateBudget()
                }
                R.id.select_edit_items -> {
                    // Enters selection mode with no positions kept and with the labels reset.
                    selectedItemPositions.clear()
                    requireView().findViewById<AppCompatTextView>(R.id.tv_select_all).text =
                        getString(R.string.select_all)
                    requireView().findViewById<AppCompatTextView>(R.id.tv_selected_count).text =
                        getString(R.string.o_selected)
                    showSelection(true)
                }
            }
            // Returns true, so every popup click counts as handled.
            true
        }
        //Show
        popupMenu.show()
    }

    /**
     * The adapter starts empty and is filled by the observer. The store-name flag and the item
     * type are fixed when it is built.
     */
    private fun populateRecyclerView() {
        groceryAdapter = GroceryAdapter(
            ArrayList(),
            this,
            isShowStoreName,
            itemType
        )
        requireView().findViewById<RecyclerView>(R.id.rv_list_items).adapter = groceryAdapter
    }

    /**
     * Adds price times quantity for the purchased items in the full itemList. For example, a
     * budget of 50 with purchases of 2 × 3.5 and 1 × 40 gives 47 spent and 3.0 remaining in green.
     * With a budget of 40, the label reads crossed by 7.0 in red. userBudget must be non-null.
     */
    private fun updateBudget() {
        val budget = dashboardAndGroceryDetail.dashboardItem?.userBudget!!
        var purchasedAmount: Double = 0.0
        itemList.forEach { groceryDetail: GroceryDetail ->
            if (groceryDetail.isPurchase) {
                val amount = groceryDetail.itemPrice * groceryDetail.itemQuantity
                if (amount != 0.0)
                    purchasedAmount += amount
            }
        }
        val remaining: Double = budget - purchasedAmount
        if (remaining < 0) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_remaining)
                .setText((purchasedAmount - budget).toString())
            requireView().findViewById<AppCompatTextView>(R.id.tv_remaining_text)
                .setText(getString(R.string.crossed))
            requireView().findViewById<AppCompatTextView>(R.id.tv_remaining)
                .setTextColor(ContextCompat.getColor(Constants.context, R.color.red))
            requireView().findViewById<AppCompatTextView>(R.id.tv_remaining)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dollar_red, 0, 0, 0)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_remaining)
                .setText(remaining.toString())
            requireView().findViewById<AppCompatTextView>(R.id.tv_remaining_text)
                .setText(getString(R.string.remaining))
            requireView().findViewById<AppCompatTextView>(R.id.tv_remaining)
                .setTextColor(ContextCompat.getColor(Constants.context, R.color.green))
            requireView().findViewById<AppCompatTextView>(R.id.tv_remaining)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dollar_green, 0, 0, 0)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_budget)
            .setText(budget.toString())
        requireView().findViewById<AppCompatTextView>(R.id.tv_purchased)
            .setText(purchasedAmount.toString())
    }

    /**
     * Sends each control's clicks to onClick, which matches the clicked view by id.
     */
    private fun setListeners() {
        requireView().findViewById<AppCompatButton>(R.id.btn_add_budget)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btn_add_items)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_show_hide)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_settings)
            .setOnClickListener(this)
        requireView().findViewById<View>(R.id.bg_view).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_cancel)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_select_all)
            .setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_listDetail)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_clear_filter)
            .setOnClickListener(this)
    }

    override fun onGroceryItemFavClick(groceryDetail: GroceryDetail) {
        viewModel.updateGroceryItem(groceryDetail = groceryDetail)
    }

    /**
     * A tap leaves selection mode only when no filter is active. The item's hidden flag follows
     * the current show or hide mode before it is saved. The budget is then recalculated from
     * itemList.
     */
    override fun onGroceryItemClick(groceryDetail: GroceryDetail) {
        if (filteredList == null)
            showSelection(false)
        if (showPurchased) groceryDetail.isHidden = false
        else groceryDetail.isHidden = true
        viewModel.updateGroceryItem(groceryDetail = groceryDetail)
        updateBudget()
    }

    override fun onGroceryItemEditClick(position: Int, groceryDetail: GroceryDetail) {
        // Saved for the assign-store result with RC_ADD_STORE in case the options dialog leads to a
        // store change.
        currentEditItemPosition = position
        activity?.let { activity ->
            activity.supportFragmentManager?.let {
                DialogItemOptions(
                    groceryDetail,
                    this,
                    activity
                ).show(
                    it, "optionsDialog"
                )
            }
        }
    }

    /**
     * Switches the adapter's mode and swaps the controls: selection controls become visible and
     * normal controls are hidden, or the other way round. onResume takes the visibility of the
     * selected-count label as the record of this mode.
     */
    private fun showSelection(showSelection: Boolean) {
        groceryAdapter.showSelection(showSelection)
        if (showSelection) {
            makeVisible(requireView().findViewById<AppCompatTextView>(R.id.tv_cancel))
            makeVisible(requireView().findViewById<AppCompatTextView>(R.id.tv_selected_count))
            makeVisible(requireView().findViewById<AppCompatTextView>(R.id.tv_select_all))
            makeGone(requireView().findViewById<AppCompatTextView>(R.id.tv_show_hide))
            makeGone(requireView().findViewById<AppCompatTextView>(R.id.tv_settings))
            makeGone(requireView().findViewById<AppCompatButton>(R.id.btn_add_budget))
            makeGone(requireView().findViewById<AppCompatButton>(R.id.btn_add_items))
        } else {
            makeGone(requireView().findViewById<AppCompatTextView>(R.id.tv_cancel))
            makeGone(requireView().findViewById<AppCompatTextView>(R.id.tv_selected_count))
            makeGone(requireView().findViewById<AppCompatTextView>(R.id.tv_select_all))
            makeVisible(requireView().findViewById<AppCompatTextView>(R.id.tv_show_hide))
            makeVisible(requireView().findViewById<AppCompatTextView>(R.id.tv_settings))
            makeVisible(requireView().findViewById<AppCompatButton>(R.id.btn_add_budget))
            makeVisible(requireView().findViewById<AppCompatButton>(R.id.btn_add_items))
        }
    }

    /**
     * A budget of 0.0 means no budget, so the panel stays hidden. userBudget must be non-null.
     */
    private fun setupBudget() {
        val budget = dashboardAndGroceryDetail.dashboardItem?.userBudget!!
        if (budget != 0.0) {
            makeVisible(requireView().findViewById<View>(R.id.layout_budget))
            requireView().findViewById<AppCompatButton>(R.id.btn_add_budget)
                .setText(getString(R.string.edit_budget))
        } else {
            makeGone(requireView().findViewById<View>(R.id.layout_budget))
        }
    }

    /**
     * Opens only when the count is above 10, and resets the counter first. The rating picked is
     * shown back as a toast.
     */
    private fun showRatingDialog(count: Int) {
        if (count > 10) {
            ratingDialogCounter = 0
            activity?.let { activity ->
                activity.supportFragmentManager?.let {
                    DialogReview(
                        activity,
                        object : DialogReview.OnSelectRatingListener {
                            override fun onRatingSelected(rating: DialogReview.Rating) {
                                val text = when (rating) {
                                    DialogReview.Rating.MEDIUM -> "Normal"
                                    DialogReview.Rating.HIGH -> "Happy"
                                    DialogReview.Rating.LOW -> "Sad"
                                }
                                this@ListDetailFragment.activity?.showToast(text)
                            }
                        }
                    ).show(
                        it, "dialog_review"
                    )
                }
            }
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {

    }

    /**
     * Argument keys. The caller puts the DashboardAndGroceryDetail parcelable and the item type
     * under these keys.
     */
    companion object {
        const val EXTRA_DASHBOARD_ITEM = "extra_dashboard_item"
        const val EXTRA_ITEM_TYPE = "extra_item_type"
    }
}
