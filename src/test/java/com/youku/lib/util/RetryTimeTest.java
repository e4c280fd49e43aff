/*
 * Checks RetryTime counting both ways: up from 0, down from 2, and reset back to the starting
 * value in each case.
 */
package com.youku.lib.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RetryTimeTest {

    @Test
    public void countsAttemptsUpAndResetsToTheStart() {
        // Starting at 0, two increases read 2; reset returns to 0.
        RetryTime attempts = new RetryTime(0);
        attempts.increase();
        attempts.increase();
        assertEquals(2, attempts.values());
        attempts.reset();
        assertEquals(0, attempts.values());
    }

    @Test
    public void countsRemainingTriesDownAndResetsToTheStart() {
        // Starting at 2, two decreases reach 0, and reset restores 2, not 0.
        RetryTime left = new RetryTime(2);
        left.decrease();
        left.decrease();
        assertEquals(0, left.values());
        left.reset();
        assertEquals(2, left.values());
    }
}
