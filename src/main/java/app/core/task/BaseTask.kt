/*
 * Base for runnable tasks. runTask gives each run a fresh id from the JobIdFactory and marks the
 * task running, and finishTask clears the flag.
 */
package app.core.task

abstract class BaseTask(private val jobIdFactory: JobIdFactory) {
    /** Set by whoever schedules the task. */
    var taskGroup: String = ""
    var listener: TaskListener? = null
    /**
     * Must be assigned before appConfig() is called, or that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var config: AppConfig
    var isRunning = false
        private set
    /**
     * Stays 0 until the first runTask.
     */
    private var taskId = 0L

    abstract fun getCoreName(): String

    open fun runTask(sessionId: Long, taskName: String, dataEndpoint: String, updateOn: Boolean) {
        taskId = jobIdFactory.newId()
        isRunning = true
    }

    fun finishTask(sessionId: Long, taskName: String) {
        isRunning = false
    }

    fun currentTaskId(): Long = taskId

    fun appConfig(): AppConfig = config
}
