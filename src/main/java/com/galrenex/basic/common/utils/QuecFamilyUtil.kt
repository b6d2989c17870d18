/*
 * Both functions are @JvmStatic, so Java calls them on the class directly; getFamilyId returns
 * null when no family id has been stored.
 */
package com.galrenex.basic.common.utils

import com.galrenex.basic.quecmmkv.MmkvManager

/**
 * The selected family id, kept in MMKV under "familyId" (the key QuecSmartHomeService writes).
 */
object QuecFamilyUtil {
    private const val KEY_FAMILY_ID = "familyId"

    @JvmStatic
    fun getFamilyId(): String? = MmkvManager.getInstance().get<String?>(KEY_FAMILY_ID, null)

    @JvmStatic
    fun setFamilyId(fid: String?) {
        MmkvManager.getInstance().put(KEY_FAMILY_ID, fid)
    }
}
