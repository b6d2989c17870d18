/*
 * Sends device-association requests to the backend: linking slave devices to a master, reading a
 * master's association info, removing one device's association, and reading a product's
 * association config. Each method copies keys from the device models (and, in three of them, the
 * family id from QuecFamilyUtil) into a bean or parameter map. It then passes that to
 * QuecHttp.request with a URL from HttpUrl, an HTTP method and the response class. Results arrive
 * only through the supplied callback, and no state is kept between calls.
 */
package com.galrenex.app.device.deviceservice

import com.galrenex.app.device.bean.DeviceAssociationBean
import com.galrenex.app.device.bean.DeviceDisassociationBean
import com.galrenex.app.device.bean.QuecDeviceAssociationConfig
import com.galrenex.app.device.bean.QuecDeviceAssociationModel
import com.galrenex.app.device.constant.HttpUrl
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.utils.QuecFamilyUtil

object QuecDeviceAssociateService : IQuecDeviceAssociateService {

    override fun deviceAssociation(
        list: List<QuecDeviceModel>,
        masterDevice: QuecDeviceModel,
        callback: QuecCallback<Unit>
    ) {
        var deviceAssociationBean = DeviceAssociationBean()
        // The family id is read at call time and set on the body as is, with no null or empty
        // check.
        deviceAssociationBean.fid = QuecFamilyUtil.getFamilyId()
        deviceAssociationBean.master = DeviceAssociationBean.MasterDTO()
        deviceAssociationBean.master.deviceKey = masterDevice.deviceKey
        deviceAssociationBean.master.productKey = masterDevice.productKey
        deviceAssociationBean.slave = mutableListOf()
        // Each input device becomes one SlaveDTO carrying only its device and product keys, in
        // list order; an empty list sends an empty slave array.
        for (item in list){
            var slaveDevice = DeviceAssociationBean.SlaveDTO()
            slaveDevice.deviceKey = item.deviceKey
            slaveDevice.productKey = item.productKey
            deviceAssociationBean.slave.add(slaveDevice)
        }
        // POST with the bean as the body and no request option; Unit as the response class means
        // the callback carries no payload.
        QuecHttp.request(
            HttpUrl.getDeviceAssociationUrl(),
            RequestMethod.POST,
            Unit::class.java,
            deviceAssociationBean,
            null,
            callback
        )
    }

    override fun getDeviceAssociationInfo(
        masterDevice: QuecDeviceModel,
        code: String?,
        callback: QuecCallback<QuecDeviceAssociationModel>
    ) {
        var fid = QuecFamilyUtil.getFamilyId()
        var map = hashMapOf<String, Any>()

        map["productKey"] = masterDevice.productKey
        map["deviceKey"] = masterDevice.deviceKey

        // codeList is sent only when code is non-null and non-empty: "" leaves it out, while "abc"
        // sends codeList=abc.
        code?.let {
            if (code.isNotEmpty()) {
                map["codeList"] = code!!
            }
        }
        // The fid is treated the same way, so a missing or empty family id is dropped from the
        // query instead of being sent blank.
        fid?.let {
            if (fid.isNotEmpty()){
                map["fid"] = fid!!
            }
        }

        // GET with no body; every field travels as a URL parameter through urlParams.
        QuecHttp.request(
            HttpUrl.getDeviceAssociationInfoUrl(),
            RequestMethod.GET,
            QuecDeviceAssociationModel::class.java,
            null,
            QuecRequestOption().apply {
                this.urlParams = map
            },
            callback
        )
    }

    override fun deviceDisassociation(
        model: QuecDeviceModel,
        callback: QuecCallback<Unit>
    ) {
        var deviceDisassociationBean = DeviceDisassociationBean()
        deviceDisassociationBean.fid = QuecFamilyUtil.getFamilyId()
        deviceDisassociationBean.deviceKey = model.deviceKey
        deviceDisassociationBean.productKey = model.productKey

        // DELETE carries a body here, holding the fid and the single device's keys.
        QuecHttp.request(
            HttpUrl.getDeviceDisassociationUrl(),
            RequestMethod.DELETE,
            Unit::class.java,
            deviceDisassociationBean,
            null,
            callback
        )
    }

    override fun deviceAssociationConfig(
        productKey: String,
        callback: QuecCallback<QuecDeviceAssociationConfig>
    ) {
        var map = hashMapOf<String, Any>()

        // productKey is the only query parameter; no family id is sent.
        map["productKey"] = productKey

        QuecHttp.request(
            HttpUrl.getDeviceAssociationConfigUrl(),
            RequestMethod.GET,
            QuecDeviceAssociationConfig::class.java,
            null,
            QuecRequestOption().apply {
                this.urlParams = map
            },
            callback
        )
    }
}
