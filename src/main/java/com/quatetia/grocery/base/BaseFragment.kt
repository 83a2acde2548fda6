/*
 * Open, empty Fragment subclass that fragments can extend as a shared base.
 */
package com.quatetia.grocery.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment()
