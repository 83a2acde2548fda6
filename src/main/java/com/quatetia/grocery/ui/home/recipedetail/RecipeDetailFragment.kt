/*
 * Shows one recipe's details and lets the user tick its ingredients to add them to a chosen
 * grocery list. On view creation it requests the recipe by its "recipeId" argument, and updateUI
 * renders each state the view model emits. The first dashboard list is the default destination,
 * and ListSelectionActivity can replace it through onActivityResult. Ticks reported by
 * RecipeDetailAdapter become inserts or deletes through ListDetailViewModel. They are checked
 * against groceryDetailDbList, the live contents of the destination list, and against addedHere.
 * homeActivity must be set before the two view models built from its application are first read.
 */
package com.quatetia.grocery.ui.home.recipedetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseFragment
import com.quatetia.grocery.base.ScreenState
import com.quatetia.grocery.data.RecipeDetailResponse
import com.quatetia.grocery.data.RecipeDetailResponse.RecipeItem
import com.quatetia.grocery.room.entity.DashboardAndGroceryDetail
import com.quatetia.grocery.room.entity.GroceryDetail
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.home.dashboard.DashboardViewModel
import com.quatetia.grocery.ui.home.listdetail.ListDetailViewModel
import com.quatetia.grocery.ui.home.recipedetail.listselection.ListSelectionActivity
import com.quatetia.grocery.ui.home.recipedetail.recipesteps.RecipeStepsFragment
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.observeInstead
import timber.log.Timber

/**
 * Serves as its own click listener for the header views and as the adapter's selection listener,
 * so every list write starts in onClick or onSelectionChanged.
 */
class RecipeDetailFragment : BaseFragment(), View.OnClickListener,
    RecipeDetailAdapter.OnSelectionChangesListener {

    /**
     * Created on first access for this fragment; its browseState drives updateUI.
     */
    private val viewModel: RecipeDetailViewModel by lazy {
        ViewModelProvider(
            this@RecipeDetailFragment,
            RecipeDetailViewModel.RecipeDetailViewModelFactory(RecipeDetailViewModelImpl())
        ).get(RecipeDetailViewModel::class.java)
    }
    /**
     * Reads homeActivity, so it must not be touched before onViewCreated assigns it. It supplies
     * the destination list's contents and the insert and delete calls.
     */
    private val listDetailViewModel: ListDetailViewModel by lazy {
        ViewModelProvider(
            this@RecipeDetailFragment,
            ListDetailViewModel.ListDetailViewModelFactory(homeActivity.application)
        ).get(ListDetailViewModel::class.java)
    }
    /**
     * Has the same homeActivity precondition. Its dashboardItemList supplies the lists a recipe
     * can be added to.
     */
    private val dashboardViewModel: DashboardViewModel by lazy {
        ViewModelProvider(
            this@RecipeDetailFragment,
            DashboardViewModel.DashboardViewModelFactory(homeActivity.application)
        ).get(DashboardViewModel::class.java)
    }

    /**
     * Assigned in onViewCreated by casting the host activity, so the cast throws when the host is
     * not a HomeActivity.
     */
    private lateinit var homeActivity: HomeActivity
    /**
     * Mirrors the latest dashboard emission and is cleared and refilled each time. It gives the
     * default list and maps a returned list id to its title.
     */
    private val dashboardList = arrayListOf<DashboardAndGroceryDetail>()
    private lateinit var adapter: RecipeDetailAdapter
    /**
     * Null until a successful load; the View recipe click does nothing while it is null.
     */
    private var recipeData: RecipeDetailResponse.Data? = null
    /**
     * Decides which way the add-all button toggles. onSelectionCountChange also sets it when the
     * tick count reaches all or none.
     */
    private var isAllIngredientsSelected = false
    /**
     * Null until the first non-empty dashboard emission, which takes the first list; later
     * emissions keep whatever was chosen.
     */
    private var listId: Int? = null
    private var listName: String = ""
    /**
     * Replaced, not merged, on each emission for the destination list; getItemId and
     * isDuplicateIngredient read it.
     */
    private var groceryDetailDbList = arrayListOf<GroceryDetail>()
    // The destination list's items as observed now; released when another list is observed, so
    // only the chosen list fills groceryDetailDbList.
    private var destinationItems: LiveData<List<GroceryDetail>>? = null
    // Destination list id and ingredient name of each item this screen added, the only ones it
    // removes again.
    private val addedHere = HashSet<Pair<Int?, String>>()
    /**
     * Ingredients of the loaded recipe, empty until updateViews; its size is the count that means
     * every ingredient is ticked.
     */
    private var ingreadientList = arrayListOf<RecipeItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across activity recreation, so listId, addedHere and the selection
        // flag survive a rotation.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recipe_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before anything below, because the lazily built view models read homeActivity.
        homeActivity = activity as HomeActivity
        requireView().findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener {
            activity!!.onBackPressed()
        }
        // The request starts before the observer is attached; the result still reaches updateUI
        // because LiveData delivers its latest value to a new observer.
        getRecipeDetail()
        setListeners()
        //Observers recipe detail state
        viewModel.browseState.observe(viewLifecycleOwner, Observer { screenState ->
            updateUI(screenState)
        })
        // Every emission rebuilds dashboardList and observes the destination's items again, even
        // when the destination is unchanged.
        dashboardViewModel.dashboardItemList.observe(viewLifecycleOwner) { data ->
            dashboardList.clear()
            dashboardList.addAll(data)

            if (dashboardList.isNotEmpty()) {
                // With lists whose ids are 7 and 9 and no choice made yet, id 7 and its title
                // become the destination.
                if (listId == null) {
                    listId = dashboardList[0].dashboardItem!!.id!!
                    listName = dashboardList[0].dashboardItem!!.title
                }
                requireView().findViewById<AppCompatTextView>(R.id.tv_destList_name).text = listName
                destinationItems = listDetailViewModel.groceryItemList(listId!!).observeInstead(this, destinationItems) { groceryItems ->
                    //keeping track of grocery items in the selected list to determine which ones
                    // were ticked and which were not
                    groceryDetailDbList = groceryItems as ArrayList<GroceryDetail>

                }
            } else {
                // An empty dashboard leaves listId and the destination label untouched.
                homeActivity.showToast("Unable to get List!")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RC_SELECT_LIST is the request code passed to startActivityForResult for ListSelectionActivity;
        // results with any other code are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.RC_SELECT_LIST) {
            data?.let {
                // A missing LIST_ID_EXTRA defaults to 1. If no dashboard entry has the returned
                // id, getItemPosition gives -1 and the index lookup below throws.
                val itemPosition = getItemPosition(it.getIntExtra(Constants.LIST_ID_EXTRA, 1))
                listId = dashboardList[itemPosition].dashboardItem!!.id!!
                val title = dashboardList[itemPosition].dashboardItem!!.title
                // Titles, not ids, are compared, so switching between two lists with the same
                // title keeps the ticks.
                if (title != listName && ::adapter.isInitialized) {
                    adapter.selectAll(false)
                }
                listName = title
                requireView().findViewById<AppCompatTextView>(R.id.tv_destList_name).text = listName
                // The indicator stays up until the new list's first emission hides it.
                homeActivity.showLoading()
                // Each result observes a fresh LiveData for the chosen list and releases the one
                // observed before, so groceryDetailDbList mirrors only the chosen list.
                destinationItems = listDetailViewModel.groceryItemList(listId!!).observeInstead(this, destinationItems) { groceryItems ->
                    //keeping track of grocery items in the selected list to determine which ones
                    // were ticked and which were not
                    groceryDetailDbList = groceryItems as ArrayList<GroceryDetail>
                    homeActivity.hideLoading()
                }
            }
        }

    }

    override fun onClick(v: View?) {
        when (v) {
            // Each branch compares the tapped view with a fresh lookup by identity.
            requireView().findViewById<AppCompatTextView>(R.id.tv_add_all_to_list) -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_add_all_to_list).text =
                    if (isAllIngredientsSelected) {
                        // Deletes only items this screen added to the current list; the button
                        // then offers adding again.
                        removeAllFromList(adapter.getSelectedItems())
                        isAllIngredientsSelected = false
                        getString(R.string.add_all_ingredients_to_list)
                    } else {
                        // Only ticks the rows; this branch writes nothing to the database, as
                        // inserts go through onSelectionChanged.
                        adapter.selectAll(true)
                        isAllIngredientsSelected = true
                        getString(R.string.remove_all_from_list)
                    }
            }
            requireView().findViewById<AppCompatTextView>(R.id.tv_view_recipe) -> {
                if (recipeData != null) {
                    activity?.also { activity ->
                        activity.supportFragmentManager.beginTransaction().apply {
                            val recipeStepsFragment = RecipeStepsFragment()
                            val bundle = Bundle()
                            bundle.putParcelable("recipeData", recipeData!!)
                            recipeStepsFragment.arguments = bundle
                            // Added over the container and put on the back stack, so Back returns
                            // to this screen in its current state.
                            add(R.id.container, recipeStepsFragment).addToBackStack("recipeDetailData")
                                .commit()
                        }
                    }
                }
            }

            requireView().findViewById<AppCompatTextView>(R.id.tv_destList_name) -> {

                // The current ticks travel as "selectedItems"; the chosen list comes back in
                // onActivityResult under RC_SELECT_LIST.
                startActivityForResult(
                    Intent(
                        homeActivity,
                        ListSelectionActivity::class.java
                    ).putExtra(
                        "selectedItems",
                        // Before the recipe has loaded nothing can be selected.
                        if (::adapter.isInitialized) adapter.getSelectedItems() else arrayListOf()
                    ),
                    Constants.RC_SELECT_LIST
                )
            }
        }
    }

    /**
     * Turns one tick into an insert into the destination list and one untick into a delete of an
     * item this screen inserted there.
     */
    override fun onSelectionChanged(item: RecipeItem, isChecked: Boolean) {
        if (isChecked) {
            // Skips the insert when the list already holds an item of that name, so ticking never
            // makes a second row.
            if (!isDuplicateIngredient(item)) {
                // A quantity of "2.5" gives 2, and "1/2" gives 1, the numeric value of its first
                // character. One flag is true only when the destination's title equals the
                // favorites string, and listId ties the row to that list.
                val groceryDetail = GroceryDetail(
                    null,
                    item.category,
                    Constants.getImageUrl(item.category),
                    item.name,
                    "",
                    "",
                    0.0,
                    // A decimal quantity keeps its whole part and a blank one gives 0.
                    if (!item.quantity.contains("/")) item.quantity.toDoubleOrNull()?.toInt() ?: 0 else Character.getNumericValue(item.quantity[0]),
                    item.measurementUnitName,
                    false,
                    false,
                    false,
                    false,
                    listName == getString(R.string.favorites),
                    false,
                    false, null, listId
                )
                Timber.d("---->>>> item added : ${groceryDetail.itemName} id: ${groceryDetail.id}")
                listDetailViewModel.addGroceryItem(groceryDetail)
                // Keyed with the list id, so an untick made after switching lists cannot remove an
                // item from a different list.
                addedHere.add(listId to item.name)
            }
        } else {
            // Deletion looks up the id by exact, case-sensitive name, while the duplicate check
            // ignores case. An item that differs only in case is treated as already present but is
            // never removed. An item the list held before this screen added it is kept.
            val itemId = getItemId(item)
            // Both tests must pass. Removing the pair also forgets it, so a second untick of the
            // same item deletes nothing.
            if (itemId != -1 && addedHere.remove(listId to item.name)) {
                Timber.d("---->>>> ITEM DELETED id: $itemId")
                listDetailViewModel.deleteGroceryItem(itemId)
            }
        }
    }

    /**
     * The adapter passes the number of ticks. Only none or all change the label and flag; any
     * count in between leaves both as they were.
     */
    override fun onSelectionCountChange(count: Int) {
        if (count == ingreadientList.size) {
            isAllIngredientsSelected = true
            requireView().findViewById<AppCompatTextView>(R.id.tv_add_all_to_list).text =
                getString(R.string.remove_all_from_list)
        } else if (count == 0) {
            isAllIngredientsSelected = false
            requireView().findViewById<AppCompatTextView>(R.id.tv_add_all_to_list).text =
                getString(R.string.add_all_to_list)
        }
    }


    /**
     * Applies the same rule as an untick to every selected ingredient, in one pass.
     */
    private fun removeAllFromList(selectedIngredients: java.util.ArrayList<RecipeItem>) {
        for (item in selectedIngredients) {
            val itemId = getItemId(item)
            if (itemId != -1 && addedHere.remove(listId to item.name)) {
                listDetailViewModel.deleteGroceryItem(itemId)
            }
        }
        // Clears every tick afterward, whether or not its item was deleted.
        adapter.selectAll(false)
    }

    /**
     * Returns the id of the first row whose name matches exactly, or -1 when none does. The id is
     * asserted non-null, so matched rows must already carry stored ids.
     */
    private fun getItemId(item : RecipeItem): Int {
        for (groceryItem in groceryDetailDbList) {
            if (item.name == groceryItem.itemName) {
                Timber.d("---->>>> item matched ${item.name}, id: ${groceryItem.id}")
                return groceryItem.id!!
            }
        }
        return -1
    }
    /**
     * Makes no request without arguments; a bundle lacking "recipeId" requests id 0.
     */
    private fun getRecipeDetail() {
        arguments?.also { args ->
            val recipeId = args.getInt("recipeId")
            viewModel.getRecipeDetail(recipeId)
        }
    }

    /**
     * All four views share onClick, which tells them apart by identity.
     */
    private fun setListeners() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_layout).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_view_recipe).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_add_all_to_list)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_destList_name).setOnClickListener(this)
    }

    private fun setUpRecyclerView(
        list: ArrayList<RecipeItem>
    ) {
        // A new adapter is built for each successful load, with this fragment as its selection
        // listener.
        adapter = RecipeDetailAdapter(list, this)
        requireView().findViewById<RecyclerView>(R.id.rv_list_ingreadients).adapter = adapter
    }

    private fun updateViews(data: RecipeDetailResponse.Data) {
        // Loads through the context held in Constants rather than the fragment's, and crops the
        // icon to a circle.
        Glide.with(Constants.context)
            .load(data.recipeIcon)
            .circleCrop()
            .into(requireView().findViewById(R.id.img_recipe_icon) as AppCompatImageView)
        requireView().findViewById<AppCompatTextView>(R.id.tv_recipe_name).text = data.name
        requireView().findViewById<AppCompatTextView>(R.id.tv_preparation_time).text =
            getString(R.string.cookTimeStr, data.preparationTime)
        requireView().findViewById<AppCompatTextView>(R.id.tv_cooking_time).text =
            getString(R.string.cookTimeStr, data.cookTime)
        // A serving count of 0 shows "-".
        requireView().findViewById<AppCompatTextView>(R.id.tv_serves).text =
            if (data.numberOfServing == 0) "-" else data.numberOfServing.toString()
        // Cast to ArrayList; the same list backs the adapter and the all-selected count.
        ingreadientList = data.recipeItems as java.util.ArrayList<RecipeItem>
        setUpRecyclerView(ingreadientList)
    }

    //MARK: SCREEN STATES
    private fun updateUI(screenState: ScreenState<RecipeDetailState>?) = when (screenState) {
        is ScreenState.Render -> processInventoryState(screenState.renderState)
        // Loading shows the indicator; a null state or any other state does nothing.
        ScreenState.Loading -> homeActivity.showLoading()
        else -> {

        }
    }

    private fun processInventoryState(renderState: RecipeDetailState) {
        // The indicator is hidden for every rendered state, successful or not.
        homeActivity.hideLoading()
        when (renderState) {
            is RecipeDetailState.Success -> {
                // A Success state still needs status code SUCCESS. Otherwise the first status
                // message is shown, and recipeData keeps its earlier value.
                if (renderState.response.status.code == Constants.SUCCESS) {
                    recipeData = renderState.response.data
                    updateViews(renderState.response.data!!)
                } else
                    homeActivity.showToast(renderState.response.status.message[0])
            }
            is RecipeDetailState.Failure -> {
                homeActivity.showToast(renderState.error)
            }
            is RecipeDetailState.Retry -> {
                // Shows a retry prompt with the state's retry action.
                homeActivity.showRetry(renderState.errorRetry, renderState.retry)
            }
        }
    }

    /**
     * Linear search that returns the first index whose list id matches, or -1.
     */
    private fun getItemPosition(listId: Int): Int {
        for (index in dashboardList.indices) {
            if (dashboardList[index].dashboardItem!!.id == listId)
                return index
        }
        return -1
    }

    /**
     * Compares names ignoring case, so "Salt" counts as present when the list holds "salt".
     */
    private fun isDuplicateIngredient(item: RecipeItem): Boolean {
        for (groceryItem in groceryDetailDbList) {
            if (groceryItem.itemName.equals(item.name, true))
                return true
        }
        return false
    }
}
