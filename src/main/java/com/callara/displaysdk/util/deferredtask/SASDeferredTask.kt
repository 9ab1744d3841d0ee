/*
 * Runs a lambda on each call until it returns true, then never again; the lock serializes
 * concurrent calls.
 */
package com.callara.displaysdk.util.deferredtask

internal class SASDeferredTask(private val executionLambda: () -> Boolean) {

    private val lock = Object()

    private var isCompleted: Boolean = false

    fun executeIfPossible() {
        synchronized(lock) {
            if (!isCompleted) {
                isCompleted = executionLambda.invoke()
            }
        }
    }
}
