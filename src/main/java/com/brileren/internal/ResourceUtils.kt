/*
 * Returns the Resources of the fragment's activity; requireActivity throws if the fragment is not
 * attached.
 */
package com.brileren.internal

import android.content.res.Resources
import androidx.fragment.app.Fragment

object ResourceUtils {
    fun getResources(fragment: Fragment): Resources {
        return fragment.requireActivity().resources
    }
}
