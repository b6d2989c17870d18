/*
 * Robolectric tests that call the SDK's account, device and download services in the same way as
 * the app's repositories, against the CloudStandIn HTTP server and CloudBroker. The companion
 * starts both once per class and points the SDK's online probe at the cloud's own page. Before
 * each test, signIn restarts the SDK with every address set to those servers and registers and
 * signs in a fresh account, numbered by a counter so no two tests share an email. The SDK reports
 * through callbacks on the main looper, so await wraps a call in a QuecCallback and runs the
 * looper through idleUntil until a result arrives; ok then asserts success and unwraps the data.
 */
package com.galrenex.app

import android.Manifest
import android.app.Application
import android.os.Looper.getMainLooper
import com.example.a5s.stubs.cloud.CloudBroker
import com.example.a5s.stubs.cloud.CloudStandIn
import com.galrenex.app.device.bean.ModelBasic
import com.galrenex.app.device.bean.QuecDeviceListParamsModel
import com.galrenex.app.device.bean.TSLEvent
import com.galrenex.app.device.bean.TSLService
import com.galrenex.app.device.callback.IDeviceTSLCallBack
import com.galrenex.app.device.deviceservice.QuecDeviceService
import com.galrenex.app.usersdk.service.QuecUserService
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.interfaces.DownloadFileListener
import com.galrenex.basic.common.utils.QuecDownloadUtil
import com.galrenex.sdk.iot.bean.QuecPublicConfig
import com.galrenex.sdk.iot.service.QuecIotSdk
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The SDK's account and device services, called as the app's quec repositories call them, against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudServicesTest {

    companion object {
        private const val PWD = "Secret-123"
        private lateinit var cloud: CloudStandIn
        private lateinit var broker: CloudBroker
        /**
         * Counts accounts across the class; each signIn increments it before building the email.
         */
        private var n = 0

        @BeforeClass @JvmStatic fun startCloud() {
            cloud = CloudStandIn.start()
            broker = CloudBroker.start(cloud)
            // The SDK's online probe (read before a TSL) asks this page instead of public hosts, as StandIns sets it.
            System.setProperty("a5s.probe.url", cloud.baseUrl() + "/hotspot-detect.html")
        }

        @AfterClass @JvmStatic fun stopCloud() {
            // Closed in the reverse order of starting: the broker was started from the cloud.
            broker.close()
            cloud.close()
        }
    }

    private lateinit var email: String

    /** Starts the SDK as QuecSdkInitializer does, with every address the stand-in's, and signs a new account in. */
    @Before fun signIn() {
        val app = RuntimeEnvironment.getApplication()
        // Every host argument is either the cloud's base URL or the broker's WebSocket URL, so no
        // call leaves the local servers.
        QuecIotSdk.startWithConfig(app, QuecPublicConfig("E.DM.test", "secret", cloud.baseUrl(), cloud.baseUrl(),
            broker.wsUrl(), broker.wsUrl(), cloud.baseUrl(), "/v1/bootstrap/mcc/addr", "token", "262", null, null, null, null, null))
        // ++n gives "user1", "user2" and so on, one per test.
        email = "user${++n}@example.com"
        // sendEmail makes the cloud record a code, which sentCode reads back for registerByEmail.
        ok(await<Unit> { QuecUserService.sendEmail(1, email, it) })
        ok(await<Unit> { QuecUserService.registerByEmail(email, cloud.sentCode(email), PWD, null, null, null, it) })
        // Signing in last means each test starts with a live session.
        ok(await<Unit> { QuecUserService.loginByEmail(email, PWD, it) })
    }

    @Test fun signInByEmailReadsTheUserInfo() {
        // A wrong password yields the WRONG_PASSWORD code, and the check at the next line confirms
        // it leaves the existing session signed in.
        assertEquals(CloudStandIn.WRONG_PASSWORD, await<Unit> { QuecUserService.loginByEmail(email, "wrong", it) }.code)
        assertTrue(QuecUserService.isLogin())
        val user = ok(await { QuecUserService.getUserInfo(it) })
        assertEquals(email, user.email)
        // The cached user model must hold the same uid that getUserInfo returned.
        assertEquals(user.uid, QuecUserService.getUserModel().uid)
    }

    @Test fun devicesAreListedWithTheirTsl() {
        cloud.addDevice("pk-list", "dk-list", "sn-list")
        cloud.bind(email, "pk-list", "dk-list")
        // The account is new, so the default query must list only the device bound just above.
        val page = ok(await { QuecDeviceService.getDeviceList(QuecDeviceListParamsModel(), it) })
        assertEquals(listOf("dk-list"), page.list.map { it.deviceKey })

        var tsl: List<ModelBasic<*>>? = null
        // The TSL is reported through its own callback instead of a QuecCallback, so the model
        // list is captured in tsl and polled with idleUntil.
        QuecDeviceService.getProductTSL("pk-list", object : IDeviceTSLCallBack {
            override fun onSuccess(m: MutableList<ModelBasic<*>>, e: MutableList<TSLEvent>, s: MutableList<TSLService>) { tsl = m }
            // A failure throws from the callback and so fails the test.
            override fun onFail(t: Throwable) = throw AssertionError(t)
        })
        idleUntil { tsl != null }
        // ac_switch_hm must be typed BOOL, and battery_percentage must carry non-empty specs.
        assertEquals("BOOL", tsl!!.first { it.code == "ac_switch_hm" }.dataType)
        assertTrue(tsl!!.any { it.code == "battery_percentage" && it.specs.isNotEmpty() })
    }

    @Test fun deviceIsRenamedThenUnbound() {
        cloud.addDevice("pk-own", "dk-own", "sn-own")
        cloud.bind(email, "pk-own", "dk-own")
        ok(await<Unit> { QuecDeviceService.updateDeviceName("Garage", "pk-own", "dk-own", it) })
        // The device-key lookup takes the key first and the product key second, the reverse of
        // updateDeviceName.
        assertEquals("Garage", ok(await { QuecDeviceService.getDeviceInfoByDeviceKey("dk-own", "pk-own", it) }).deviceName)

        ok(await<Unit> { QuecDeviceService.unbindDevice("dk-own", "pk-own", false, null, null, it) })
        // After unbinding, the account's device list must be empty.
        assertTrue(ok(await { QuecDeviceService.getDeviceList(QuecDeviceListParamsModel(), it) }).list.isEmpty())
    }

    @Test fun expiredTokenIsRefreshedAndTheCallRetried() {
        val old = QuecUserService.getToken()
        // With false, the expired token is expected to be refreshed: getUserInfo still succeeds,
        // the token changes, and the session stays signed in.
        cloud.expireTokens(false)
        assertEquals(email, ok(await { QuecUserService.getUserInfo(it) }).email)
        assertNotEquals(old, QuecUserService.getToken())
        assertTrue(QuecUserService.isLogin())
    }

    @Test fun rejectedRefreshPostsTokenInvalid() {
        var invalid = false
        // The callback is registered before the tokens expire, so the invalid notice cannot be
        // missed.
        QuecUserService.setTokenInvalidCallBack { invalid = true }
        cloud.expireTokens(true)
        assertFalse(await { QuecUserService.getUserInfo(it) }.isSuccess)
        // The notice can arrive after the failed result, so the loop keeps polling for it.
        idleUntil { invalid }
        assertFalse(QuecUserService.isLogin())
    }

    @Test fun fileIsDownloadedOutsideTheAppFilesOnceStorageIsGranted() {
        val app = RuntimeEnvironment.getApplication()
        // The write grant is required before the download is allowed outside the app's files.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var file: File? = null
        // Downloads the cloud's probe page into the cache directory as "page.html".
        QuecDownloadUtil.getInstance().downloadFile(app, cloud.baseUrl() + "/hotspot-detect.html", app.cacheDir.path, "page.html",
            object : DownloadFileListener {
                override fun onSuccess(f: File) { file = f }
                override fun onFail(e: Exception) = throw AssertionError(e)
            })
        idleUntil { file != null }
        assertTrue(file!!.length() > 0)
    }

    private fun <T> ok(r: QuecResult<T>): T {
        // The failure message shows the result's code and msg.
        assertTrue("code=${r.code} msg=${r.msg}", r.isSuccess)
        return r.data
    }

    private fun <T> await(call: (QuecCallback<T>) -> Unit): QuecResult<T> {
        var result: QuecResult<T>? = null
        call(QuecCallback { result = it })
        // Runs the main looper until the callback has stored a result, so the result!! that
        // follows cannot be null.
        idleUntil { result != null }
        return result!!
    }

    /** Callbacks come on the main looper: runs it until the condition holds (10 s at most). */
    private fun idleUntil(done: () -> Boolean) {
        // The deadline is 10 000 ms of wall-clock time, because the cloud answers on real threads.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(getMainLooper()).idle()
            // The 5 ms sleep gives work on other threads time to post its callbacks before the
            // next pass.
            Thread.sleep(5)
        }
    }
}
