package zenvedor.christmastree.activities

/**
 *
 * No-op callback for the ad loader
 *
 */
object BeginEmptyAction : () -> Unit {
    /**
     * Left empty because the ad loader requires a callback for an empty response.
     */
    override fun invoke() {

    }
}
