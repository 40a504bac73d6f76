package com.brileren.internal

import android.content.res.Resources

object ResourceUtils {
    /**
     * Returns the hosting activity's resources. Throws if the fragment is not attached.
     */
    fun getResources(fragment: HostFragment): Resources {
        return fragment.requireActivity().resources
    }
}
