/*
 * Displays one recipe passed in the fragment arguments: its name, a round icon, an ingredient list
 * and a step list, each list backed by its own adapter. When the view is created, it wires the
 * back button, fills the views from the arguments and then updates a stored view count that
 * decides whether a rating dialog opens. Every view lookup goes through requireView(), so the
 * filling can only run after onCreateView has inflated the layout.
 */
package com.quatetia.grocery.ui.home.recipedetail.recipesteps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quatetia.grocery.R
import com.quatetia.grocery.data.RecipeDetailResponse
import com.quatetia.grocery.util.PrefManager
import com.quatetia.grocery.util.dialog.DialogReview
import com.quatetia.grocery.util.showToast

class RecipeStepsFragment : Fragment() {

    private lateinit var ingredientsAdapter: RecipeIngredientsAdapter
    private lateinit var stepsAdapter: RecipeStepsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance across configuration changes instead of recreating it, so
        // its fields survive rotation.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recipe_steps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener { activity!!.onBackPressed() }
        initViews()
        showRatingDialog()
    }

    private fun showRatingDialog() {
        // The count is written before it is read, and the dialog opens only when the read value is
        // a multiple of 3, for example 3 or 6 but not 4 or 5; with no activity attached, nothing
        // is shown.
        PrefManager.putRecipeDetailCount()
        if (PrefManager.getRecipeDetailViewCount() % 3 == 0) {
            activity?.supportFragmentManager?.let {

                DialogReview(this.activity!!, object : DialogReview.OnSelectRatingListener {
                    override fun onRatingSelected(rating: DialogReview.Rating) {
                        // Each rating maps to one label that is shown as a toast; the when has no
                        // else branch, so it must cover every Rating value.
                        val value = when (rating) {
                            DialogReview.Rating.MEDIUM -> "Normal"
                            DialogReview.Rating.HIGH -> "Happy"
                            DialogReview.Rating.LOW -> "Sad"
                        }
                        activity?.let { showToast(it, value) }
                    }
                }).show(it, "dialog_review")
            }
        }
    }

    private fun initViews() {
        val bundle = arguments
        // Without arguments, or without a "recipeData" parcelable, nothing is filled in and
        // neither list gets an adapter.
        if (bundle != null) {
            val data = bundle.getParcelable("recipeData") as RecipeDetailResponse.Data?
            data?.let {
                requireView().findViewById<AppCompatTextView>(R.id.tv_recipe_name_toolbar).text = data.name
                requireView().findViewById<AppCompatTextView>(R.id.tv_recipe_name).text = data.name

                Glide.with(activity!!)
                    .load(data.recipeIcon)
                    .circleCrop()
                    .into(requireView().findViewById<AppCompatImageView>(R.id.img_recipe_icon))

                // The casts require recipeItems and steps to be ArrayList instances; any other
                // list type throws ClassCastException here.
                initIngredientsList(data.recipeItems as ArrayList<RecipeDetailResponse.RecipeItem>)
                initStepsList(data.steps as ArrayList<RecipeDetailResponse.Step>)
            }
        }
    }

    private fun initIngredientsList(ingredientsList: ArrayList<RecipeDetailResponse.RecipeItem>) {
        ingredientsAdapter = RecipeIngredientsAdapter(ingredientsList)
        requireView().findViewById<RecyclerView>(R.id.rv_ingredients).adapter = ingredientsAdapter
    }

    private fun initStepsList(steps: ArrayList<RecipeDetailResponse.Step>) {
        stepsAdapter = RecipeStepsAdapter(steps)
        requireView().findViewById<RecyclerView>(R.id.rv_prep_steps).adapter = stepsAdapter
    }
}
