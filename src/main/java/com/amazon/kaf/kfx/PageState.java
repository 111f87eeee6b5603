package com.amazon.kaf.kfx;

/**
 * The bounds state a container keeps for its owner; the container hands back the object it was
 * given.
 */
public interface PageState {
}
