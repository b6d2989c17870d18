/*
 * Hosts the Compose assistant screen inside the app theme and hands it an activity-scoped view
 * model, which is kept across configuration changes. Back from the screen closes the activity, and
 * each resume reloads the history.
 */
package com.example.a5s.ui.xml

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.remember
import com.example.a5s.R
import com.example.a5s.ai.AssistantViewModel
import com.example.a5s.ai.ui.AssistantScreen
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.theme.AppThemeModeStore
import com.example.a5s.ui.theme._5STheme
import android.os.Bundle

class AiAssistantActivity : BaseActivity() {

    private val viewModel: AssistantViewModel by viewModels()

    override fun navigationBarColorRes(): Int = R.color.colorSurface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            _5STheme(darkTheme = AppThemeModeStore.isDarkTheme(this)) {
                // The remember call keeps one lambda instance across recompositions, so
                // AssistantScreen always receives the same onBack.
                val onBack = remember { { finish() } }
                AssistantScreen(
                    viewModel = viewModel,
                    onBack = onBack
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.reloadHistory()
    }
}
