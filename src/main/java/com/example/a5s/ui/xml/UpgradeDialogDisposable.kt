/*
 * On disposal, dismisses any upgrade dialog held in shared state.
 */
package com.example.a5s.ui.xml

import android.app.Dialog
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

private class UpgradeDialogDisposable(
    private val upgradeDialog: MutableState<Dialog?>,
) : DisposableEffectResult {
    override fun dispose() {
        upgradeDialog.value?.dismiss()
        // Nulling the state stops any later dismissal of this dialog.
        upgradeDialog.value = null
    }
}
