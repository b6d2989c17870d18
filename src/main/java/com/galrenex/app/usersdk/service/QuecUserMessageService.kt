/*
 * Sends the user's cloud message requests: deleting, marking as read, listing, push type, push
 * tokens, stats and push settings. Each method builds its parameters from the arguments and makes
 * one QuecHttp call. Null or empty optional arguments are left out rather than sent blank. Most
 * methods hand the caller's callback straight to QuecHttp. The list methods read the raw result
 * and parse the page JSON themselves, and the push-setting read parses a nested JSON string. The
 * only shared state written is QuecUserService.currentUseToken, set by addPushToken.
 */
package com.galrenex.app.usersdk.service

import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.app.usersdk.bean.MsgPushSettingModel
import com.galrenex.app.usersdk.bean.QuecPushSettingModel
import com.galrenex.app.usersdk.bean.QuecReadMsgModel
import com.galrenex.app.usersdk.bean.QuecUserMessageListModel
import com.galrenex.app.usersdk.bean.QuecUserMessageStatsModel
import com.galrenex.app.usersdk.bean.ReadMsgBean
import com.galrenex.app.usersdk.bean.UserMsgListBean
import com.galrenex.app.usersdk.constant.HttpUrl
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecPageResponse
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecAppUtil
import com.galrenex.basic.common.utils.QuecGsonUtil

/**
 * 云端消息管理
 */
internal object QuecUserMessageService : IQuecUserMessageService {
    /**
     * Both fields are optional, so a call with both null sends a DELETE with an empty form body.
     */
    override fun deleteMessageByMsgId(msgId: String?, language: String?, callback: QuecCallback<Unit>) {
        val params = HashMap<String, String>()
        if (!msgId.isNullOrEmpty())
            params["msgId"] = msgId
        if (!language.isNullOrEmpty())
            params["language"] = language
        QuecHttp.request(HttpUrl.getUserDeleteMessage(),
            method = RequestMethod.DELETE,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    /**
     * The callback gets the push type as a plain String with no parsing here.
     */
    override fun getReceiveMessagePushType(callback: QuecCallback<String>) {
        QuecHttp.request(HttpUrl.getQueryMessageType(), method = RequestMethod.GET, responseClass = String::class.java, callback = callback)
    }

    /**
     * Marks messages read by ID and type as a form POST. A msgType of 0 or less is left out, so
     * msgType = 0 sends only msgIdList, if that is given.
     */
    override fun readMessageByMsgIdList(
        msgIdList: String?,
        msgType: Int,
        callback: QuecCallback<QuecReadMsgModel>
    ) {
        val params = HashMap<String, String>()
        if (!msgIdList.isNullOrEmpty())
            params["msgIdList"] = msgIdList
        if (msgType > 0)
            params["msgType"] = msgType.toString()
        QuecHttp.request(HttpUrl.getUser_read_message(),
            method = RequestMethod.POST,
            responseClass = QuecReadMsgModel::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    /**
     * Uses the same endpoint as the msgType overload, but filters by comma-separated label strings
     * sent as they are, without splitting.
     */
    override fun readMessageByMsgIdList(
        msgIdList: String?,
        firstLabelList: String?,
        secondaryLabelList: String?,
        callback: QuecCallback<QuecReadMsgModel>
    ) {
        val params = HashMap<String, String>()
        if (!msgIdList.isNullOrEmpty())
            params["msgIdList"] = msgIdList
        if (!firstLabelList.isNullOrEmpty())
            params["firstLabelList"] = firstLabelList
        if (!secondaryLabelList.isNullOrEmpty())
            params["secondaryLabelList"] = secondaryLabelList
        QuecHttp.request(HttpUrl.getUser_read_message(),
            method = RequestMethod.POST,
            responseClass = QuecReadMsgModel::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    /**
     * 按消息ID及消息标签将消息标记为已读
     * @param msgIdList 消息ID，逗号分隔
     * @param firstLabelList 一级消息标签，逗号分隔
     * @param secondaryLabelList 二级消息标签，逗号分隔
     * @param callback 回调
     *
     */
    override fun readMessageByMsgIdListV2(
        msgIdList: String?,
        firstLabelList: String?,
        secondaryLabelList: String?,
        callback: QuecCallback<Array<String>>
    ) {
        // Turns each comma-separated string into a list and drops blank entries; a null string
        // gives an empty list. For example, "3,,5," gives [3, 5]. Label entries must be plain
        // integers, because toInt throws NumberFormatException on any other text, such as " 5".
        val bean = ReadMsgBean(
            msgIdList?.split(",")?.filter {it.isNotBlank()} ?: listOf(),
            firstLabelList?.split(",")?.filter {it.isNotBlank()}?.map { it.toInt() } ?: listOf(),
            secondaryLabelList?.split(",")?.filter {it.isNotBlank()}?.map { it.toInt() } ?: listOf()
        )

        // The bean is passed as the third positional argument instead of a form body, and the
        // result is parsed as an array of strings.
        QuecHttp.request(HttpUrl.getUser_read_messageV2(),
            method = RequestMethod.POST,
            responseClass = Array<String>::class.java,
            bean,
            callback = callback
        )
    }

    /**
     * The argument is sent under the name recvMsgPushType and is left out when null or empty.
     */
    override fun setReceiveMessagePushTypeByMsgType(msgType: String?, callback: QuecCallback<Unit>) {
        val params = HashMap<String, String>()
        if (!msgType.isNullOrEmpty())
            params["recvMsgPushType"] = msgType
        QuecHttp.request(HttpUrl.getMessage_type(),
            method = RequestMethod.POST,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { formBody = params },
            callback = callback
        )
    }

    /**
     * page, pageSize and isRead are always sent as query parameters, while pk, dk and msgType are
     * optional. For example, page 1, size 10, isRead false and msgType 0 give page=1, pageSize=10,
     * isRead=false.
     */
    override fun getUserMessageListByPageNumber(
        pageNumber: Int,
        pageSize: Int,
        msgType: Int,
        isRead: Boolean,
        deviceKey: String?,
        productKey: String?,
        callback: QuecCallback<QuecPageResponse<QuecUserMessageListModel>>
    ) {
        val params = HashMap<String, String>()
        if (!productKey.isNullOrEmpty())
            params["pk"] = productKey
        if (!deviceKey.isNullOrEmpty())
            params["dk"] = deviceKey
        params["page"] = pageNumber.toString()
        params["pageSize"] = pageSize.toString()
        params["isRead"] = isRead.toString()
        if (msgType > 0)
            params["msgType"] = msgType.toString()
        // requestWithOriginalResult returns the unparsed result, so data is cast to String and
        // turned into a page of QuecUserMessageListModel by getPageResult. The cast throws if data
        // is not a String.
        QuecHttp.requestWithOriginalResult(HttpUrl.getMessageList(),
            method = RequestMethod.GET,
            option = QuecRequestOption().apply { urlParams = params },
            callback = {
                if (it.isSuccess) {
                    callback.onResult(QuecGsonUtil.getPageResult(it.data as String, QuecUserMessageListModel::class.java))
                } else {
                    // On failure a new result is built with null data but the same code, msg and
                    // subCode, because the callback's type differs from the raw result's type.
                    callback.onResult(QuecResult(false, null, it.code, it.msg, it.subCode))
                }
            })
    }

    /**
     * Same query as the msgType overload, except that label filters replace msgType and go into
     * the URL unchanged as comma-separated strings.
     */
    override fun getUserMessageListByPageNumber(
        pageNumber: Int,
        pageSize: Int,
        firstLabelList: String?,
        secondaryLabelList: String?,
        isRead: Boolean,
        deviceKey: String?,
        productKey: String?,
        callback: QuecCallback<QuecPageResponse<QuecUserMessageListModel>>
    ) {
        val params = HashMap<String, String>()
        if (!productKey.isNullOrEmpty())
            params["pk"] = productKey
        if (!deviceKey.isNullOrEmpty())
            params["dk"] = deviceKey
        params["page"] = pageNumber.toString()
        params["pageSize"] = pageSize.toString()
        params["isRead"] = isRead.toString()
        if (!firstLabelList.isNullOrEmpty())
            params["firstLabelList"] = firstLabelList
        if (!secondaryLabelList.isNullOrEmpty())
            params["secondaryLabelList"] = secondaryLabelList
        QuecHttp.requestWithOriginalResult(HttpUrl.getMessageList(),
            method = RequestMethod.GET,
            option = QuecRequestOption().apply { urlParams = params },
            callback = {
                if (it.isSuccess) {
                    callback.onResult(QuecGsonUtil.getPageResult(it.data as String, QuecUserMessageListModel::class.java))
                } else {
                    callback.onResult(QuecResult(false, null, it.code, it.msg, it.subCode))
                }
            })
    }

    /**
     * 云端消息列表接口
     * @param pageNumber 页码
     * @param pageSize 每页条数
     * @param firstLabelList 一级消息标签，逗号分隔
     * @param secondaryLabelList 二级消息标签，逗号分隔
     * @param isRead 是否已读
     * @param deviceKey 设备Key，可按设备过滤
     * @param productKey 产品Key
     * @param callback 回调
     */
    override fun getUserMessageListByPageNumberV2(
        pageNumber: Int,
        pageSize: Int,
        firstLabelList: String?,
        secondaryLabelList: String?,
        isRead: Boolean,
        deviceKey: String?,
        productKey: String?,
        callback: QuecCallback<QuecPageResponse<QuecUserMessageListModel>>
    ) {
        // Null keys become empty strings, and the label strings are split, filtered and parsed to
        // Int, as in readMessageByMsgIdListV2.
        val bean = UserMsgListBean(
            isRead,
            productKey ?: "",
            deviceKey ?: "",
            pageNumber,
            pageSize,
            firstLabelList?.split(",")?.filter {it.isNotBlank()}?.map {it.toInt()} ?: listOf(),
            secondaryLabelList?.split(",")?.filter {it.isNotBlank()}?.map {it.toInt()} ?: listOf()
        )

        // The bean is passed as the third positional argument of this GET. Success and failure are
        // handled as in the other list methods.
        QuecHttp.requestWithOriginalResult(HttpUrl.getMessageList(),
            method = RequestMethod.GET,
            bean,
            callback = {
                if (it.isSuccess) {
                    callback.onResult(QuecGsonUtil.getPageResult(it.data as String, QuecUserMessageListModel::class.java))
                } else {
                    callback.onResult(QuecResult(false, null, it.code, it.msg, it.subCode))
                }
            })
    }

    /**
     * The token is stored on QuecUserService before the request is sent, so it stays set even if
     * registration fails.
     */
    override fun addPushToken(pushToken: String, callback: QuecCallback<Unit>) {
        QuecUserService.currentUseToken = pushToken
        val parms = HashMap<String, String>()
        val language = QuecAppUtil.getLocalLanguage()

        // The body carries the token as deviceId together with the app's local language.
        parms.run {
            put("deviceId", pushToken)
            put("deviceLanguage", language)
        }
        QuecHttp.request(
            url = HttpUrl.getAddPushTokenUrl(),
            method = RequestMethod.POST,
            responseClass = Unit::class.java,
            body = parms,
            callback = callback)
    }

    /**
     * The token goes in the URL under the same deviceId name used when it was added.
     */
    override fun deletePushToken(pushToken: String, callback: QuecCallback<Unit>) {
        QuecHttp.request(
            url = HttpUrl.getRemovePushTokenUrl(),
            method = RequestMethod.DELETE,
            responseClass = Unit::class.java,
            option = QuecRequestOption().apply { urlParams = hashMapOf("deviceId" to pushToken) },
            callback = callback)
    }

    /**
     * The response is parsed straight into QuecUserMessageStatsModel.
     */
    override fun getMsgStats(callback: QuecCallback<QuecUserMessageStatsModel>) {
        QuecHttp.request(
            HttpUrl.getMsgStatsNew(),
            RequestMethod.GET,
            responseClass = QuecUserMessageStatsModel::class.java,
            callback = callback)
    }

    /**
     * The server returns MsgPushSettingModel, whose msgPushSetting field holds JSON text. That
     * text is parsed again into the QuecPushSettingModel the caller expects.
     */
    override fun getMsgPushSetting(callback: QuecCallback<QuecPushSettingModel>) {
        QuecHttp.request(
            HttpUrl.getGetMsgPushSettingUrl(),
            RequestMethod.GET,
            responseClass = MsgPushSettingModel::class.java,
        ) { apiResult ->
            if (apiResult.isSuccess) {
                // A success result with missing data, a missing msgPushSetting or a null parse
                // result is reported as failure with code -1.
                apiResult.data?.msgPushSetting?.let { data ->
                    QuecGsonUtil.gsonToBean(data, QuecPushSettingModel::class.java)
                }?.let {
                    callback.onResult(QuecResult(true, it))
                } ?: callback.onResult(QuecResult(false, null, -1), )
            } else {
                // The API error is carried over into a result of the caller's type.
                callback.onResult(apiResult.newErrorInstance())
            }
        }
    }

    /**
     * Passed positionally: the URL, the method, a Unit response, config as the fourth argument and
     * null as the fifth, with the callback last.
     */
    override fun setMsgPushSetting(config: QuecPushSettingModel, callback: QuecCallback<Unit>) {
        QuecHttp.request(
            HttpUrl.getSetMsgPushSettingUrl(),
            RequestMethod.POST,
            Unit::class.java,
            config,
            null,
            callback)
    }


}
