package com.quatetia.grocery.ui.home.additem

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.ui.home.addchangecategory.AddChangeCategoryActivity
import com.quatetia.grocery.ui.home.addchangestore.AddChangeStoreActivity
import com.quatetia.grocery.ui.home.listdetail.ListDetailFragment

import com.quatetia.grocery.util.Constants
import kotlinx.android.synthetic.main.activity_filter_items.*

class FilterItemsActivity : BaseActivity(), View.OnClickListener {

    // Keys are "minPrice", "maxPrice", "category" and "store"; an empty string means that filter
    // was not chosen.
    private val sortCriteria = hashMapOf<String, String>()


    override fun getLayout(): Int = R.layout.activity_filter_items

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setListeners()
        // Seeding every key means the returned map always holds all four, even when the user sets
        // nothing.
        sortCriteria[Constants.KEY_MIN_PRICE] = ""
        sortCriteria[Constants.KEY_MAX_PRICE] = ""
        sortCriteria[Constants.KEY_STORE] = ""
        sortCriteria[Constants.KEY_CATEGORY] = ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker leaves the previous choice and its label untouched.
        if (resultCode == Activity.RESULT_OK) {
            // RC_ADD_CATEGORY: category picker, RC_ADD_STORE: store picker
            when (requestCode) {
                Constants.RC_ADD_CATEGORY -> {
                    if (data != null) {
                        val category = data.getStringExtra(getString(R.string.selected_category))
                        category?.let {
                            sortCriteria[Constants.KEY_CATEGORY] = it
                            tv_category_info.text = it
                        }
                    }
                }
                Constants.RC_ADD_STORE -> {
                    if (data != null) {
                        val store = data.getStringExtra(getString(R.string.store_string))

                        store?.let {
                            sortCriteria[Constants.KEY_STORE] = it
                            tv_stores_info.text = it
                        }
                    }
                }
            }
        }

    }

    override fun onClick(v: View?) {
        when (v) {
            tv_cancel -> onBackPressed()

            tv_done -> {
                // Text that is not a number, such as a lone ".", counts as an empty field.
                val minPrice = et_min_price.text.toString().takeIf { it.toDoubleOrNull() != null } ?: ""
                val maxPrice = et_max_price.text.toString().takeIf { it.toDoubleOrNull() != null } ?: ""

                // An empty field writes the seeded empty string again, so a price entered before
                // and then cleared is not kept.
                sortCriteria[Constants.KEY_MIN_PRICE] = minPrice

                sortCriteria[Constants.KEY_MAX_PRICE] = maxPrice

                if (minPrice.isNotEmpty() && maxPrice.isNotEmpty() && (maxPrice.toDouble() < minPrice.toDouble())) {
                    val message = getString(R.string.max_price_restriction)
                    showToast(message)
                } else {
                    val intent = Intent(this, ListDetailFragment::class.java)
                    // The HashMap is sent as a Serializable extra under KEY_SORT_CRITERIA.
                    intent.putExtra(Constants.KEY_SORT_CRITERIA, sortCriteria)
                    setResult(Activity.RESULT_OK, intent)
                    finish()

                }

            }

            tv_category, tv_category_info -> {
                val toAddCategoryScreen =
                    Intent(this@FilterItemsActivity, AddChangeCategoryActivity::class.java)
                toAddCategoryScreen.putExtra(Constants.ITEM_NAME_EXTRA, "Select Category")
                // RC_ADD_CATEGORY must match the category branch in onActivityResult.
                startActivityForResult(toAddCategoryScreen, Constants.RC_ADD_CATEGORY)
            }

            tv_stores, tv_stores_info -> {
                val toAddStoresScreen =
                    Intent(this@FilterItemsActivity, AddChangeStoreActivity::class.java)
                toAddStoresScreen.putExtra(Constants.ITEM_NAME_EXTRA,"Select Store")
                // RC_ADD_STORE must match the store branch in onActivityResult.
                startActivityForResult(toAddStoresScreen, Constants.RC_ADD_STORE)
            }
        }
    }

    private fun setListeners() {

        tv_category.setOnClickListener(this)
        tv_category_info.setOnClickListener(this)
        tv_stores.setOnClickListener(this)
        tv_stores_info.setOnClickListener(this)
        tv_done.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)

    }
}
