/*
 * Lists four optimiser modes, including separate container-only and style-only options.
 */
package com.amazon.yj.view.style;

public enum OptimiserMode {
    MODE_CONTAINER_OPTIMISER_ONLY,
    MODE_STYLE_OPTIMISER_ONLY,
    MODE_OPTIMISER_ALL,
    MODE_FL
}
