/*
 * Holds a device association: one nullable master entry and a nullable mutable list of slave
 * entries, with all three types implementing QuecBaseModel. A slave relates to the master only
 * through the matching deviceAssociationMasterId field, and nothing here checks that the values
 * agree.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**************************************
 * 设备关联关系
 **************************************/


data class QuecDeviceAssociationModel (

    var masterDevice: QuecDeviceAssociationMasterModel?,
    var slaveDeviceList: MutableList<QuecDeviceAssociationSlaveModel>?
) : QuecBaseModel {

    /**
     * Master entry: the association id is a non-null Int, while the key, product key, name and
     * siddhiName strings may each be null.
     */
    data class QuecDeviceAssociationMasterModel(

        /**
         * 设备关联的主设备ID,不同主设备之间关联基于一个id
         */
        var deviceAssociationMasterId : Int,


        /**
         * 主设备key
         */
        var masterDeviceKey: String?,

        /**
         * 主设备产品key
         */
        var masterProductKey: String?,

        /**
         * 主设备名称
         */
        var masterDeviceName: String?,

        var siddhiName: String?
    ) : QuecBaseModel
    /**
     * Slave entry: it has both the master's association id and its own, and tslDeviceDetail may be
     * null when no thing-model is attached.
     */
    data class QuecDeviceAssociationSlaveModel(

        /**
         * 设备关联的主设备id
         */
        var deviceAssociationMasterId: Int,


        /**
         * 设备关联的子设备ID
         */
        var deviceAssociationSlaveId: Int,

        /**
         * 子设备key
         */
        var slaveDeviceKey: String?,


        /**
         * 子设备名称
         */
        var slaveDeviceName: String?,


        /**
         * 子设备产品key
         */
        var slaveProductKey: String?,

        /**
         * 物模型
         */
        var tslDeviceDetail: QuecProductTSLInfoModel?
    ) : QuecBaseModel
}
