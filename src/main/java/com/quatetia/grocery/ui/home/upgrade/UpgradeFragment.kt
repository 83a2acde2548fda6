/*
 * Shows the subscription upgrade screen: a swipeable pager of sales images, three selectable
 * plans, legal-page links and the Google Play Billing purchase path. onViewCreated builds the
 * pager, wires the clicks, connects the BillingClient and preselects the plan matching the stored
 * price. Choosing a plan sets subProductType and productPrice, and the buy button then uses
 * subProductType as the index into skuList, which is filled asynchronously once billing setup
 * succeeds. Purchase results arrive in onPurchasesUpdated: purchased items go through
 * acknowledgePurchase, while an already-owned result re-queries owned subscriptions. Both paths
 * compute an expiry date, store it through PrefManager and hand a Subscription to the view model.
 */
package com.quatetia.grocery.ui.home.upgrade

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.base.BaseFragment
import com.quatetia.grocery.data.Subscription
import com.quatetia.grocery.ui.home.settings.WebViewFragment
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.PrefManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import java.text.SimpleDateFormat
import timber.log.Timber

class UpgradeFragment : BaseFragment(), View.OnClickListener, PurchasesUpdatedListener {

    /**
     * Created in onViewCreated from imageList, after buildList has filled it.
     */
    private lateinit var adapter: SalesPagerAdapter
    /**
     * Drawable resource ids shown one per page by the sales pager.
     */
    private val imageList: ArrayList<Int> = ArrayList()

    /**
     * Lazy, so the view model is only built on first use, which happens inside the purchase
     * handlers; the factory receives a new UpgradeViewModelImpl.
     */
    private val viewModel: UpgradeViewModel by lazy {
        ViewModelProvider(this, UpgradeViewModel.UpgradeViewModelFactory(UpgradeViewModelImpl())).get(
            UpgradeViewModel::class.java
        )
    }

    /**
     * Built in setupBillingClient during onViewCreated; launching the flow, acknowledging and
     * querying purchases all rely on it being built first.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Selected plan: 1 for basic, 0 for advance, 2 for pro. It is null until a plan is preselected
     * or tapped, and while null the buy button does nothing. The same number is the skuList index
     * and picks the period in acknowledgePurchase (1 → 7 days, 0 → 30, 2 → 365).
     */
    private var subProductType: Int? = null
    /**
     * Price paired with the selected plan (5, 9 or 50), stored with the subscription detail; it
     * stays 0 when no plan is selected.
     */
    private var productPrice = 0
    /**
     * Assigned only in the querySkuDetailsAsync callback on an OK result with a non-null list;
     * being lateinit, reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var skuList: List<SkuDetails>
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_upgrade, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment object and its fields survive configuration changes and only the view is
        // rebuilt, which is why buildList clears the list first.
        retainInstance = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as BaseActivity).findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
            R.id.action_upgrade
        // Must run before the adapter is created, because the adapter is given this list.
        buildList()
        adapter = SalesPagerAdapter(imageList)
        requireView().findViewById<ViewPager>(R.id.vp_sales_pager).adapter = adapter
        // Links the tab strip to the pager so there is one indicator per image; passing true makes
        // the tabs refresh when the adapter's data changes.
        requireView().findViewById<TabLayout>(R.id.tl_sales_pager)
            .setupWithViewPager(requireView().findViewById(R.id.vp_sales_pager), true)
        setListeners()
        // A new client is built and connected every time the view is created.
        setupBillingClient()
        // Preselects the plan from the stored price; for example, a stored 9 turns the advance
        // tick green and sets subProductType 0 and productPrice 9. Any other value leaves no plan
        // selected until the user taps one.
        when (PrefManager.getSubProductPrice()) {
            5 -> {
                subProductType = 1
                requireView().findViewById<AppCompatTextView>(R.id.tv_check_basic)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_check_green, 0, 0, 0
                    )
                productPrice = 5
            }
            9 -> {
                subProductType = 0
                requireView().findViewById<AppCompatTextView>(R.id.tv_check_advance)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_check_green, 0, 0, 0
                    )
                productPrice = 9
            }
            50 -> {
                subProductType = 2
                requireView().findViewById<AppCompatTextView>(R.id.tv_check_pro)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_check_green, 0, 0, 0
                    )
                productPrice = 50
            }
        }
    }

    private fun buildList() {
        // The instance is retained, so the view may be built again for the same list
        imageList.clear()
        imageList.add(R.drawable.sales_img1)
        imageList.add(R.drawable.sales_img2)
        imageList.add(R.drawable.sales_img3)
    }

    /**
     * Greys all three ticks so that, when a plan is tapped, only the one turned green afterwards
     * shows as selected.
     */
    private fun removeSelected() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_check_basic)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_grey, 0, 0, 0)
        requireView().findViewById<AppCompatTextView>(R.id.tv_check_advance)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_grey, 0, 0, 0)
        requireView().findViewById<AppCompatTextView>(R.id.tv_check_pro)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_grey, 0, 0, 0)
    }

    /**
     * Every listener is this fragment, so onClick has to tell the views apart.
     */
    private fun setListeners() {
        requireView().findViewById<AppCompatButton>(R.id.btn_buy_premium).setOnClickListener(this)
        requireView().findViewById<View>(R.id.layout_item_basic).setOnClickListener(this)
        requireView().findViewById<View>(R.id.layout_item_advance).setOnClickListener(this)
        requireView().findViewById<View>(R.id.layout_item_pro).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_privacy_policy)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_terms_of_use).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_upgrade).setOnClickListener(this)
    }

    /**
     * Matches the clicked view against views looked up again by id; for View, equality is
     * identity. A click on a view without a branch has no effect.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<View>(R.id.layout_item_basic) -> {
                // Clears the previous selection before marking this plan, so only one tick is
                // green.
                removeSelected()
                requireView().findViewById<AppCompatTextView>(R.id.tv_check_basic)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_check_green, 0, 0, 0
                    )
                subProductType = 1
                productPrice = 5
            }
            requireView().findViewById<View>(R.id.layout_item_advance) -> {
                removeSelected()
                requireView().findViewById<AppCompatTextView>(R.id.tv_check_advance)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_check_green, 0, 0, 0
                    )
                subProductType = 0
                productPrice = 9
            }
            requireView().findViewById<View>(R.id.layout_item_pro) -> {
                removeSelected()
                requireView().findViewById<AppCompatTextView>(R.id.tv_check_pro)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_check_green, 0, 0, 0
                    )
                subProductType = 2
                productPrice = 50
            }
            requireView().findViewById<AppCompatButton>(R.id.btn_buy_premium) -> {
                // Starts a purchase only while attached to an activity and with a plan selected.
                activity?.let { subProductType?.let { it1 -> launchBillingPrams(it1) } }
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_terms_of_use) -> {
                // Adds the web page above this screen in container and puts it on the back stack,
                // so Back returns here; the TYPE argument chooses terms of use.
                activity?.supportFragmentManager?.beginTransaction()?.add(
                    R.id.container,
                    WebViewFragment().also { it.arguments = Bundle().apply { putInt(Constants.TYPE, Constants.TYPE_TERMS_OF_USE) } }
                )?.addToBackStack("webView")?.commit()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_privacy_policy) -> {
                // Same as the terms link, but the TYPE argument chooses the privacy policy.
                activity?.supportFragmentManager?.beginTransaction()?.add(
                    R.id.container,
                    WebViewFragment().also { it.arguments = Bundle().apply { putInt(Constants.TYPE, Constants.TYPE_PRIVACY_POLICY) } }
                )?.addToBackStack("webView")?.commit()
            }
        }
    }

    private fun setupBillingClient() {
        // This fragment is the purchase listener, so results of launchBillingFlow arrive in
        // onPurchasesUpdated; pending purchases are enabled on the client.
        billingClient = BillingClient.newBuilder(requireActivity()).enablePendingPurchases()
            .setListener(this).build()
        // The connection is asynchronous, so sku details only arrive some time after onViewCreated
        // returns.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val builder = SkuDetailsParams.newBuilder()
                    // Asks for the details of the three subscription product ids.
                    builder.setSkusList(
                        listOf(
                            "sub_weekly",
                            "sub_monthly",
                            "sub_yearly"
                        )
                    ).setType(BillingClient.SkuType.SUBS)
                    // The callback's billingResult shadows the setup result; the inner one is the
                    // query outcome.
                    billingClient.querySkuDetailsAsync(builder.build()) { billingResult, skuDetailsList ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null)
                                skuList = skuDetailsList
                            else
                                Timber.d("Sku List Empty")
                        } else {
                            Timber.d("Sku Response Empty Code : ${billingResult.responseCode}")
                        }
                    }
                }
            }

        })
    }

    /**
     * Picks the SkuDetails by its position in skuList, using the selected plan number as the
     * position.
     */
    private fun launchBillingPrams(forProduct: Int) {
        val biillingFlowParams =
            BillingFlowParams.newBuilder().setSkuDetails(skuList[forProduct]).build()
        billingClient.launchBillingFlow(requireActivity(), biillingFlowParams)
    }

    /**
     * On OK with a list, each PURCHASED item is acknowledged and pending ones are skipped. On
     * ITEM_ALREADY_OWNED, owned subscriptions are queried and the stored one is restored.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    acknowledgePurchase(purchase)
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Restore the stored subscription from the purchases already owned
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchasesList ->
                for (purchase in purchasesList) {
                    // Restores only the owned purchase whose order id equals the stored one. Its
                    // expiry is the stored purchase time plus the period named by its last sku:
                    // weekly 7 days, monthly 30, yearly 365.
                    if (purchase.orderId.equals(PrefManager.getSubOrderId()) &&
                        purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                    ) {
                        // The !! throws NullPointerException if compareAndCalculateDate returns
                        // null for a known sku.
                        val expiryDate: String? = when (purchase.skus.last()) {
                            "sub_weekly" -> Constants.compareAndCalculateDate(
                                PrefManager.getSubPurchaseTime(), 7
                            )!!
                            "sub_monthly" -> Constants.compareAndCalculateDate(
                                PrefManager.getSubPurchaseTime(),
                                30
                            )!!
                            "sub_yearly" -> Constants.compareAndCalculateDate(
                                PrefManager.getSubPurchaseTime(),
                                365
                            )!!
                            else -> ""
                        }
                        if (expiryDate != null) {
                            // The detail is stored only when the purchase has an order id;
                            // productPrice is the currently selected plan's price.
                            purchase.orderId?.let {
                                PrefManager.setSubscribeDetail(
                                    expiryDate,
                                    it,
                                    productPrice
                                )
                            }
                            // The expiry string must use the yyyy-MM-dd HH:mm:ss pattern for parse
                            // to turn it into epoch milliseconds.
                            val expiryTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expiryDate).time
                            // The start date is the current time, not the purchase time.
                            val purchaseTime = Constants.getCurrentDateTime().time
                            val subscriptionDetailDto =
                                purchase.orderId?.let {
                                    Subscription(
                                        isFree = false,
                                        startDate = purchaseTime,
                                        endDate = expiryTime,
                                        productId = it,
                                        productPrice = productPrice
                                    )
                                }
                            if (subscriptionDetailDto != null) {
                                viewModel.addSubscriptionDetail(subscriptionDetailDto)
                            }
                        }
                    }
                }
            }
        } else {
            Timber.d("")
        }
    }

    /**
     * The acknowledgement runs asynchronously, so the expiry is computed and stored without
     * waiting for its result.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
        billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) { billingResult ->
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
        }
        // purchaseTime is in epoch milliseconds; dividing by 1000 gives the seconds that
        // epochToDateString is given.
        val purchaseDate = Constants.epochToDateString(purchase.purchaseTime / 1000)
        // With no stored purchase time, each plan gets three extra days. For example, basic gets
        // 10 days instead of 7, advance 33 instead of 30, and pro 368 instead of 365.
        val expiryDate: String? = when {
            // No earlier purchase stored: the period gets a few extra days
            PrefManager.getSubPurchaseTime()?.isEmpty()!! -> {
                when (subProductType) {
                    1 -> {
                        Constants.getCalculatedDate(purchaseDate, 10)
                    }
                    0 -> {
                        Constants.getCalculatedDate(purchaseDate, 33)
                    }
                    2 -> {
                        Constants.getCalculatedDate(purchaseDate, 368)
                    }
                    else -> {
                        // With no selected plan, the expiry is the purchase date itself.
                        Constants.getCalculatedDate(purchaseDate, 0)
                    }
                }
            }
            else -> {
                when (subProductType) {
                    1 -> {
                        Constants.getCalculatedDate(purchaseDate, 7)
                    }
                    0 -> {
                        Constants.getCalculatedDate(purchaseDate, 30)
                    }
                    2 -> {
                        Constants.getCalculatedDate(purchaseDate, 365)
                    }
                    else -> {
                        Constants.getCalculatedDate(purchaseDate, 0)
                    }
                }
            }
        }
        // Saves the expiry, order id and price locally, then converts the expiry to milliseconds
        // for the Subscription record sent to the view model.
        if (expiryDate != null) {
            purchase.orderId?.let { PrefManager.setSubscribeDetail(expiryDate, it, productPrice) }
            val expiryTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expiryDate).time
            val purchaseTime = Constants.getCurrentDateTime().time
            val subscriptionDetailDto =
                purchase.orderId?.let {
                    Subscription(
                        isFree = false,
                        startDate = purchaseTime,
                        endDate = expiryTime,
                        productId = it,
                        productPrice = productPrice
                    )
                }
            if (subscriptionDetailDto != null) {
                viewModel.addSubscriptionDetail(subscriptionDetailDto)
            }
        }
    }

    companion object {
        /**
         * Returns a fresh fragment with no arguments; all of its state is built in onViewCreated.
         */
        fun newInstance(): BaseFragment {
            return UpgradeFragment()
        }
    }
}
