/*
 * Checks that checkLimits(5000, 600, true, false) returns null, the result this test counts as
 * passing.
 */
package com.amazon.aa.table;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LargeTableStrategyTest {

    @Test
    void aTableWithSpanningCellsWithinBothLimitsPasses() {
        assertNull(new LargeTableStrategy().checkLimits(5000, 600, true, false));
    }
}
