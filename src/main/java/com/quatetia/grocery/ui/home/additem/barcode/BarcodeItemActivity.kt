/*
 * Shows a scanned product, passed as a Parcelable extra under the "barcode" key, with its first
 * image, its name and its description. The user can then confirm or cancel. onCreate fills the
 * views before it wires the two buttons. Add to list ends the screen with RESULT_OK and no data,
 * while Cancel finishes without setting a result, so the caller sees Android's default
 * RESULT_CANCELED.
 */
package com.quatetia.grocery.ui.home.additem.barcode

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.quatetia.grocery.R
import com.quatetia.grocery.api.responsemodels.Product
import com.quatetia.grocery.base.BaseActivity

import kotlinx.android.synthetic.main.fragment_barcode_item.*

class BarcodeItemActivity : BaseActivity(), View.OnClickListener {

    override fun getLayout(): Int = R.layout.fragment_barcode_item

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateIntentData()
        setClickListeners()
    }

    private fun setClickListeners() {
        tv_add_to_list.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
    }

    private fun updateIntentData() {
        if (intent.hasExtra("barcode")) {
            val product = intent.getParcelableExtra<Product>("barcode")

            // With no images, or an empty list, the image keeps its layout default.
            if (product?.images != null && product.images!!.isNotEmpty()) {
                val imageUrl = product.images!![0]
                Glide.with(this).load(imageUrl).centerCrop().into(img_item)
            }

            // A missing product or a missing field shows empty text instead of null.
            tv_item_title.text = product?.productName?:""
            tv_item_desc.text = product?.description?:""
        }
    }

    override fun onClick(v: View?) {
        // Clicks are matched by view id, so only these two ids do anything.
        when (v?.id) {
            R.id.tv_cancel -> finish()
            R.id.tv_add_to_list -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

}
