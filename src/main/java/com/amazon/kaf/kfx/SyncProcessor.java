/*
 * Declares a factory of actions, operations and contexts, plus an execute step for actions. Each
 * default method forwards its arguments unchanged to one abstract method, so an implementation
 * supplies execute and the five create methods, and every alias behaves exactly as its target.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.nio.ByteBuffer;
import java.util.List;

/** <p>
 * SyncProcessor provides an interface for constructing resource objects
 * </p>
 */
public interface SyncProcessor {

	/**
	 * register is a plain alias of this method, so both run the same implementation.
	 */
	void execute(final SyncActionApi res) throws KafException;

	default void register(final SyncActionApi res) throws KafException { execute(res); }

	/**
	 * Takes the operations to include and a length of type long; create forwards all four
	 * arguments in the same order.
	 */
	SyncActionApi createSyncAction(final String encoding, final String media_type, final List<SyncOperationApi> parts, final long length);

	default SyncActionApi create(final String encoding, final String media_type, final List<SyncOperationApi> parts, final long length) { return createSyncAction(encoding, media_type, parts, length); }

	SyncOperationApi createSyncOperation(final String name, final String encoding, final List<SyncOperationContextApi> parts, final String path);

	/**
	 * The three createBinary overloads are told apart by their parameters: a String path selects
	 * createSyncOperation, a ByteBuffer selects createSyncOperationWithBuffer, and an extra
	 * content type string before the list selects createSyncOperationWithVersion.
	 */
	default SyncOperationApi createBinary(final String name, final String encoding, final List<SyncOperationContextApi> parts, final String path) { return createSyncOperation(name, encoding, parts, path); }

	SyncOperationApi createSyncOperationWithBuffer(final String name, final String encoding, final List<SyncOperationContextApi> parts, final ByteBuffer buffer);

	default SyncOperationApi createBinary(final String name, final String encoding, final List<SyncOperationContextApi> parts, final ByteBuffer buffer) { return createSyncOperationWithBuffer(name, encoding, parts, buffer); }

	SyncOperationApi createSyncOperationWithVersion(final String name, final String encoding, final String content_type, final List<SyncOperationContextApi> parts, final ByteBuffer buffer);

	default SyncOperationApi createBinary(final String name, final String encoding, final String content_type, final List<SyncOperationContextApi> parts, final ByteBuffer buffer) { return createSyncOperationWithVersion(name, encoding, content_type, parts, buffer); }

	/**
	 * The length here is an int, unlike the long length of createSyncAction; createPart forwards
	 * it unchanged.
	 */
	SyncOperationContextApi createSyncOperationContext(final String encoding, final String type, final int length);

	default SyncOperationContextApi createPart(final String encoding, final String type, final int length) { return createSyncOperationContext(encoding, type, length); }

}
