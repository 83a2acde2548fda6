/*
 * Checks that each listed dialog removes itself instead of staying shown when it is rebuilt from
 * its class name without the arguments or callback its caller would give. The dialogs are added
 * one after another to an activity that has only been created, which is then run through to
 * destroy.
 */
package com.quatetia.grocery.util.dialog

import androidx.fragment.app.DialogFragment
import com.quatetia.grocery.AppTest
import com.quatetia.grocery.ui.home.addchangecategory.AddChangeCategoryActivity
import com.quatetia.grocery.util.DeleteSettingSelectionDialog
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogRestoreTest : AppTest() {

    /** As after the process was killed: each dialog is rebuilt by the fragment factory while its screen is being created. */
    @Test
    fun everyDialogRestoredWithoutItsCallerClosesItself() {
        val ctl = Robolectric.buildActivity(AddChangeCategoryActivity::class.java).create()
        val fm = ctl.get().supportFragmentManager
        for (cls in listOf(DialogAddBudget::class.java, DialogAddListBottomSheet::class.java, DialogChangeIcon::class.java,
                DialogCrossOffItems::class.java, DialogEditCategory::class.java, DialogEditName::class.java, DialogEditNotes::class.java,
                DialogEditPriceAndQuantity::class.java, DialogItemOptions::class.java, DialogRepeatDays::class.java,
                DialogReview::class.java, DialogSortOrder::class.java, DialogUpgrade::class.java, DeleteSettingSelectionDialog::class.java)) {
            // Built from the class name alone, as on restore, so the dialog has no arguments or
            // callback from a caller.
            val restored = fm.fragmentFactory.instantiate(cls.classLoader!!, cls.name) as DialogFragment
            fm.beginTransaction().add(restored, cls.name).commitNow()
            idle()
            // Null means the dialog removed itself; the simple name labels a failure.
            assertNull(cls.simpleName, fm.findFragmentByTag(cls.name))
        }
        ctl.start().resume().pause().stop().destroy()
    }
}
