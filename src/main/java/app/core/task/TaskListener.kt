/*
 * Callbacks for a task's start and finish, each given the task name and a result.
 */
package app.core.task

interface TaskListener {
    fun onTaskStarted(name: String, result: Any)

    fun onTaskFinished(name: String, result: Any)
}
