/*
 * Two content features at one version but with different names must not be equal, so equality
 * takes the name into account.
 */
package com.amazon.yj.reflow;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class ContentFeatureTest {

    @Test
    void featuresOfOtherNamesAtTheSameVersionDiffer() {
        ContentFeatureVersion v1 = new ContentFeatureVersion(1, 0);

        assertNotEquals(new ContentFeature("yj_table", v1), new ContentFeature("yj_table_viewer", v1));
    }
}
