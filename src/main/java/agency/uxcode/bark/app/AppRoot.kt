package agency.uxcode.bark.app

/**
 * The top-level navigation state of the app.
 */
sealed interface AppRoot {
    /** The stored session is being checked. */
    data object Checking : AppRoot

    /** Not signed in. */
    data object Auth : AppRoot

    /**
     * Signed in, with no newer app version required by the server.
     */
    data object Main : AppRoot

    /** This app version is older than the server's `minAppVersion`. */
    data object UpdateRequired : AppRoot
}
