/*
 * Names five optimiser stages, including content fixing, fragmenting and navigation creation.
 */
package com.amazon.yj.view.style;

public enum OptimiserStage {
    CONTAINER_OPTIMISER,
    YJ_CONTENT_FIXER,
    YJ_FRAGMENTOR,
    RESOURCE_OPTIMISER,
    YJ_HEADINGS_NAVIGATION_CREATOR
}
