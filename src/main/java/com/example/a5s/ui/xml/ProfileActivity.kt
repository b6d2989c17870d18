/*
 * Runs the profile tab: it wires the bottom navigation and the rows that open other screens, then
 * renders the header and the after-sales hint. The cloud user is held in latestUserInfo. It is
 * seeded from the repository cache in onCreate and replaced by a fresh fetch in onResume. Each
 * render passes it, with the session, through ProfileHeaderResolver.
 */
package com.example.a5s.ui.xml

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.example.a5s.databinding.ActivityProfileBinding
import com.example.a5s.quec.QuecAccountRepository
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.ui.base.BaseActivity
import com.galrenex.app.usersdk.bean.QuecUserModel
import kotlinx.coroutines.launch

/** The profile tab: the user header and the rows to settings, messages, help, about and after-sales. */
class ProfileActivity : BaseActivity() {

    private lateinit var binding: ActivityProfileBinding
    /**
     * Serves both the cached user read at creation and the fetch on resume.
     */
    private val accountRepository = QuecAccountRepository()
    private var latestUserInfo: QuecUserModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        BottomNavHelper.bind(this, MainTab.PROFILE)
        // System back is taken over, so this tab returns to devices through BottomNavHelper
        // instead of just finishing.
        onBackPressedDispatcher.addCallback(this) {
            BottomNavHelper.navigateBackToDevices(this@ProfileActivity)
        }

        binding.layoutProfileHeader.setOnClickListener {
            startActivity(Intent(this, AccountCenterActivity::class.java))
        }
        binding.rowSettings.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        binding.rowMessageCenter.setOnClickListener {
            startActivity(Intent(this, MessageCenterActivity::class.java))
        }
        binding.rowHelpCenter.setOnClickListener { startActivity(Intent(this, HelpCenterActivity::class.java)) }
        binding.rowAbout.setOnClickListener { startActivity(AboutUsActivity.createIntent(this)) }
        binding.rowAfterSales.setOnClickListener { startActivity(Intent(this, AfterSalesActivity::class.java)) }

        // Seeding from the cache lets the first render show the last known user before any fetch
        // completes. Guests get null.
        latestUserInfo = if (SessionStore.isGuestMode()) null else accountRepository.getCachedUserInfo()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent on the newest intent when this instance is brought back, and binds the
        // tab bar again for it.
        setIntent(intent)
        BottomNavHelper.bind(this, MainTab.PROFILE)
    }

    /** The header and the after-sales hint are redrawn on return from the screens opened here. */
    override fun onResume() {
        super.onResume()
        // Renders at once with the user already held. It then fetches only for a signed-in,
        // non-guest session whose SDK is running. A failed fetch leaves the held user and the
        // header as they are.
        render()
        if (SessionStore.isLoggedIn() && !SessionStore.isGuestMode() &&
            QuecSdkInitializer.ensureStartedForActiveSession(this)
        ) {
            lifecycleScope.launch {
                accountRepository.getUserInfo().onSuccess {
                    latestUserInfo = it
                    render()
                }
            }
        }
    }

    private fun render() {
        val header = ProfileHeaderResolver.build(this, if (SessionStore.isGuestMode()) null else latestUserInfo)
        binding.tvMode.text = header.modeText
        binding.tvAvatar.text = header.avatarText
        binding.tvName.text = header.displayName
        binding.tvAccount.text = header.accountText
        binding.tvRegion.text = header.regionText
        binding.tvToken.text = header.tokenText
        binding.tvAvatar.setBackgroundResource(AvatarStyleHelper.drawableRes(header.avatarStyle))

        // The latest ticket's status is shown beside the after-sales row; with none, the hint hides.
        val latest = AfterSalesTicketStore(applicationContext).latest()
        // The stored status maps to a localized label when statusLabel knows it; otherwise the
        // ticket's own label text is shown.
        val status = latest?.let { AfterSalesTicketStore.statusLabel(this, it.status) ?: it.statusLabel }
        binding.tvAfterSalesHint.text = status.orEmpty()
        binding.tvAfterSalesHint.visibility = if (status.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
