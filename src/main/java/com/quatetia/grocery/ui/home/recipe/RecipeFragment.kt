/*
 * Shows a paged, searchable and sortable recipe list inside HomeActivity and opens a detail screen
 * when a recipe is tapped. onViewCreated sets up the toolbar, the search listener and the
 * RecyclerView adapter before the first load, because getRecipes feeds the adapter field that
 * setupRecyclerView assigns. Every reload goes through getRecipes, whether it comes from the first
 * load, a text change or a sort item. getRecipes collects paging data from RecipeViewModel into
 * the adapter. The adapter's load-state listener then drives the activity's loading indicator, the
 * empty-list text and an error toast.
 */
package com.quatetia.grocery.ui.home.recipe

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.base.BaseFragment
import com.quatetia.grocery.ui.home.HomeActivity
import com.quatetia.grocery.ui.home.recipedetail.RecipeDetailFragment
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.makeGone
import com.quatetia.grocery.util.makeVisible
import com.quatetia.grocery.util.onTextChanged
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class RecipeFragment : BaseFragment(), RecipePagingAdapter.OnRecipeClickListener {

    companion object {
        fun newInstance(): BaseFragment = RecipeFragment()
    }

    /**
     * Created on first use with this fragment as owner, so the same RecipeViewModel is returned
     * for as long as the fragment lives.
     */
    private val viewModel: RecipeViewModel by lazy {
        ViewModelProvider(this).get(RecipeViewModel::class.java)
    }

    private lateinit var homeActivity: HomeActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_recipe, container, false)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, and the sort
        // choices never appear.
        setHasOptionsMenu(true)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

         // Keeps this fragment instance across configuration changes; onViewCreated still runs for
         // each new view, so the adapter is rebuilt and the list reloaded.
         retainInstance = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as BaseActivity).findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
            R.id.action_recipe
        homeActivity = requireActivity() as HomeActivity
        homeActivity.setSupportActionBar(requireView().findViewById(R.id.item_toolbar) as Toolbar?)
        setListeners()
        setupRecyclerView()
        // Without a network the first load is skipped and only a toast is shown; the list stays
        // empty until a search or a sort calls getRecipes.
        if (Constants.isNetworkAvailable()) {
            getRecipes(perPage = 5)
        } else {
            homeActivity.showToast("No network available!")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.recipe_options_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A sort keeps the search typed in the box.
        val search = requireView().findViewById<AppCompatEditText>(R.id.et_search_recipe).text.toString()
        // Menu items not listed here cause no reload; the method always returns the superclass
        // result.
        when(item.itemId){
            R.id.by_cook_time -> {
                getRecipes(search = search, orderBy = "cook_time", perPage = 5)
            }
            R.id.by_date -> {
                getRecipes(search = search, orderBy = "created_at", perPage = 5)
            }
            R.id.by_prep_time -> {
                getRecipes(search = search, orderBy = "preparation_time", perPage = 5)
            }
            R.id.by_name -> {
                getRecipes(search = search, orderBy = "name", perPage = 5)
            }
        }


        return super.onOptionsItemSelected(item)
    }

    lateinit var adapter: RecipePagingAdapter
    override fun onRecipeClick(recipeItemId: Int) {
        Constants.hideKeyboard(requireView().findViewById<AppCompatEditText>(R.id.et_search_recipe))
        val fragmentManager = homeActivity.supportFragmentManager
        val fragmentTrx = fragmentManager.beginTransaction()
        val frag = RecipeDetailFragment()
        val bundle = Bundle()
        bundle.putInt("recipeId", recipeItemId)
        frag.arguments = bundle
        // Using add rather than replace leaves this list under the detail screen, and the
        // back-stack entry lets Back remove the detail and show the list again.
        fragmentTrx.add(R.id.container, frag).addToBackStack("recipeDetail")
            .commit()
    }

    private fun setupRecyclerView() {

        adapter = RecipePagingAdapter(this)

        adapter.addLoadStateListener { loadState ->
            if (loadState.refresh is LoadState.Loading) {
                homeActivity.showLoading()
            } else {
                // Once refresh is no longer Loading, an itemCount of 0 shows the no-items text, so
                // a search with no matches or a failed refresh leaves that text visible.
                homeActivity.hideLoading()

                // show empty list
                if (adapter.itemCount == 0)
                    requireView().findViewById<AppCompatTextView>(R.id.tv_no_items).makeVisible()
                else {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_no_items).makeGone()
                }
                // Getting the error
                val error = when {
                    loadState.prepend is LoadState.Error -> loadState.prepend as LoadState.Error
                    loadState.append is LoadState.Error -> loadState.append as LoadState.Error
                    loadState.refresh is LoadState.Error -> loadState.refresh as LoadState.Error
                    else -> null
                }

                error?.let {
                    homeActivity.showToast("Error occured !")

                }

            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_recipe_list).adapter = adapter
    }

    private fun setListeners() {
        requireView().findViewById<AppCompatEditText>(R.id.et_search_recipe).onTextChanged {
            // Each text change posts its own call 800 ms later and none is cancelled, so typing
            // three letters quickly runs three reloads, each using the text from its own change.
            val handler = Handler()
            handler.postDelayed({

                getRecipes(search = it, perPage = 5)
            }, 800)
        }


    }

    /**
     * Every reload passes perPage = 5, and search and orderBy default to "". A sort choice passes
     * the typed search along; a search drops the chosen order.
     */
    private fun getRecipes(search: String = "", orderBy: String = "", perPage: Int) {
        // Each call starts a new coroutine tied to the fragment's lifecycle; collectLatest hands
        // each PagingData to submitData, which suspends while that data stays current.
        lifecycleScope.launch {
            viewModel.getRecipes(search, orderBy, perPage).collectLatest { data ->
                adapter.submitData(data)
            }
        }

    }

}
