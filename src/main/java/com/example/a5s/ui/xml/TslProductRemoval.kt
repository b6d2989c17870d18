/*
 * Removes the product key from the activity's loading collection and returns what remove reports.
 */
package com.example.a5s.ui.xml

/** 从正在加载的 TSL 产品集合中移除该产品。 */
internal class TslProductRemoval(
    private val activity: DeviceListActivity,
    private val productKey: String
) {
    suspend operator fun invoke(): Boolean = activity.loadingTslProducts.remove(productKey)
}
