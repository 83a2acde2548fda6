/*
 * Small extensions shared across screens for toasts, view visibility, the soft keyboard,
 * connectivity, snackbars, text and click listeners, activity launch, list lookup, calendar setup
 * and LiveData re-observation. Each wraps one platform call or a short sequence of calls. Only the
 * debounced click listener keeps state, which is the time of its last accepted click. The JvmName
 * wrappers give Java callers plain static functions whose JVM signatures would otherwise clash
 * with the extensions.
 */
package com.quatetia.grocery.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.quatetia.grocery.room.entity.ListDetailItemModel
import com.google.android.material.snackbar.Snackbar
import java.util.Calendar
import timber.log.Timber

fun Context.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
/**
 * Context.showToast already compiles to a static showToast(Context, String), so this wrapper needs
 * a distinct JVM name to compile.
 */
@JvmName("showToastOn") fun showToast(context: Context, msg: String) = context.showToast(msg)

fun View.makeVisible() {
    this.visibility = View.VISIBLE
}
/**
 * Same clash as showToast: the extension already compiles to makeVisible(View), so this wrapper
 * needs its own JVM name.
 */
@JvmName("makeVisibleOn") fun makeVisible(v: View) = v.makeVisible()


fun View.makeGone() {
    this.visibility = View.GONE
}
/**
 * Renamed for the same reason as makeVisibleOn.
 */
@JvmName("makeGoneOn") fun makeGone(v: View) = v.makeGone()


fun View.makeInvisible() {
    this.visibility = View.INVISIBLE
}


fun View.showKeyboard() {
    this.context?.let {
        // Focus is requested before showSoftInput, which targets the view that is to receive
        // input.
        this.requestFocus()
        val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, 0)
    }
}


fun View.hideKeyboard() {
    val imm = this.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun Fragment.hideKeyboard() {
    view?.let { activity?.hideKeyboard(it) }
}


fun Activity.hideKeyboard() {
    // When nothing has focus, a new View built on this activity is passed instead, so hideKeyboard
    // always gets a view.
    hideKeyboard(currentFocus ?: View(this))
}

fun Context.hideKeyboard(view: View) {
    val inputMethodManager = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Context.isInternetAvailable():Boolean{
    var status = false
    val cm=this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val ni=cm.activeNetworkInfo
    // The result is true only when there is an active network and it reports isConnected. When
    // there is no active network, the result is false.
    if (ni!=null){
        if (ni.isConnected){
            status=true
        }
    }
    return status
}
/**
 * show Snack Bar with given message
 */
fun View.showSnackBar(messageRes: Int, length: Int = Snackbar.LENGTH_LONG, f: Snackbar.() -> Unit) {
    // The block f runs on the Snackbar before show, so any action or colour it sets is in place
    // when the bar appears.
    val snackbar = Snackbar.make(this, resources.getString(messageRes), length)
    snackbar.f()
    snackbar.show()
}

fun View.showSnackBar(messageRes: String, length: Int = Snackbar.LENGTH_LONG, f: Snackbar.() -> Unit) {
    val snackbar = Snackbar.make(this, messageRes, length)
    snackbar.f()
    snackbar.show()
}

fun Snackbar.action(actionRes: Int, color: Int? = null, listener: (View) -> Unit) {
    setAction(actionRes, listener)
    // The colour is applied only when one is given. Null keeps the default action text colour.
    color?.let { setActionTextColor(color) }
}


/**
 * Calls the listener with the text after every change
 */
fun EditText.onTextChanged(listener: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            /*
                don't do anything
             */
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            /*
                don't do anything
             */
        }

        override fun afterTextChanged(s: Editable?) {
            listener(s.toString())
        }
    })
}

/**
 * fun to start activity navigation
 */
fun <T> Activity.startActivityExt(className: Class<T>, bundle: Bundle? = null) {
    val intent = Intent(this, className)
    // A null bundle starts the activity with no extras.
    bundle?.let {
        intent.putExtras(it)
    }
    startActivity(intent)
}


fun View.clickWithDebounce(debounceTime: Long = 600L, action: () -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // With the default of 600 ms, a click at 1000 ms of elapsed time runs the action and
            // records 1000. A click at 1400 ms is 400 ms later, so it is dropped. An ignored click
            // returns before the record line, so the window is measured from the last accepted
            // click.
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return
            else action()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}


fun ArrayList<ListDetailItemModel>.getItemPosByName(name: String):Int{
    // Returns the index of the first item whose category equals name, or -1 if none does. For
    // example, categories [Fruit, Dairy] searched with Dairy give 1.
    this.forEachIndexed { index, item ->
        if (item.category == name)
        {
            return index
        }
    }
    return -1
}

fun Calendar.setDateTime(dateTimeMap: HashMap<String,Int>){
    // HOUR and MINUTE must be present, because a missing one throws from !!. Seconds are zeroed.
    // DAY, MONTH and YEAR are set only when present, and MONTH goes straight to Calendar.MONTH,
    // which counts January as 0.
    this.set(Calendar.HOUR_OF_DAY, dateTimeMap["HOUR"]!!)
    this.set(Calendar.MINUTE, dateTimeMap["MINUTE"]!!)
    this.set(Calendar.SECOND, 0)
    dateTimeMap["DAY"]?.let { this.set(Calendar.DAY_OF_MONTH, it) }
    dateTimeMap["MONTH"]?.let { this.set(Calendar.MONTH, it) }
    dateTimeMap["YEAR"]?.let { this.set(Calendar.YEAR, it) }
    Timber.d("---->>>> MAP DATA IN EXT FUN $dateTimeMap")
}

/**
 * Observes this with [owner] in place of [previous], which [owner] stops observing, so a screen that
 * observes again handles each change once. Returns this, to be passed as [previous] next time.
 */
fun <T> LiveData<T>.observeInstead(owner: LifecycleOwner, previous: LiveData<T>?, observer: Observer<T>): LiveData<T> {
    previous?.removeObservers(owner)
    observe(owner, observer)
    return this
}
