package unnamed

/**
 * A place the main navigation graph can go to, named by its route.
 */
interface StableDestination {
    val route: String
}
