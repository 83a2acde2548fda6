package com.quatetia.grocery.ui.home.addchangecategory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.quatetia.grocery.R
import com.quatetia.grocery.base.BaseActivity
import com.quatetia.grocery.room.entity.LocalCategory
import com.quatetia.grocery.util.Constants
import com.quatetia.grocery.util.DialogListener
import com.quatetia.grocery.util.dialog.DialogEditCategory
import kotlinx.android.synthetic.main.activity_add_change_category.*

/**
 * Lists the locally saved categories; add, rename, change icon, delete, and pick one. Done returns
 * the picked name under the keys of all three callers (list settings, list detail, filter).
 */
class AddChangeCategoryActivity : BaseActivity(), View.OnClickListener,
    AddChangeCategoryAdapter.OnCategoryClickListener {

    private lateinit var adapter: AddChangeCategoryAdapter
    private var categoryList: List<LocalCategory> = listOf()
    // Created on first use, which is the observe call in onCreate, after super.onCreate has run.
    private val viewModel: AddChangeCategoryViewModel by lazy {
        val viewModelFactory =
            AddChangeCategoryViewModel.AddChangeCategoryViewModelFactory(application)
        ViewModelProvider(
            this,
            viewModelFactory
        ).get(AddChangeCategoryViewModel::class.java)
    }

    override fun getLayout(): Int = R.layout.activity_add_change_category

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv_done.setOnClickListener(this)
        tv_add.setOnClickListener(this)
        adapter = AddChangeCategoryAdapter(categoryList, this)
        rv_category.adapter = adapter
        tv_item_name.text = intent.getStringExtra(Constants.ITEM_NAME_EXTRA)

        // The DAO lists by lowerCase ascending; the list settings screen may ask for "Descending".
        val descending =
            intent.getCharSequenceExtra("sortType")?.toString() == getString(R.string.descending)
        viewModel.categoryList.observe(this) {
            categoryList = if (descending) it.reversed() else it
            adapter.updateAdapter(categoryList)
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            tv_done -> {
                // Nothing checked acts like Back and sets no result, as on the store screen.
                val categoryStr = adapter.getCheckedItem()
                if (categoryStr.isNotEmpty()) {
                    val resultIntent = Intent()
                    resultIntent.putExtra("categoryStr", categoryStr)
                    resultIntent.putExtra("selectedCategory", categoryStr)
                    resultIntent.putExtra(getString(R.string.selected_category), categoryStr)
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                } else {
                    onBackPressed()
                }
            }
            tv_add -> {
                // Trimmed, so " Milk " is stored as "Milk" and a name of only spaces counts as
                // empty.
                val categoryName = et_category_name.text.toString().trim()
                if (categoryName.isEmpty()) {
                    showToast("Please enter Category Name!")
                } else if (categoryList.any { it.name.equals(categoryName, true) }) {
                    showToast("Category already exists!")
                } else {
                    viewModel.addCategory(LocalCategory(name = categoryName))
                    // The field is cleared only after an accepted add, so a refused name stays in
                    // place to be corrected.
                    et_category_name.text?.clear()
                    Constants.hideKeyboard(et_category_name)
                }
            }
        }
    }

    override fun onEditCategoryClick(item: LocalCategory) {
        val listener = object : DialogEditCategory.OnCategoryEditListener {
            // The dialog has already put a newly chosen icon on the category it was given.
            override fun onEditCategoryOkClick(category: LocalCategory, newName: String) {
                // Leaving out the category's own id lets a rename change only the case, e.g.
                // "milk" to "Milk".
                if (categoryList.any { it.id != category.id && it.name.equals(newName, true) }) {
                    showToast("Category already exists!")
                } else {
                    // The copy is changed and written. The shown row follows when the DAO's
                    // LiveData emits again.
                    category.name = newName
                    viewModel.updateCategory(category)
                }
            }
        }
        // A copy, so the shown row only changes once the database emits the update.
        DialogEditCategory(this, listener, item.copy())
            .show(supportFragmentManager, "editCategoryDialog")
    }

    override fun onDeleteClick(item: LocalCategory) {
        val dialogListener = object : DialogListener {
            override fun onOkClicked() {
                // A category with a null id is skipped, because deletion goes by id only.
                item.id?.let { viewModel.deleteCategory(it) }
            }

            override fun onCancelClicked() {
            }
        }
        showAlertDialog("Do you want to delete category: ${item.name}?", "Delete", "Cancel", dialogListener)
    }
}
