package com.galrenex.sdk.ota.upgrade.constant

/**
 * 常量定义
 */
object Constant {
    /** 选择的家庭ID  */
    const val KEY_SELECTED_FAMILY_ID = "familyId"

    /** 选择的家庭角色  */
    const val KEY_SELECTED_FAMILY_ROLE = "familyRole"

    /** 家庭管理角色：创建者  */
    const val MEMBER_ROLE_CREATE = 1

    /** 家庭管理角色：管理员  */
    const val MEMBER_ROLE_ADMIN = 2

    /** 家庭管理角色：普通成员  */
    const val MEMBER_ROLE_ORDINARY = 3

    /** 获取保存的家庭绑定模式字段名  */
    const val KEY_FAMILY_DEVICE_BIND_MODE = "bindMode"

    /** 单选绑定模式  */
    const val SINGLE_BIND_MODE: Int = 2


}
