/*
 * Hosts the Compose UI by setting A5sApp as the content of a BaseActivity subclass.
 */
package com.example.a5s

import android.os.Bundle
import androidx.activity.compose.setContent
import com.example.a5s.ui.base.BaseActivity

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            A5sApp()
        }
    }
}
