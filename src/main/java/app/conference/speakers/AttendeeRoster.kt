package app.conference.speakers

import androidx.fragment.app.u0_2
import java.io.IOException
import java.net.URI

/**
 * Represents all the attendees in a meeting and owns the logic
 * for promoting/dismissing them as active speakers.
 *
 * @param selfAttendee self attendee item
 */
class AttendeeRoster(val selfAttendee: ChimeAttendee) : gb.a_2 {
    var activeSpeaker: Any? = null
    val attendees = ArrayList<ChimeAttendee>()
    /**
     * The self attendee is added to the grid at slot 0 only when its info carries an id.
     */
    val selfInfo = selfAttendee.info?.also {
        if(it.a != null) attendees.add(0, selfAttendee)
    }

    /**
     * Executes the request through the executor held in [activeSpeaker] and handles a redirect
     * with the strategy held in [attendees] and the route planner held in [selfInfo].
     */
    override fun a(route: ta.a_2, request: la.n_2, context: na.a_2, execAware: la.g_2?): la.c_2 {
        g0.e0_2.z(route, "HTTP route")
        val original = request.c
        val redirectLocations = context.a(List::class.java, "http.protocol.redirect-locations") as MutableList<*>?
        redirectLocations?.clear()
        val config = context.d()
        var maxRedirects = config.o
        // A configured limit of zero or less falls back to 50 redirects.
        if (maxRedirects <= 0) {
            maxRedirects = 50
        }
        val response = (activeSpeaker as gb.a_2).a(route, request, context, execAware)
        try {
            // Without redirects enabled, or when the strategy finds no redirect, the first
            // response is returned as is.
            if (!config.j || !(attendees as ia.m_2).b(original, response, context)) {
                return response
            }
            if (maxRedirects <= 0) {
                throw ia.k_2("Maximum redirects ($maxRedirects) exceeded")
            }
            val redirect = (attendees as ia.m_2).a(original, response, context)
            // A redirect request without headers of its own inherits all headers of the original
            // request.
            if (!redirect.headerIterator().hasNext()) {
                redirect.setHeaders(original.getAllHeaders())
            }
            val currentRequest: la.n_2 = if (redirect is ga.k_2) {
                la.n_2.a_2(redirect, null)
            } else {
                la.n_2(null, redirect)
            }
            if (currentRequest is ga.k_2) {
                val entity = currentRequest.getEntity()
                // A body that cannot be re-read is wrapped so it can be sent again to the new
                // target.
                if (entity != null && !entity.isRepeatable() && entity !is gb.e_2) {
                    currentRequest.setEntity(gb.e_2(entity))
                }
            }
            val uri: URI = currentRequest.j
            val newTarget = oa.c_2.a(uri)
                ?: throw ga.y_2("Redirect URI does not specify a valid host name: $uri")
            // Auth state is checked only when the redirect leaves the current target host.
            if (route.c != newTarget) {
                if (context.a(ha.f_2::class.java, "http.auth.target-scope") != null) {
                    u0_2.a(selfAttendee)
                    throw NullPointerException()
                }
                val proxyAuthState = context.a(ha.f_2::class.java, "http.auth.proxy-scope")
                if (proxyAuthState != null) {
                    val authScheme = proxyAuthState.b
                    if (authScheme != null && authScheme.a()) {
                        u0_2.a(selfAttendee)
                        throw NullPointerException()
                    }
                }
            }
            (selfInfo as ta.b_2).a(newTarget, currentRequest, context)
            u0_2.a(selfAttendee)
            throw NullPointerException()
        } catch (ex: RuntimeException) {
            response.close()
            throw ex
        } catch (ex: IOException) {
            response.close()
            throw ex
        } catch (ex: ga.l_2) {
            try {
                // For this exception type the response entity is consumed first; closing happens
                // in finally even if that fails.
                d5.i_2.e(response.getEntity())
            } catch (ioe: IOException) {
                u0_2.a(selfAttendee)
                throw NullPointerException()
            } finally {
                response.close()
            }
            throw ex
        }
    }

    /**
     * Removes the given attendees, except the self attendee, and determines the active speaker again.
     */
    fun remove(attendeesInfo: Array<w2.a_2>) {
        attendeesInfo.forEach { attendeeInfo ->
            if (!isSelfAttendee(attendeeInfo.a)) {
                val attendeeId = attendeeInfo.a
                val isActiveSpeaker = (activeSpeaker as ChimeAttendee?)?.info?.let { y1.a0_2.b(it, attendeeId) } == true
                if (isActiveSpeaker) {
                    // Active speaker has left
                    activeSpeaker = null
                    // Determine the new speaker
                    checkForActiveSpeaker()
                } else {
                    // Remove the attendee from the grid
                    val position = attendees.indexOfFirst {
                        it.info?.let { info -> y1.a0_2.b(info, attendeeId) } == true
                    }
                    // A missing id gives -1 and leaves the roster unchanged.
                    if (position >= 0 && position < attendees.size) {
                        attendees.removeAt(position)
                        checkForActiveSpeaker()
                    }
                }
            }
        }
    }

    /**
     * Adds the attendees that are not in the roster yet and refreshes the info of the known ones.
     *
     * @param attendeesInfo info of the attendees to add or update
     */
    fun update(attendeesInfo: Array<w2.a_2>) {
        attendeesInfo.forEach { attendeeToUpdate ->
            val attendeeId = attendeeToUpdate.a
            val isActiveSpeaker = (activeSpeaker as ChimeAttendee?)?.info?.let { y1.a0_2.b(it, attendeeId) } == true
            // Known attendees are matched by id as either the active speaker or a grid entry, and
            // only get their info replaced; their other state is kept.
            val isAttendeePresent = isActiveSpeaker || attendees.firstOrNull {
                it.info?.let { info -> y1.a0_2.b(info, attendeeId) } == true
            } != null && attendees.size > 0

            if (isAttendeePresent) {
                findAttendee(attendeeId)?.let { it.attendee.info = attendeeToUpdate }
            } else {
                val newAttendee = ChimeAttendee(attendeeToUpdate)
                // Unknown attendees fill the empty active speaker slot before the grid, except
                // self, which always goes to slot 0.
                if (isSelfAttendee(attendeeId)) {
                    // Self attendee goes to the top of the grid
                    attendees.add(0, newAttendee)
                } else if (activeSpeaker == null) {
                    // No active speaker, set this one as such
                    activeSpeaker = newAttendee
                } else {
                    attendees.add(newAttendee)
                }
            }
        }
    }
    fun isSelfAttendee(attendeeId: String?): Boolean {
        return selfInfo?.let {
            y1.a0_2.b(it, attendeeId)
        } ?: false
    }


    /**
     * If the self attendee is in the roster but not at the top of the grid, promotes the top attendee
     * to active speaker and puts the self attendee up the top; otherwise makes the top attendee
     * the active speaker when there is none.
     */
    fun setSelfAsActiveSpeaker() {
        val selfId = selfInfo?.a
        if (selfId != null) {
            val selfPair = findAttendee(selfId)
            if (selfPair != null && attendees.size > 0) {
                // With self not at slot 0, the top attendee becomes active speaker and self takes
                // slot 0. Example: grid [A, S, B] with self S gives speaker A and grid [S, S, B],
                // as the slot is overwritten, not shifted.
                if (!isSelfAttendee(attendees.first().info?.a)) {
                    activeSpeaker = attendees.removeFirst()
                    if (attendees.size > 0) {
                        attendees[0] = selfPair.attendee
                    } else {
                        attendees.add(selfPair.attendee)
                    }
                } else if (activeSpeaker == null) {
                    // Self is already at slot 0, so the active speaker is only filled when empty.
                    activeSpeaker = attendees.first()
                }
            }
        }
    }

    /**
     * Find the attendee by [attendeeId] inside the roster and return it paired with their position in the grid
     * */
    fun findAttendee(attendeeId: String): AttendeePair? {
        // Check for active speaker first
        val isActiveSpeaker = (activeSpeaker as ChimeAttendee?)?.info?.let { y1.a0_2.b(it, attendeeId) } == true
        var attendeePair: AttendeePair? = null
        if (isActiveSpeaker) {
            // Active speaker has no grid position
            attendeePair = (activeSpeaker as ChimeAttendee?)?.let { AttendeePair(null, it) }
        } else {
            // Attendee was not the active speaker, check the grid
            var position = 0
            // With duplicate ids the last match in the grid wins.
            attendees.forEach {
                if (it.info?.let { info -> y1.a0_2.b(info, attendeeId) } == true) {
                    attendeePair = AttendeePair(position, it)
                }
                position++
            }
        }
        return attendeePair
    }

    /**
     * Helper method to return self attendee's grid position
     * */
    fun getSelfPosition(): AttendeePair? {
        var position = 0;var returnPair: AttendeePair? = null;
        attendees.forEach {
            if(isSelfAttendee(it.info?.a)) {
                returnPair = AttendeePair(position, it)
            }
            position++
        }
        return returnPair
    }

    /**
     * Fills or re-checks the active speaker depending on the number of attendees in the grid.
     */
    fun checkForActiveSpeaker() {
        when {
            // With two or fewer grid entries self is kept at the top; with more, an existing
            // speaker stays as is.
            activeSpeaker != null && attendees.size <= 2 -> {
                setSelfAsActiveSpeaker()
            }
            activeSpeaker == null -> {
                if (attendees.size > 2) {
                    // Promote the first attendee to active speaker
                    activeSpeaker = attendees.first()
                } else if (attendees.size == 2) {
                    setSelfAsActiveSpeaker()
                }
            }
        }
    }
}
