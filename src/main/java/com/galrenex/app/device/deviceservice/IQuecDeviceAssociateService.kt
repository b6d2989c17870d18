/*
 * Internal contract for associating devices with a master device: read a product's association
 * config, associate a list of devices, read association info, and dissociate one device. Each
 * method returns nothing and reports its result only through its QuecCallback.
 */
package com.galrenex.app.device.deviceservice

import com.galrenex.app.device.bean.QuecDeviceAssociationConfig
import com.galrenex.app.device.bean.QuecDeviceAssociationModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel

internal interface IQuecDeviceAssociateService {

    fun deviceAssociationConfig(productKey: String, callback: QuecCallback<QuecDeviceAssociationConfig>)


    fun deviceAssociation(deviceList: List<QuecDeviceModel>, masterDevice: QuecDeviceModel, callback: QuecCallback<Unit>)


    fun getDeviceAssociationInfo(masterDevice: QuecDeviceModel, code: String?, callback: QuecCallback<QuecDeviceAssociationModel>)


    fun deviceDisassociation(deviceInfo: QuecDeviceModel, callback: QuecCallback<Unit>)
}
