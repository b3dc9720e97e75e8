package app.fenmenix

/**
 * Recall-notification set-up run once by the main process at start. The recall job reads its
 * limits from ConfigLoader when it runs, so there is nothing to prepare here.
 */
object RecallConfig {
    fun init() {
    }
}
