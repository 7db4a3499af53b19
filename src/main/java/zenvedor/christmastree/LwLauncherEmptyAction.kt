/*
 * Empty callback used where an action is required but nothing should happen.
 */
package zenvedor.christmastree

/**
 *
 * No-op callback
 *
 */
object LwLauncherEmptyAction : () -> Unit {
    override fun invoke() {

    }
}
