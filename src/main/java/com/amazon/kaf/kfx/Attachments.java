/*
 * Declares storage for named fragments keyed by KafRegistry, plus namespace bindings set with bind
 * and read back as a long through getBinding; getNamespaceSymbol, find and getSymbolOf are
 * defaults that forward to getBinding.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

public interface Attachments {
	void attach(KafRegistry name, PropertyValueApi fragment) throws KafException;

	void detach(KafRegistry name);

	PropertyValueApi getAttachment(KafRegistry name);

	java.util.List<KafRegistry> getAttachments();

	long getBinding(StyleEnums.NamespaceKind namespace) throws KafException;

	/**
	 * Pure alias of getBinding, as are find and getSymbolOf below, so an implementation only needs
	 * to supply getBinding and all three follow it, including its KafException.
	 */
	default long getNamespaceSymbol(StyleEnums.NamespaceKind namespace) throws KafException { return getBinding(namespace); }

	default long find(StyleEnums.NamespaceKind namespace) throws KafException { return getBinding(namespace); }

	void bind(StyleEnums.NamespaceKind namespace, SlotMap symbols) throws KafException;

	void dispose();

	default long getSymbolOf(StyleEnums.NamespaceKind namespace) throws KafException { return getBinding(namespace); }
}
