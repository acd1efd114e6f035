/*
 * Checks the booking rules of ActivitySession and BookedSession as plain unit tests with no
 * Android runtime: counts and times are set directly on new objects and the derived getters are
 * asserted.
 */
package com.tordeno.android.golfer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the list, the dialogs and My sessions rest on. */
public class ActivityRulesTest {

    /**
     * Sets only the four counts, so every other field keeps its default and the getters under test
     * depend on these counts alone.
     */
    private static ActivitySession session(int signups, int max, int waitlist, int maxWaitlist) {
        ActivitySession s = new ActivitySession();
        s.signupCount = signups;
        s.maxSignups = max;
        s.waitlistCount = waitlist;
        s.maxWaitlist = maxWaitlist;
        return s;
    }

    @Test
    public void fullWaitlistAndSpotsLeft() {
        assertFalse(session(9, 10, 0, 2).getIsFull());
        assertEquals(1, session(9, 10, 0, 2).getSpotsLeft());
        assertFalse(session(9, 10, 0, 2).getIsWaitlistAvailable());   // not full: book, not waitlist
        assertTrue(session(10, 10, 1, 2).getIsWaitlistAvailable());
        assertFalse(session(10, 10, 2, 2).getIsWaitlistAvailable());  // waitlist full
        assertFalse(session(4, 4, 0, 0).getIsWaitlistAvailable());    // no waitlist
        // Twelve signups against ten places reports zero spots left, not minus two.
        assertEquals(0, session(12, 10, 0, 0).getSpotsLeft());
    }

    @Test
    public void cancellationWindow() {
        BookedSession b = new BookedSession();
        b.cancelWindowHours = 24;
        // startsAt is in epoch seconds, so wall-clock milliseconds are divided by 1000; 25 hours
        // ahead is outside the 24-hour window and 23 hours is inside it.
        b.startsAt = System.currentTimeMillis() / 1000 + 25 * 3600;
        assertFalse(b.cancellationsBlocked());
        b.startsAt = System.currentTimeMillis() / 1000 + 23 * 3600;
        assertTrue(b.cancellationsBlocked());
    }
}
