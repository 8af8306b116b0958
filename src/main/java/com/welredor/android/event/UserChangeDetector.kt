/*
 * Takes a previous and next user/session pair and emits the next one flagged true only when the
 * user id differs; a session-only change gives false.
 */
package com.welredor.android.event

import io.reactivex.functions.Function

internal object UserChangeDetector :
    Function<Pair<UserIdAndSessionId, UserIdAndSessionId>, Pair<UserIdAndSessionId, Boolean>> {
    override fun apply(pair: Pair<UserIdAndSessionId, UserIdAndSessionId>): Pair<UserIdAndSessionId, Boolean> {
        val (previous, next) = pair
        return next to (next.userId != previous.userId)
    }
}
