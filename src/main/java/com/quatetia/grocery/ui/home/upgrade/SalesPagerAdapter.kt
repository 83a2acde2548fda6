/*
 * Gives a ViewPager one page per drawable id. instantiateItem builds a full-size image view, adds
 * it to the container and returns it as the page's key. isViewFromObject matches that key by
 * identity, and destroyItem removes the same view when the pager drops the page.
 */
package com.quatetia.grocery.ui.home.upgrade

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.PagerAdapter

/**
 * One full-size image page per drawable id of the sales pager.
 */
class SalesPagerAdapter(private val imageList: ArrayList<Int>) : PagerAdapter() {

    override fun getCount(): Int = imageList.size

    /**
     * instantiateItem returns the view itself as the key, so a plain identity check is the whole
     * match.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = AppCompatImageView(container.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // FIT_CENTER scales the whole drawable to fit inside the page and keeps its aspect ratio.
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setImageResource(imageList[position])
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
