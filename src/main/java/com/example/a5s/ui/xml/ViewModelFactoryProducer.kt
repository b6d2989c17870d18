/*
 * Function object that returns the activity's default view-model factory, read at each call rather
 * than stored at construction.
 */
package com.example.a5s.ui.xml

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactoryProducer(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
