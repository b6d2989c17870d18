/*
 * Holds one page of automation list items along with its paging flags, page number, page size and
 * total count.
 */
package com.galrenex.sdk.automate.api.model

import com.galrenex.basic.common.entity.QuecBaseModel
import java.io.Serializable

/**
 * The list defaults to null, so a page with no items can still be built.
 */
data class QuecAutoListModel constructor(
    val hasNextPage: Boolean,
    val hasPreviousPage: Boolean,
    val isFirstPage: Boolean,
    val isLastPage: Boolean,
    val total: Int,
    val page: Int,
    val pageSize: Int,
    val list: List<QuecAutoListItemModel>? = null

) : Serializable, QuecBaseModel
