/*
 * Builds resources from binary data: DataPart extents are created from an encoding, a type and a
 * length, grouped into BinaryData along with either a path string or a ByteBuffer, and lists of
 * BinaryData go into a RawResource, which register accepts. Only register declares KafException.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.nio.ByteBuffer;
import java.util.List;

/** <p>
 * ResourceFactory provides an interface for constructing resource objects
 * </p>
 */
public interface ResourceFactory {

	void register(final RawResource res) throws KafException;

	RawResource create(final String encoding, final String media_type, final List<BinaryData> parts, final long length);

	BinaryData createBinary(final String name, final String encoding, final List<DataPart> parts, final String path);

	BinaryData createBinary(final String name, final String encoding, final List<DataPart> parts, final ByteBuffer buffer);

	BinaryData createBinary(final String name, final String encoding, final String content_type, final List<DataPart> parts, final ByteBuffer buffer);

	DataPart createPart(final String encoding, final String type, final int length);

}
