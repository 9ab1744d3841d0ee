/*
 * Keeps every added task and retries all unfinished ones whenever a task is added or executeTasks
 * is called.
 */
package com.callara.displaysdk.util.deferredtask

internal class SASDeferredTaskExecutor {

    private var tasksList: MutableList<SASDeferredTask> = mutableListOf()

    fun addTask(task: SASDeferredTask) {
        tasksList.add(task);
        executeTasks()
    }

    fun executeTasks() {
        // Iterating over a copy lets a task add new tasks during the loop without breaking the
        // iteration.
        tasksList.toList().forEach {
            it.executeIfPossible()
        }
    }
}
