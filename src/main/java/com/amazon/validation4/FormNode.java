package com.amazon.validation4;

/**
 * A parsed form; a serializer keeps the evaluation node of each form it emits under it.
 */
interface FormNode {
}
