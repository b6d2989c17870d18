/*
 * Two string IDs that identify the group manage and share services.
 */
package com.galrenex.sdk.group

/**
 * Group service IDs
 */
const val QUEC_GROUP_MANAGE_SERVICE = "quec_group_manage_service"
const val QUEC_GROUP_SHARE_SERVICE = "quec_group_share_service"
