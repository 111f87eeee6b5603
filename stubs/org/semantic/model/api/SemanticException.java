/*
 * Stand-in for the outside semantic model library's checked exception (no served library holds it);
 * EpubHtmlProcessor names it in a throws clause.
 */
package org.semantic.model.api;

public class SemanticException extends Exception {
}
