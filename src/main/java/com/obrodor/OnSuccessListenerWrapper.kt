package com.obrodor

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Wrapper para OnSuccessListener que invoca la función dada.
 */
private class OnSuccessListenerWrapper(
    private val function: (Any?) -> Unit
) : OnSuccessListener<Any?> {
    /**
     * Forwards the task result, which may be null, unchanged to the wrapped function.
     */
    override fun onSuccess(result: Any?) {
        function.invoke(result)
    }
}
