/*
 * Distinguishes two run modes, MODE_INGESTION and MODE_CYBORG.
 */
package com.amazon.yj.view.style;

public enum RunMode {
    MODE_INGESTION,
    MODE_CYBORG
}
