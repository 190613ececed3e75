package ai.lorrenex.ui.navigation

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import unnamed.StableDestination

class StableNavigationActions(private val navController: NavHostController) {

    fun navigateTo(destination: StableDestination) {
        navController.navigate(destination.route) {
            // Pop up to the start destination of the graph, saving state
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
            // Avoid multiple copies of the same destination
            launchSingleTop = true
            // Restore previously saved state
            restoreState = true
        }
    }
}
