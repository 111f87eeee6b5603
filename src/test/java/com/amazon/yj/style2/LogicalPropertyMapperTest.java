/*
 * Checks how LogicalPropertyMapper turns logical sides and sizes into physical property keys for a
 * given writing mode and direction. It also covers the reverse lookup and whether a physical key
 * belongs to a logical property set.
 */
package com.amazon.yj.style2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;

import org.junit.jupiter.api.Test;

class LogicalPropertyMapperTest {

    @Test
    void logicalSidesFollowTheWritingModeAndDirection() {
        assertEquals(PropertyKey.MARGIN_TOP, LogicalPropertyMapper.toPhysicalProperty(
                LogicalProperty.MARGIN_BLOCK_START, WritingMode.HORIZONTAL_TB, Direction.LEFT_TO_RIGHT));
        // In vertical_rl the block axis runs right to left, so block start is the right margin.
        assertEquals(PropertyKey.MARGIN_RIGHT, LogicalPropertyMapper.toPhysicalProperty(
                LogicalProperty.MARGIN_BLOCK_START, WritingMode.VERTICAL_RL, Direction.LEFT_TO_RIGHT));
        // With horizontal text and right-to-left direction, the inline start moves to the right
        // side.
        assertEquals(PropertyKey.MARGIN_RIGHT, LogicalPropertyMapper.toPhysicalProperty(
                LogicalProperty.MARGIN_INLINE_START, WritingMode.HORIZONTAL_TB, Direction.RIGHT_TO_LEFT));
        // In vertical text the inline axis is vertical, so inline size becomes the height.
        assertEquals(PropertyKey.HEIGHT, LogicalPropertyMapper.toPhysicalProperty(
                LogicalProperty.INLINE_SIZE, WritingMode.VERTICAL_RL, Direction.LEFT_TO_RIGHT));
        // the reverse lookup finds the logical side again
        assertEquals(LogicalProperty.MARGIN_BLOCK_START, LogicalPropertyMapper.toLogicalProperty(
                PropertyKey.MARGIN_RIGHT, WritingMode.VERTICAL_RL, Direction.LEFT_TO_RIGHT));
        // MARGIN_LEFT counts as inline spacing only while the inline axis is horizontal. In
        // vertical_rl the left margin lies on the block axis, so the same key is outside the set.
        assertTrue(LogicalPropertyMapper.isInSet(LogicalPropertySets.INLINE_SPACING, PropertyKey.MARGIN_LEFT,
                WritingMode.HORIZONTAL_TB, Direction.LEFT_TO_RIGHT));
        assertFalse(LogicalPropertyMapper.isInSet(LogicalPropertySets.INLINE_SPACING, PropertyKey.MARGIN_LEFT,
                WritingMode.VERTICAL_RL, Direction.LEFT_TO_RIGHT));
    }
}
