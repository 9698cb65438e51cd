/*
 * Holds fixed composable lambdas that draw the sign-in screens in set states. Each passes no-op
 * callbacks and isBusy false: a plain form, two forms carrying a refusal built by
 * SignInRefusal.from from a BarkError, and the welcome screen.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.SignInRefusal
import agency.uxcode.bark.net.BarkError
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.StabilityInferred

@Suppress("ktlint:standard:function-naming")
@StabilityInferred(parameters = 0)
internal object ComposableSingletonsLoginScreen {
    val idle: @Composable () -> Unit = {
        LoginScreen(onSignIn = {}, isBusy = false, refusal = null)
    }

    /**
     * This refusal comes from an error with code unauthorized and HTTP status 401, with no
     * unreachable value set.
     */
    val rejectedCode: @Composable () -> Unit = {
        val unauthorized = SignInRefusal.from(
            BarkError(
                code = "unauthorized",
                message = "код не подошёл",
                nextAction = "попросите новый код у администратора",
                httpStatus = 401
            )
        )
        LoginScreen(onSignIn = {}, isBusy = false, refusal = unauthorized)
    }

    /**
     * This refusal comes from a network_error with no HTTP status and unreachable set to
     * MOBILE_BLOCKED.
     */
    val blockedOnMobileData: @Composable () -> Unit = {
        val unreachable = SignInRefusal.from(
            BarkError(
                code = "network_error",
                message = "сервер не ответил",
                nextAction = "проверьте связь и попробуйте ещё раз",
                unreachable = BarkError.Unreachable.MOBILE_BLOCKED
            )
        )
        LoginScreen(onSignIn = {}, isBusy = false, refusal = unreachable)
    }

    val welcome: @Composable () -> Unit = {
        WelcomeScreen(onShowLogin = {})
    }
}
