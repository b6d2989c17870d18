/*
 * Function object that returns the activity's view-model store, read fresh at each call.
 */
package com.example.a5s.ui.xml

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProducer(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
