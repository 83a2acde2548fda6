/*
 * Lets the user pick grocery items for a list from a searchable checklist of stored items, and add
 * more items by scanning a barcode. When the user taps done, the checked items go back to the
 * caller as the "selectedItems" extra with RESULT_OK. A scan goes through two launched screens:
 * the reader returns a barcode, the BarcodeViewModel looks up the product, and its browseState
 * opens the detail screen, whose OK result adds the item to the adapter. On creation a billing
 * client also connects, loads three subscription SKUs, then checks owned subscriptions and, for
 * the one whose order id matches the stored one, saves an expiry date and a Subscription record.
 */
package com.quatetia.grocery.ui.home.additem

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.quatetia.grocery.R
import com.quatetia.grocery.api.responsemodels.Product
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.base.ScreenState
import com.quatetia.grocery.data.Item
import com.quatetia.grocery.data.Subscription
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.home.additem.barcode.BarcodeItemActivity
import com.quatetia.grocery.ui.home.additem.barcode.BarcodeState
import com.quatetia.grocery.ui.home.additem.barcode.BarcodeViewModel
import com.quatetia.grocery.ui.home.additem.barcode.BarcodeViewModelImpl
import com.quatetia.grocery.ui.home.listdetail.ListDetailFragment
import com.quatetia.grocery.ui.home.upgrade.UpgradeViewModel
import com.quatetia.grocery.ui.home.upgrade.UpgradeViewModelImpl
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import com.quatetia.grocery.util.dialog.DialogUpgrade
import com.google.android.gms.vision.barcode.Barcode
import com.notbytes.barcode_reader.BarcodeReaderActivity
import kotlinx.android.synthetic.main.activity_add_items_list.*
import timber.log.Timber
import java.text.SimpleDateFormat

/**
 * Acts as its own click, text and purchase listener, so the views and the billing client call
 * straight back into these methods.
 */
class AddItemActivity : BaseActivity(), View.OnClickListener, TextWatcher, PurchasesUpdatedListener {

    private lateinit var adapter: AddItemsAdapter
    /**
     * Full item list loaded in onCreate; search builds filtered copies and leaves this list as it
     * is, so clearing the search shows every item again.
     */
    private var itemList: ArrayList<Item> = arrayListOf()
    /**
     * Items the caller already has, handed to the adapter; stays empty unless the
     * ALREADY_ADDED_LIST extra was sent.
     */
    private var alreadyAddedList: ArrayList<GroceryDetail> = arrayListOf()
    private var barcode: Barcode? = null
    /**
     * Product from the latest successful lookup, read again when the detail screen returns its
     * result.
     */
    private var barcodeDetail: Product? = null
    private var isBarcodeScanned: Boolean = false
    private var purchaseOrderIdFind = false
    /**
     * Set true only after SKU details load, and cleared by the first non-empty purchase query, so
     * that purchase handling runs once per successful SKU load.
     */
    private var isBillingSetup: Boolean = false

    /**
     * Lazy, so the ViewModel is first created from onCreate once the activity is attached;
     * ViewModelProvider hands back the same instance to this activity across configuration
     * changes.
     */
    private val viewModel: BarcodeViewModel by lazy {
        val factory =
            BarcodeViewModel.BarcodeViewModelFactory(BarcodeViewModelImpl())
        ViewModelProvider(this, factory)
            .get(BarcodeViewModel::class.java)
    }

    private val upgradeViewModel: UpgradeViewModel by lazy {
        val factory =
            UpgradeViewModel.UpgradeViewModelFactory(
                UpgradeViewModelImpl()
            )
        ViewModelProvider(this, factory)
            .get(UpgradeViewModel::class.java)
    }

    private lateinit var billingClient: BillingClient
    private var purchasesResult: List<Purchase>? = null
    private var skuList: MutableList<SkuDetails>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(intent.extras != null && intent.hasExtra(ALREADY_ADDED_LIST)) {
            // hasExtra is checked first, so the non-null assertion fails only if the extra was put
            // in as null.
            alreadyAddedList =
                intent.getParcelableArrayListExtra<GroceryDetail>(
                    ALREADY_ADDED_LIST
                )!!

        }
        setListeners()

         // The cast assumes the stored list is an ArrayList.
         itemList = PrefManager.getItemDataPref().items as ArrayList<Item>

        // Runs after alreadyAddedList and itemList are assigned, because the adapter is built from
        // these list references.
        populateRecyclerView()
        // The observer is bound to this activity's lifecycle, so lookup states arrive only while
        // it is started and stop after it is destroyed.
        viewModel.browseState.observe(this, ::updateUI)

        setupBillingClient()
    }

    override fun onClick(v:View?) {
        when(v) {
            tv_done -> {
                // Only newly checked items go into the result; the log adds alreadyAddedList to
                // show the list's total size.
                val selectedItems = adapter.getCheckedItems()
                Timber.d("item size ------------------ ${alreadyAddedList.size + selectedItems.size}")
                // The intent is never started; it only carries the result data for setResult.
                val intent = Intent(this, ListDetailFragment::class.java)
                intent.putExtra(
                    "selectedItems",
                    selectedItems
                )
                setResult(RESULT_OK, intent)
                finish()
            }
            // The scanned barcode comes back in onActivityResult under SCANNER_REQUEST_CODE.
            tv_bar_code -> startActivityForResult(BarcodeReaderActivity.getLaunchIntent(this, true, false), Constants.SCANNER_REQUEST_CODE)
            tv_filter -> {
                val intent = Intent(this@AddItemActivity, FilterItemsActivity::class.java)
                // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to
                // FilterItemsActivity, so whatever it returns reaches the caller of this screen,
                // which finish then closes.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent)
                finish()
            }
        }
    }

    private fun showUpgradeDialog() {
        val dialog = DialogUpgrade(this, object : DialogUpgrade.UpgradeDialogListener {
            override fun onUpgradeClick() {
                // Opens HomeActivity with "EXTRA_OPEN_FRAGMENT" set to true and closes this
                // screen.
                val intent = Intent(this@AddItemActivity, HomeActivity::class.java)
                intent.putExtra("EXTRA_OPEN_FRAGMENT", true)
                startActivity(intent)
                finish()
            }
        })
        dialog.show(supportFragmentManager, "upgradeDialog")
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-OK result shows the toast, but the scanner branch below still runs whenever data
        // is non-null.
        if(resultCode != Activity.RESULT_OK)
            showToast("Canceled")

        if (requestCode == Constants.SCANNER_REQUEST_CODE && data != null) {
            barcode = data.getParcelableExtra<Barcode>(BarcodeReaderActivity.KEY_CAPTURED_BARCODE)!!
            try {
                // toLong throws for a code that isn't purely digits, such as "ABC-123"; that
                // exception, or one from getBarcodeData, is caught and shows the
                // unsupported-barcode dialog.
                viewModel.getBarcodeData(barcode!!.displayValue.toLong())
            }catch (exception : Exception){

                showAlertDialog(
                    getString(R.string.barcode_no_support),
                    null,
                    null,
                    null
                )
            }

        }
        // BARCODE_REQUEST_CODE is the result of BarcodeItemActivity, started from processInventoryState;
        // barcodeDetail may still be null, so the item falls back to category "Unknown" and an
        // empty name.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.BARCODE_REQUEST_CODE) {
            isBarcodeScanned = true
            val category =  barcodeDetail?.category ?: "Unknown"
            val productName =  barcodeDetail?.productName ?: ""
            val description =  barcodeDetail?.description
            val item = Item(0, category, "", productName, true, description)
            // For example, with no barcodeDetail the adapter gets Item(0, "Unknown", "", "", true,
            // null).
            adapter.addItem(item)
        }
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        s?.let {
            // Trimming means "  milk " searches for "milk", and an all-space entry becomes empty
            // and shows the full list.
            searchByTitle(s.trim().toString())
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun getLayout(): Int {
        return R.layout.activity_add_items_list
    }

    /**
     * Matching is a case-insensitive substring test, so "MIL" matches both "Milk" and "Almond
     * milk"; each keystroke scans the whole itemList and replaces the adapter's data.
     */
    private fun searchByTitle(title: String?) {
        if (title?.isEmpty() == true) {
            adapter.updateAdapter(itemList)
        } else {
            val matchedItems: ArrayList<Item> = arrayListOf()
            itemList.forEach {
                if (it.name.contains(title.toString(), true)) {
                    matchedItems.add(it)
                }
            }
            adapter.updateAdapter(matchedItems)
        }
    }

    private fun populateRecyclerView() {
        adapter = AddItemsAdapter(
            itemList,
            alreadyAddedList
        )
        rv_add_items.adapter =adapter
    }

    private fun updateUI(viewState : ScreenState<BarcodeState>){
        // Render and Loading are handled; any other state is ignored.
        when (viewState) {
            is ScreenState.Render -> processInventoryState(viewState.renderState)
            ScreenState.Loading -> showLoading()
            else -> {}
        }
    }

    private fun processInventoryState(inventoryState : BarcodeState){
        // Called first, so every rendered state clears the spinner shown for Loading.
        hideLoading()
        when (inventoryState) {
            is BarcodeState.Success ->{
                // Only the first product of the lookup is used; it is kept in barcodeDetail for
                // the detail screen's result.
                barcodeDetail = inventoryState.barcodes[0]
                val intent = Intent(this, BarcodeItemActivity::class.java)
                intent.putExtra("barcode", barcodeDetail)
                // Its OK result comes back under BARCODE_REQUEST_CODE and adds the item in
                // onActivityResult.
                startActivityForResult(intent, Constants.BARCODE_REQUEST_CODE)
            }
            is BarcodeState.Failure -> showAlertDialog(
                "Scanned item information is not available in database",
                "Ok",
                null,
                null
            )
            is BarcodeState.Retry -> showRetry(inventoryState.errorRetry,
                inventoryState.retry
            )

        }
    }



    companion object{
        /**
         * Intent extra key under which a caller passes the GroceryDetail list of items it already
         * holds.
         */
        const val ALREADY_ADDED_LIST = "already_added_list"
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
    }

    private fun setListeners() {
        tv_done.setOnClickListener(this)
        tv_bar_code.setOnClickListener(this)
        et_item_name.addTextChangedListener(this)
        tv_filter.setOnClickListener(this)
    }

    /**
     * Steps chain in callbacks: the connection finishes, then the SKU details query runs, then
     * updateSubscription. Nothing runs unless the connection reports OK, and a disconnect is only
     * logged, with no reconnect.
     */
    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(this@AddItemActivity)
            .enablePendingPurchases()
            .setListener(this@AddItemActivity).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The three subscription product ids, queried as SUBS type.
                    val skuDetailsParams =
                        SkuDetailsParams.newBuilder().setSkusList(
                            listOf(
                                "sub_weekly",
                                "sub_monthly",
                                "sub_yearly"
                            )
                        )
                            .setType(BillingClient.SkuType.SUBS)
                            .build()
                    this@AddItemActivity.billingClient.querySkuDetailsAsync(skuDetailsParams) { responseCode, skuDetailsList ->
                        if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null) {
                                skuList = skuDetailsList
                                // Set before updateSubscription so that its guard lets the
                                // purchase results through.
                                isBillingSetup = true
                                updateSubscription()
                            } else {
                                Timber.d("Sku List Empty")
                            }
                        } else {
                            Timber.d("Sku Response Empty Code : ${responseCode.responseCode}")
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
     * Asks for owned SUBS purchases. The callback acts only while isBillingSetup is true and the
     * list is non-empty, and clears the flag at once so a later callback does not handle them
     * again.
     */
    private fun updateSubscription() {
        this@AddItemActivity.billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS){ billingResult, purchases ->
            if (isBillingSetup && purchases.isNotEmpty()) {
                purchasesResult = purchases
                isBillingSetup = false
                purchases.forEach { purchase ->
                    if (purchase.orderId == PrefManager.getSubOrderId()) {
                        purchaseOrderIdFind = true
                        if (purchase.orderId == PrefManager.getSubOrderId()) {
                            // Expiry date and subscription code of the purchased plan
                            var expDate = ""
                            var subscriptionType = 0
                            // The purchase's last SKU picks the day count (7, 30 or 365) given
                            // with the stored purchase time, plus a type code; an unknown SKU
                            // leaves expDate empty, so nothing is saved.
                            when (purchase.skus.last()) {
                                "sub_weekly" -> {
                                    expDate = Constants.compareAndCalculateDate(
                                        PrefManager.getSubPurchaseTime(), 7
                                    )!!
                                    subscriptionType = 5
                                }
                                "sub_monthly" -> {
                                    expDate = Constants.compareAndCalculateDate(
                                        PrefManager.getSubPurchaseTime(), 30
                                    )!!
                                    subscriptionType = 9
                                }
                                "sub_yearly" -> {
                                    expDate = Constants.compareAndCalculateDate(
                                        PrefManager.getSubPurchaseTime(), 365
                                    )!!
                                    subscriptionType = 50
                                }
                            }
                            if (expDate.isNotEmpty()) {
                                purchase.orderId?.let {
                                    PrefManager.setSubscribeDetail(
                                        expDate, it, subscriptionType
                                    )
                                }
                                Timber.d("caluclated time ------------ $expDate")
                                // SimpleDateFormat.parse throws ParseException if expDate does not
                                // begin in this pattern.
                                val parsedDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expDate)
                                val currentTime = Constants.getCurrentDateTime()!!.time
                                purchase.orderId?.let {
                                    // Both time values are epoch milliseconds taken from
                                    // Date.time: the current time and the parsed expiry.
                                    val subscribe = Subscription(
                                        false,
                                        true,
                                        currentTime,
                                        parsedDate.time,
                                        it,
                                        subscriptionType
                                    )
                                    upgradeViewModel.addSubscriptionDetail(subscribe)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
