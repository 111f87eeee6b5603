package com.amazon.validation4;

/**
 * The type of an expression; instances are compared by identity, and a TokenTracker tracks them
 * as tokens.
 */
final class ExpressionType {
}
