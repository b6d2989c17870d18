/*
 * Lets a Kotlin lambda be used wherever a LiveData Observer is needed, passing each changed value
 * straight to it.
 */
package com.example.a5s.ui.xml

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// 把函数包装成 LiveData 的 Observer；相等性按被包装的函数判断。
internal class DeviceListObserver<T>(
    private val onChanged: (T) -> Unit,
) : Observer<T>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = onChanged

    /**
     * Only another Observer that is also a FunctionAdapter can be equal.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * The hash follows the delegate, which keeps it consistent with equals.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: T) = onChanged.invoke(value)
}
