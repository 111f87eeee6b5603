/*
 * Defines four protocol-buffer message types, each with an immutable message class, a mutable
 * Builder and a read-only OrBuilder interface. PositionMap is the root: it holds lists of
 * MappingEntry offset pairs, MappingMetadataEntry records and MapPartition records, plus a single
 * maxPosition entry, two string fields and an int. Bytes come in through each type's PARSER, whose
 * private constructor loops over wire tags and sets fields and presence bits. Bytes go out through
 * getSerializedSize and writeTo, which write list elements one by one and singular fields only
 * when their presence bit is set. Builders assemble instances by hand, and buildPartial copies
 * builder state into a fresh message. The static block at the end hands a callback to k.g.a that
 * stores the descriptors and field-accessor tables the getDescriptor methods return.
 */
package com.amazon.digital.kcfpositionmapping.proto;

import com.e.e.A;
import com.e.e.B;
import com.e.e.D;
import com.e.e.L;
import com.e.e.P;
import com.e.e.Q;
import com.e.e.i;
import com.e.e.k;
import com.e.e.p;
import com.e.e.s;
import com.e.e.u;
import com.e.e.v;
import com.e.e.x;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.ObjectStreamException;

/**
 * Holder for the four message types, their read-only interfaces and the descriptor state they
 * share; the private constructor keeps it from being instantiated.
 */
public final class Types {

  private Types() {
  }

  /**
   * No extensions are declared by these types, so the registry passed in is left untouched.
   */
  public static void registerAllExtensions(ExtensionRegistry registry) {
  }

  /**
   * Immutable message produced by PARSER or by Builder.buildPartial. Presence of its four singular
   * fields is kept in bitField0_: 0x1 maxPosition, 0x2 secondaryStorageURL, 0x4 reversible and 0x8
   * sableLink. The three list fields carry no presence bit and are simply empty when absent.
   */
  public static final class PositionMap extends
      p implements
      PositionMapOrBuilder {
    // Use PositionMap.newBuilder() to construct.
    private PositionMap(p.a_2<?> builder) {
      // Used by Builder.buildPartial, which assigns every field and the presence bits right after
      // this returns; only the unknown fields are taken from the builder here.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Makes the bare shared default instance; the static initializer at the end of the class fills
     * its fields through initFields, so they stay unset until then.
     */
    private PositionMap(boolean noInit) { this.unknownFields = P.b(); }

    /**
     * Shared default whose fields hold their initFields values; Builder.mergeFrom compares against
     * it by identity so that merging it costs nothing.
     */
    private static final PositionMap defaultInstance;
    public static PositionMap getDefaultInstance() {
      return defaultInstance;
    }

    public PositionMap getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final P unknownFields;
    @Override
    public final P
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor behind PARSER. Each tag is the field number times 8 plus the wire type,
     * so 10 is field 1 length-delimited and 40 is field 5 as a varint. Lists grow by one element
     * per occurrence of their tag, and a repeated maxPosition is merged into the one already read.
     * Reading stops at tag 0 or when parseUnknownField returns false.
     */
    private PositionMap(
        com.e.e.h input,
        ExtensionRegistryLite extensionRegistry)
        throws s {
      // Defaults come first, so any field missing from the input reads as an empty list, zero, an
      // empty string or the default MappingEntry.
      initFields();
      // Local flags for lists allocated during this parse. Bits 0x1, 0x2 and 0x40 stand for
      // mappingEntry, mappingMetadataEntry and mapPartition, the same bits the Builder uses for
      // those lists, and are unrelated to the message's presence bits.
      int mutable_bitField0_ = 0;
      P.a_2 unknownFields =
          P.a();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.a();
          switch (tag) {
            // A zero tag means the input is exhausted, so the loop ends.
            case 0:
              done = true;
              break;
            default: {
              // Tags this type does not know are collected into unknownFields, which writeTo emits
              // again later; a false result ends the loop.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              // The list is allocated on first sight because initFields left the shared
              // Collections.emptyList, which rejects add.
              if ((mutable_bitField0_ & 0x00000001) != 0x00000001) {
                mappingEntry_ = new java.util.ArrayList<MappingEntry>();
                mutable_bitField0_ |= 0x00000001;
              }
              mappingEntry_.add(input.a(MappingEntry.PARSER, extensionRegistry));
              break;
            }
            case 18: {
              // Field 2 (tag 18) follows the same allocate-once rule, using bit 0x2.
              if ((mutable_bitField0_ & 0x00000002) != 0x00000002) {
                mappingMetadataEntry_ = new java.util.ArrayList<MappingMetadataEntry>();
                mutable_bitField0_ |= 0x00000002;
              }
              mappingMetadataEntry_.add(input.a(MappingMetadataEntry.PARSER, extensionRegistry));
              break;
            }
            case 26: {
              MappingEntry.Builder subBuilder = null;
              // Field 3 (tag 26) may appear more than once. If it was already read, the old
              // value's builder merges the new one over it. For example, {sourceOffset=1,
              // destinationOffset=2} followed by {destinationOffset=7} yields sourceOffset 1 and
              // destinationOffset 7.
              if (((bitField0_ & 0x00000001) == 0x00000001)) {
                subBuilder = maxPosition_.toBuilder();
              }
              maxPosition_ = input.a(MappingEntry.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(maxPosition_);
                maxPosition_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000001;
              break;
            }
            case 34: {
              // Field 4 (tag 34) is stored as read in the Object slot; the getters below convert
              // between String and ByteString when asked.
              bitField0_ |= 0x00000002;
              secondaryStorageURL_ = input.l();
              break;
            }
            case 40: {
              // Field 5 (tag 40) is a varint (wire type 0), stored directly as an int.
              bitField0_ |= 0x00000004;
              reversible_ = input.m();
              break;
            }
            case 50: {
              // Field 6 (tag 50) is handled like field 4.
              bitField0_ |= 0x00000008;
              sableLink_ = input.l();
              break;
            }
            case 58: {
              // Field 7 (tag 58) uses flag 0x40, matching the builder's mutability bit for
              // mapPartition rather than the next free bit.
              if ((mutable_bitField0_ & 0x00000040) != 0x00000040) {
                mapPartition_ = new java.util.ArrayList<MapPartition>();
                mutable_bitField0_ |= 0x00000040;
              }
              mapPartition_.add(input.a(MapPartition.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (s e) {
        // Both failure paths pass this partly filled message to e.a(this); Builder.mergeFrom later
        // casts e.a() back to PositionMap to keep what was read.
        throw e.a(this);
      } catch (java.io.IOException e) {
        // A plain I/O failure is rethrown as s carrying the same message, so callers see one
        // exception type.
        throw new s(
            e.getMessage()).a(this);
      } finally {
        // The finally block runs on success and on failure, so even a partial message ends with
        // wrapped lists and its collected unknown fields. Only lists created during this parse are
        // wrapped with Collections.unmodifiableList; the others are still the immutable shared
        // empty list.
        if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
          mappingEntry_ = java.util.Collections.unmodifiableList(mappingEntry_);
        }
        if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
          mappingMetadataEntry_ = java.util.Collections.unmodifiableList(mappingMetadataEntry_);
        }
        if (((mutable_bitField0_ & 0x00000040) == 0x00000040)) {
          mapPartition_ = java.util.Collections.unmodifiableList(mapPartition_);
        }
        this.unknownFields = unknownFields.a();
        makeExtensionsImmutable();
      }
    }
    public static final k.a_2
        getDescriptor() {
      // Reads the static descriptor stored by the assigner in the outer static block; it is null
      // until that callback has run.
      return internal_static_posmap_PositionMap_descriptor;
    }

    protected p.g
        internalGetFieldAccessorTable() {
      // Pairs the descriptor's accessor table with this class and its Builder, for
      // reflection-style field access.
      return internal_static_posmap_PositionMap_fieldAccessorTable
          .a(
              PositionMap.class, Builder.class);
    }

    /**
     * Every static parseFrom and parseDelimitedFrom overload goes through this object.
     * parsePartialFrom builds the message with the parsing constructor and never calls
     * isInitialized, so required fields of nested entries are not checked at this point.
     */
    public static B<PositionMap> PARSER =
        new com.e.e.c_2<PositionMap>() {
      public PositionMap parsePartialFrom(
          com.e.e.h input,
          ExtensionRegistryLite extensionRegistry)
          throws s {
        return new PositionMap(input, extensionRegistry);
      }
    };

    @Override
    public B<PositionMap> getParserForType() {
      return PARSER;
    }

    /**
     * Message-side presence bits: 0x1 maxPosition, 0x2 secondaryStorageURL, 0x4 reversible, 0x8
     * sableLink. The builder uses a different layout.
     */
    private int bitField0_;
    public static final int MAPPINGENTRY_FIELD_NUMBER = 1;
    /**
     * Set by initFields, the parsing constructor or Builder.buildPartial. The getters hand this
     * list out as it is, without copying.
     */
    private java.util.List<MappingEntry> mappingEntry_;
    public java.util.List<MappingEntry> getMappingEntryList() {
      return mappingEntry_;
    }
    public java.util.List<? extends MappingEntryOrBuilder>
        getMappingEntryOrBuilderList() {
      return mappingEntry_;
    }
    public int getMappingEntryCount() {
      return mappingEntry_.size();
    }
    public MappingEntry getMappingEntry(int index) {
      // An index outside 0 to getMappingEntryCount() minus one fails the way List.get does, with
      // IndexOutOfBoundsException.
      return mappingEntry_.get(index);
    }
    public MappingEntryOrBuilder getMappingEntryOrBuilder(
        int index) {
      return mappingEntry_.get(index);
    }

    public static final int MAPPINGMETADATAENTRY_FIELD_NUMBER = 2;
    /**
     * Same handling as mappingEntry_: filled by the parsing constructor or buildPartial and
     * returned without a copy.
     */
    private java.util.List<MappingMetadataEntry> mappingMetadataEntry_;
    public java.util.List<MappingMetadataEntry> getMappingMetadataEntryList() {
      return mappingMetadataEntry_;
    }
    public java.util.List<? extends MappingMetadataEntryOrBuilder>
        getMappingMetadataEntryOrBuilderList() {
      return mappingMetadataEntry_;
    }
    public int getMappingMetadataEntryCount() {
      return mappingMetadataEntry_.size();
    }
    public MappingMetadataEntry getMappingMetadataEntry(int index) {
      return mappingMetadataEntry_.get(index);
    }
    public MappingMetadataEntryOrBuilder getMappingMetadataEntryOrBuilder(
        int index) {
      return mappingMetadataEntry_.get(index);
    }

    public static final int MAXPOSITION_FIELD_NUMBER = 3;
    /**
     * Starts as the default MappingEntry, so an unset field reads as that default; only
     * hasMaxPosition tells an absent entry from an explicitly set default.
     */
    private MappingEntry maxPosition_;
    public boolean hasMaxPosition() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public MappingEntry getMaxPosition() {
      return maxPosition_;
    }
    public MappingEntryOrBuilder getMaxPositionOrBuilder() {
      return maxPosition_;
    }

    public static final int SECONDARYSTORAGEURL_FIELD_NUMBER = 4;
    /**
     * Holds either a String or a ByteString. Each getter converts on demand and caches its result
     * back into this field.
     */
    private Object secondaryStorageURL_;
    public boolean hasSecondaryStorageURL() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public String getSecondaryStorageURL() {
      // Returns a String field as it is. Bytes are decoded as UTF-8, but the decoded String
      // replaces them only when they are valid UTF-8. With invalid input, the original bytes stay
      // for writeTo and every call decodes them again.
      Object ref = secondaryStorageURL_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          secondaryStorageURL_ = s;
        }
        return s;
      }
    }
    public com.google.protobuf.ByteString
        getSecondaryStorageURLBytes() {
      // Encodes a cached String once and keeps the bytes, so writeTo and getSerializedSize reuse
      // them. The cache swaps the representation but not the value either getter reports.
      Object ref = secondaryStorageURL_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        secondaryStorageURL_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int REVERSIBLE_FIELD_NUMBER = 5;
    /**
     * Meaningful only when hasReversible is true; an unset field reads as 0, the same as an
     * explicit 0.
     */
    private int reversible_;
    public boolean hasReversible() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getReversible() {
      return reversible_;
    }

    public static final int SABLELINK_FIELD_NUMBER = 6;
    /**
     * Same String-or-ByteString caching scheme as secondaryStorageURL_, under presence bit 0x8.
     */
    private Object sableLink_;
    public boolean hasSableLink() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public String getSableLink() {
      // Like getSecondaryStorageURL, it caches the decoded String only when the bytes are valid
      // UTF-8.
      Object ref = sableLink_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          sableLink_ = s;
        }
        return s;
      }
    }
    public com.google.protobuf.ByteString
        getSableLinkBytes() {
      Object ref = sableLink_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        sableLink_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int MAPPARTITION_FIELD_NUMBER = 7;
    /**
     * Same handling as the other two lists; it is the last field written by writeTo, as field 7.
     */
    private java.util.List<MapPartition> mapPartition_;
    public java.util.List<MapPartition> getMapPartitionList() {
      return mapPartition_;
    }
    public java.util.List<? extends MapPartitionOrBuilder>
        getMapPartitionOrBuilderList() {
      return mapPartition_;
    }
    public int getMapPartitionCount() {
      return mapPartition_.size();
    }
    public MapPartition getMapPartition(int index) {
      return mapPartition_.get(index);
    }
    public MapPartitionOrBuilder getMapPartitionOrBuilder(
        int index) {
      return mapPartition_.get(index);
    }

    /**
     * Sets the values every field reads as when absent. The parsing constructor calls it before
     * reading, and the static block calls it on the default instance.
     */
    private void initFields() {
      mappingEntry_ = java.util.Collections.emptyList();
      mappingMetadataEntry_ = java.util.Collections.emptyList();
      maxPosition_ = MappingEntry.getDefaultInstance();
      secondaryStorageURL_ = "";
      reversible_ = 0;
      sableLink_ = "";
      mapPartition_ = java.util.Collections.emptyList();
    }
    /**
     * -1 means not yet computed, 0 means false and 1 means true. Caching works because the fields
     * it depends on are fixed once the message exists.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * PositionMap has no required fields of its own, so it fails only when a nested entry fails.
     * Every list element and a present maxPosition are checked in turn, and the first failure is
     * cached as 0. For example, one MappingEntry lacking destinationOffset anywhere in
     * mappingEntry makes the whole map report false.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      for (int i = 0; i < getMappingEntryCount(); i++) {
        if (!getMappingEntry(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      for (int i = 0; i < getMappingMetadataEntryCount(); i++) {
        if (!getMappingMetadataEntry(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      // An absent maxPosition is the default MappingEntry, which has neither offset set and would
      // fail its own check, so the check runs only when the field is present.
      if (hasMaxPosition()) {
        if (!getMaxPosition().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      for (int i = 0; i < getMapPartitionCount(); i++) {
        if (!getMapPartition(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes fields in field-number order. Each list element is written under its field number,
     * each singular field only when its presence bit is set, and the unknown fields come last.
     */
    public void writeTo(i output)
                        throws java.io.IOException {
      // Called for its side effect: it fills memoizedSerializedSize before any byte is written.
      // The return value is not needed here.
      getSerializedSize();
      for (int i = 0; i < mappingEntry_.size(); i++) {
        output.c(1, mappingEntry_.get(i));
      }
      for (int i = 0; i < mappingMetadataEntry_.size(); i++) {
        output.c(2, mappingMetadataEntry_.get(i));
      }
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.c(3, maxPosition_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // Writes the bytes form, which also caches that form in secondaryStorageURL_.
        output.a(4, getSecondaryStorageURLBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        // reversible_ is written as field 5 only when bit 0x4 is set, so an explicit 0 is written
        // but an unset value is not.
        output.c(5, reversible_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.a(6, getSableLinkBytes());
      }
      for (int i = 0; i < mapPartition_.size(); i++) {
        output.c(7, mapPartition_.get(i));
      }
      // Unknown fields kept from parsing are written back unchanged, after all known fields.
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 means not computed. Once set, the cached total is reused, which relies on the fields not
     * changing after construction.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Sums the same fields under the same presence checks as writeTo, so the two methods must
     * change together or the cached size will disagree with the bytes written. The total includes
     * the unknown fields.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      for (int index = 0; index < mappingEntry_.size(); index++) {
        size += i
          .g(1, mappingEntry_.get(index));
      }
      for (int index = 0; index < mappingMetadataEntry_.size(); index++) {
        size += i
          .g(2, mappingMetadataEntry_.get(index));
      }
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += i
          .g(3, maxPosition_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += i
          .c(4, getSecondaryStorageURLBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += i
          .i(5, reversible_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += i
          .c(6, getSableLinkBytes());
      }
      for (int index = 0; index < mapPartition_.size(); index++) {
        size += i
          .g(7, mapPartition_.get(index));
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * All static parse helpers delegate to PARSER. The overloads that take an
     * ExtensionRegistryLite pass it down to the parsing constructor, which hands it on to nested
     * entries and to parseUnknownField.
     */
    public static PositionMap parseFrom(
        com.google.protobuf.ByteString data)
        throws s {
      return PARSER.parseFrom(data);
    }
    public static PositionMap parseFrom(
        com.google.protobuf.ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws s {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static PositionMap parseFrom(byte[] data)
        throws s {
      return PARSER.parseFrom(data);
    }
    public static PositionMap parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws s {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static PositionMap parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static PositionMap parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static PositionMap parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static PositionMap parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static PositionMap parseFrom(
        com.e.e.h input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static PositionMap parseFrom(
        com.e.e.h input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Each call returns a new, empty Builder.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Seeds the builder through mergeFrom. Its lists therefore start out sharing the prototype's
     * lists, and they are copied only when the builder first changes them.
     */
    public static Builder newBuilder(PositionMap prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Shorthand for newBuilder(this), so the message itself is never modified when the result is
     * edited.
     */
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
        p.b_2 parent) {
      // Used when this type is nested inside another builder; parent is passed on to the Builder's
      // superclass constructor.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code posmap.PositionMap}
     */
    public static final class Builder extends
        p.a_2<Builder>
       implements PositionMapOrBuilder {
      /**
       * Returns the same static descriptor as PositionMap.getDescriptor, so it is null until the
       * outer static block's callback has run.
       */
      public static final k.a_2
          getDescriptor() {
        return internal_static_posmap_PositionMap_descriptor;
      }

      protected p.g
          internalGetFieldAccessorTable() {
        return internal_static_posmap_PositionMap_fieldAccessorTable
            .a(PositionMap.class, Builder.class);
      }

      // Construct using Types.PositionMap.newBuilder()
      private Builder() {
        // When p.alwaysUseFieldBuilders is set, all nested fields are moved into builder form
        // right away.
        maybeForceBuilderInitialization();
      }

      private Builder(
          p.b_2 parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * If the flag is true, it creates the field builders for all four nested fields at once.
       * That nulls the plain mappingEntry_, mappingMetadataEntry_, maxPosition_ and mapPartition_
       * slots, which is why every accessor below checks the builder field first.
       */
      private void maybeForceBuilderInitialization() {
        if (p.alwaysUseFieldBuilders) {
          getMappingEntryFieldBuilder();
          getMappingMetadataEntryFieldBuilder();
          getMaxPositionFieldBuilder();
          getMapPartitionFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets every field to its initFields value and clears all seven builder bits. Fields
       * already in builder form are reset through their field-builder object rather than replaced,
       * and the builder object itself is kept.
       */
      public Builder clear() {
        super.clear();
        if (mappingEntryBuilder_ == null) {
          mappingEntry_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          mappingEntryBuilder_.e();
        }
        if (mappingMetadataEntryBuilder_ == null) {
          mappingMetadataEntry_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          mappingMetadataEntryBuilder_.e();
        }
        if (maxPositionBuilder_ == null) {
          maxPosition_ = MappingEntry.getDefaultInstance();
        } else {
          maxPositionBuilder_.g();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        secondaryStorageURL_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        reversible_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        sableLink_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        if (mapPartitionBuilder_ == null) {
          mapPartition_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000040);
        } else {
          mapPartitionBuilder_.e();
        }
        return this;
      }

      public Builder clone() {
        // Copies by building a partial message and merging it into a fresh builder. Because
        // buildPartial clears this builder's list bits, both builders then share the unchanged
        // lists until either one edits them and makes its own copy.
        return create().mergeFrom(buildPartial());
      }

      public k.a_2
          getDescriptorForType() {
        return internal_static_posmap_PositionMap_descriptor;
      }

      public PositionMap getDefaultInstanceForType() {
        return PositionMap.getDefaultInstance();
      }

      /**
       * Same as buildPartial, plus isInitialized. Any nested entry lacking required fields makes
       * it throw the exception from newUninitializedMessageException instead of returning the
       * message.
       */
      public PositionMap build() {
        PositionMap result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Moves builder state into a new message. The builder and message bit layouts differ:
       * builder bits 0x4, 0x8, 0x10 and 0x20 become message bits 0x1, 0x2, 0x4 and 0x8. So a
       * builder with maxPosition, reversible and sableLink set (0x34) yields message bits 0xD.
       * List bits are mutability flags and are not carried over.
       */
      public PositionMap buildPartial() {
        PositionMap result = new PositionMap(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (mappingEntryBuilder_ == null) {
          // A list this builder owns is wrapped read-only and its bit cleared before being shared
          // with the result. The next edit here then copies it through ensureMappingEntryIsMutable
          // instead of changing the built message.
          if (((bitField0_ & 0x00000001) == 0x00000001)) {
            mappingEntry_ = java.util.Collections.unmodifiableList(mappingEntry_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.mappingEntry_ = mappingEntry_;
        } else {
          // In builder form, the list comes from mappingEntryBuilder_.f() instead.
          result.mappingEntry_ = mappingEntryBuilder_.f();
        }
        if (mappingMetadataEntryBuilder_ == null) {
          if (((bitField0_ & 0x00000002) == 0x00000002)) {
            mappingMetadataEntry_ = java.util.Collections.unmodifiableList(mappingMetadataEntry_);
            bitField0_ = (bitField0_ & ~0x00000002);
          }
          result.mappingMetadataEntry_ = mappingMetadataEntry_;
        } else {
          result.mappingMetadataEntry_ = mappingMetadataEntryBuilder_.f();
        }
        // From here on, only the presence bits of the singular fields are shifted into the message
        // layout.
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000001;
        }
        if (maxPositionBuilder_ == null) {
          // The value is copied whether or not it is present. When absent, the default
          // MappingEntry goes along and the cleared bit hides it.
          result.maxPosition_ = maxPosition_;
        } else {
          result.maxPosition_ = maxPositionBuilder_.d();
        }
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000002;
        }
        result.secondaryStorageURL_ = secondaryStorageURL_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000004;
        }
        result.reversible_ = reversible_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000008;
        }
        result.sableLink_ = sableLink_;
        if (mapPartitionBuilder_ == null) {
          // mapPartition follows the same wrap-and-release rule as the other two lists, using bit
          // 0x40.
          if (((bitField0_ & 0x00000040) == 0x00000040)) {
            mapPartition_ = java.util.Collections.unmodifiableList(mapPartition_);
            bitField0_ = (bitField0_ & ~0x00000040);
          }
          result.mapPartition_ = mapPartition_;
        } else {
          result.mapPartition_ = mapPartitionBuilder_.f();
        }
        // Set last, so the message's has-methods reflect exactly the remapped builder bits.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(x other) {
        // Takes the typed path when given a PositionMap and otherwise defers to the superclass's
        // generic merge.
        if (other instanceof PositionMap) {
          return mergeFrom((PositionMap)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Lists are appended, singular strings and reversible overwrite when set in other,
       * maxPosition is merged field by field, and unknown fields are combined. Merging the default
       * instance returns early by identity, since it has no field set and would change nothing.
       */
      public Builder mergeFrom(PositionMap other) {
        if (other == PositionMap.getDefaultInstance()) return this;
        if (mappingEntryBuilder_ == null) {
          if (!other.mappingEntry_.isEmpty()) {
            // When this builder's list is empty, the other message's list is adopted without
            // copying and bit 0x1 is cleared, so a later edit copies it first. For example,
            // merging a map with three entries into a fresh builder shares that 3-element list.
            if (mappingEntry_.isEmpty()) {
              mappingEntry_ = other.mappingEntry_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensureMappingEntryIsMutable();
              mappingEntry_.addAll(other.mappingEntry_);
            }
            onChanged();
          }
        } else {
          if (!other.mappingEntry_.isEmpty()) {
            // When mappingEntryBuilder_.d() is true, the field builder is released with b() and
            // dropped. The other message's list is then adopted as in the plain case, and a new
            // field builder is created only if p.alwaysUseFieldBuilders is set. Otherwise the
            // other's list goes to a(...), the same call addAllMappingEntry uses in builder form.
            if (mappingEntryBuilder_.d()) {
              mappingEntryBuilder_.b();
              mappingEntryBuilder_ = null;
              mappingEntry_ = other.mappingEntry_;
              bitField0_ = (bitField0_ & ~0x00000001);
              mappingEntryBuilder_ = 
                p.alwaysUseFieldBuilders ?
                   getMappingEntryFieldBuilder() : null;
            } else {
              mappingEntryBuilder_.a(other.mappingEntry_);
            }
          }
        }
        // mappingMetadataEntry is merged under the same rules as mappingEntry, with bit 0x2.
        if (mappingMetadataEntryBuilder_ == null) {
          if (!other.mappingMetadataEntry_.isEmpty()) {
            if (mappingMetadataEntry_.isEmpty()) {
              mappingMetadataEntry_ = other.mappingMetadataEntry_;
              bitField0_ = (bitField0_ & ~0x00000002);
            } else {
              ensureMappingMetadataEntryIsMutable();
              mappingMetadataEntry_.addAll(other.mappingMetadataEntry_);
            }
            onChanged();
          }
        } else {
          if (!other.mappingMetadataEntry_.isEmpty()) {
            if (mappingMetadataEntryBuilder_.d()) {
              mappingMetadataEntryBuilder_.b();
              mappingMetadataEntryBuilder_ = null;
              mappingMetadataEntry_ = other.mappingMetadataEntry_;
              bitField0_ = (bitField0_ & ~0x00000002);
              mappingMetadataEntryBuilder_ = 
                p.alwaysUseFieldBuilders ?
                   getMappingMetadataEntryFieldBuilder() : null;
            } else {
              mappingMetadataEntryBuilder_.a(other.mappingMetadataEntry_);
            }
          }
        }
        // Delegates to mergeMaxPosition, so an entry already present here is combined with the
        // other's rather than replaced.
        if (other.hasMaxPosition()) {
          mergeMaxPosition(other.getMaxPosition());
        }
        if (other.hasSecondaryStorageURL()) {
          // The other message's value is copied in whatever form it holds, String or ByteString,
          // so no conversion happens during the merge.
          bitField0_ |= 0x00000008;
          secondaryStorageURL_ = other.secondaryStorageURL_;
          onChanged();
        }
        if (other.hasReversible()) {
          // Goes through setReversible, which sets builder bit 0x10 along with the value.
          setReversible(other.getReversible());
        }
        if (other.hasSableLink()) {
          bitField0_ |= 0x00000020;
          sableLink_ = other.sableLink_;
          onChanged();
        }
        // mapPartition is merged like the other lists, with bit 0x40.
        if (mapPartitionBuilder_ == null) {
          if (!other.mapPartition_.isEmpty()) {
            if (mapPartition_.isEmpty()) {
              mapPartition_ = other.mapPartition_;
              bitField0_ = (bitField0_ & ~0x00000040);
            } else {
              ensureMapPartitionIsMutable();
              mapPartition_.addAll(other.mapPartition_);
            }
            onChanged();
          }
        } else {
          if (!other.mapPartition_.isEmpty()) {
            if (mapPartitionBuilder_.d()) {
              mapPartitionBuilder_.b();
              mapPartitionBuilder_ = null;
              mapPartition_ = other.mapPartition_;
              bitField0_ = (bitField0_ & ~0x00000040);
              mapPartitionBuilder_ = 
                p.alwaysUseFieldBuilders ?
                   getMapPartitionFieldBuilder() : null;
            } else {
              mapPartitionBuilder_.a(other.mapPartition_);
            }
          }
        }
        // Unknown fields from other are combined with this builder's own, after all known fields.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same checks as the message's isInitialized, but not cached, because the builder can still
       * change between calls.
       */
      public final boolean isInitialized() {
        for (int i = 0; i < getMappingEntryCount(); i++) {
          if (!getMappingEntry(i).isInitialized()) {
            
            return false;
          }
        }
        for (int i = 0; i < getMappingMetadataEntryCount(); i++) {
          if (!getMappingMetadataEntry(i).isInitialized()) {
            
            return false;
          }
        }
        if (hasMaxPosition()) {
          if (!getMaxPosition().isInitialized()) {
            
            return false;
          }
        }
        for (int i = 0; i < getMapPartitionCount(); i++) {
          if (!getMapPartition(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Parses a whole PositionMap from input and merges it in. If parsing fails, the message
       * obtained from e.a() is still merged in the finally block before the exception propagates,
       * so entries read before the failure are kept.
       */
      public Builder mergeFrom(
          com.e.e.h input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        PositionMap parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (s e) {
          parsedMessage = (PositionMap) e.a();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder flags. 0x1, 0x2 and 0x40 mean the mappingEntry, mappingMetadataEntry and
       * mapPartition lists are private ArrayLists this builder may change. 0x4, 0x8, 0x10 and 0x20
       * record the presence of maxPosition, secondaryStorageURL, reversible and sableLink.
       */
      private int bitField0_;

      /**
       * Starts as the shared immutable empty list. It becomes null once
       * getMappingEntryFieldBuilder moves its contents into mappingEntryBuilder_.
       */
      private java.util.List<MappingEntry> mappingEntry_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write guard. A list that may be shared (the empty default, one adopted in
       * mergeFrom, or one handed to a built message) is copied into a new ArrayList before the
       * first change. Bit 0x1 then marks that the copy belongs to this builder.
       */
      private void ensureMappingEntryIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          mappingEntry_ = new java.util.ArrayList<MappingEntry>(mappingEntry_);
          bitField0_ |= 0x00000001;
         }
      }

      /**
       * Null until getMappingEntryFieldBuilder runs. From then on, every read and write of the
       * list takes the branch that uses it.
       */
      private D<
          MappingEntry, MappingEntry.Builder, MappingEntryOrBuilder> mappingEntryBuilder_;

      public java.util.List<MappingEntry> getMappingEntryList() {
        if (mappingEntryBuilder_ == null) {
          // In plain form, returns a read-only view, so callers cannot change the list behind the
          // copy-on-write flag.
          return java.util.Collections.unmodifiableList(mappingEntry_);
        } else {
          return mappingEntryBuilder_.g();
        }
      }
      public int getMappingEntryCount() {
        if (mappingEntryBuilder_ == null) {
          return mappingEntry_.size();
        } else {
          return mappingEntryBuilder_.c();
        }
      }
      public MappingEntry getMappingEntry(int index) {
        if (mappingEntryBuilder_ == null) {
          return mappingEntry_.get(index);
        } else {
          return mappingEntryBuilder_.a(index);
        }
      }
      public Builder setMappingEntry(
          int index, MappingEntry value) {
        if (mappingEntryBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureMappingEntryIsMutable();
          mappingEntry_.set(index, value);
          onChanged();
        } else {
          mappingEntryBuilder_.a(index, value);
        }
        return this;
      }
      public Builder setMappingEntry(
          int index, MappingEntry.Builder builderForValue) {
        if (mappingEntryBuilder_ == null) {
          ensureMappingEntryIsMutable();
          mappingEntry_.set(index, builderForValue.build());
          onChanged();
        } else {
          mappingEntryBuilder_.a(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends after making the list private to this builder; null is rejected first in plain
       * form.
       */
      public Builder addMappingEntry(MappingEntry value) {
        if (mappingEntryBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureMappingEntryIsMutable();
          mappingEntry_.add(value);
          onChanged();
        } else {
          mappingEntryBuilder_.a(value);
        }
        return this;
      }
      public Builder addMappingEntry(
          int index, MappingEntry value) {
        if (mappingEntryBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureMappingEntryIsMutable();
          mappingEntry_.add(index, value);
          onChanged();
        } else {
          mappingEntryBuilder_.b(index, value);
        }
        return this;
      }
      public Builder addMappingEntry(
          MappingEntry.Builder builderForValue) {
        if (mappingEntryBuilder_ == null) {
          ensureMappingEntryIsMutable();
          mappingEntry_.add(builderForValue.build());
          onChanged();
        } else {
          mappingEntryBuilder_.a(builderForValue.build());
        }
        return this;
      }
      public Builder addMappingEntry(
          int index, MappingEntry.Builder builderForValue) {
        if (mappingEntryBuilder_ == null) {
          ensureMappingEntryIsMutable();
          mappingEntry_.add(index, builderForValue.build());
          onChanged();
        } else {
          mappingEntryBuilder_.b(index, builderForValue.build());
        }
        return this;
      }
      /**
       * ensureMappingEntryIsMutable runs before p.a_2.addAll, so values are never added into a
       * list shared with a message.
       */
      public Builder addAllMappingEntry(
          Iterable<? extends MappingEntry> values) {
        if (mappingEntryBuilder_ == null) {
          ensureMappingEntryIsMutable();
          p.a_2.addAll(
              values, mappingEntry_);
          onChanged();
        } else {
          mappingEntryBuilder_.a(values);
        }
        return this;
      }
      /**
       * Returns to the shared empty list and clears bit 0x1, instead of emptying the list in
       * place, since that list may be shared with a built message.
       */
      public Builder clearMappingEntry() {
        if (mappingEntryBuilder_ == null) {
          mappingEntry_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          mappingEntryBuilder_.e();
        }
        return this;
      }
      /**
       * Makes the list private first, so removing an element never alters a list a built message
       * still holds.
       */
      public Builder removeMappingEntry(int index) {
        if (mappingEntryBuilder_ == null) {
          ensureMappingEntryIsMutable();
          mappingEntry_.remove(index);
          onChanged();
        } else {
          mappingEntryBuilder_.d(index);
        }
        return this;
      }
      /**
       * Calling this moves the list into builder form for the rest of this builder's life, because
       * getMappingEntryFieldBuilder nulls mappingEntry_.
       */
      public MappingEntry.Builder getMappingEntryBuilder(
          int index) {
        return getMappingEntryFieldBuilder().b(index);
      }
      public MappingEntryOrBuilder getMappingEntryOrBuilder(
          int index) {
        if (mappingEntryBuilder_ == null) {
          return mappingEntry_.get(index);  } else {
          return mappingEntryBuilder_.c(index);
        }
      }
      public java.util.List<? extends MappingEntryOrBuilder>
           getMappingEntryOrBuilderList() {
        // In builder form, the view comes from mappingEntryBuilder_.i(); otherwise a read-only
        // view of the plain list is returned.
        if (mappingEntryBuilder_ != null) {
          return mappingEntryBuilder_.i();
        } else {
          return java.util.Collections.unmodifiableList(mappingEntry_);
        }
      }
      /**
       * Like getMappingEntryBuilder, it forces builder form, and it starts the new element from
       * the default MappingEntry.
       */
      public MappingEntry.Builder addMappingEntryBuilder() {
        return getMappingEntryFieldBuilder().b(
            MappingEntry.getDefaultInstance());
      }
      public MappingEntry.Builder addMappingEntryBuilder(
          int index) {
        return getMappingEntryFieldBuilder().c(
            index, MappingEntry.getDefaultInstance());
      }
      public java.util.List<MappingEntry.Builder>
           getMappingEntryBuilderList() {
        return getMappingEntryFieldBuilder().h();
      }
      /**
       * Creates the field builder lazily from the current list, passing bit 0x1 to say whether
       * that list is owned here. It then nulls mappingEntry_ so no path can use the stale list.
       */
      private D<
          MappingEntry, MappingEntry.Builder, MappingEntryOrBuilder>
          getMappingEntryFieldBuilder() {
        if (mappingEntryBuilder_ == null) {
          mappingEntryBuilder_ = new D<
              MappingEntry, MappingEntry.Builder, MappingEntryOrBuilder>(
                  mappingEntry_,
                  ((bitField0_ & 0x00000001) == 0x00000001),
                  getParentForChildren(),
                  isClean());
          mappingEntry_ = null;
        }
        return mappingEntryBuilder_;
      }

      /**
       * Same lifecycle as mappingEntry_, under bit 0x2 and mappingMetadataEntryBuilder_.
       */
      private java.util.List<MappingMetadataEntry> mappingMetadataEntry_ =
        java.util.Collections.emptyList();
      /**
       * Copies a possibly shared list into a private ArrayList before the first change and sets
       * bit 0x2.
       */
      private void ensureMappingMetadataEntryIsMutable() {
        if (!((bitField0_ & 0x00000002) == 0x00000002)) {
          mappingMetadataEntry_ = new java.util.ArrayList<MappingMetadataEntry>(mappingMetadataEntry_);
          bitField0_ |= 0x00000002;
         }
      }

      private D<
          MappingMetadataEntry, MappingMetadataEntry.Builder, MappingMetadataEntryOrBuilder> mappingMetadataEntryBuilder_;

      public java.util.List<MappingMetadataEntry> getMappingMetadataEntryList() {
        if (mappingMetadataEntryBuilder_ == null) {
          // Plain form returns a read-only view; builder form asks
          // mappingMetadataEntryBuilder_.g().
          return java.util.Collections.unmodifiableList(mappingMetadataEntry_);
        } else {
          return mappingMetadataEntryBuilder_.g();
        }
      }
      public int getMappingMetadataEntryCount() {
        if (mappingMetadataEntryBuilder_ == null) {
          return mappingMetadataEntry_.size();
        } else {
          return mappingMetadataEntryBuilder_.c();
        }
      }
      public MappingMetadataEntry getMappingMetadataEntry(int index) {
        if (mappingMetadataEntryBuilder_ == null) {
          return mappingMetadataEntry_.get(index);
        } else {
          return mappingMetadataEntryBuilder_.a(index);
        }
      }
      public Builder setMappingMetadataEntry(
          int index, MappingMetadataEntry value) {
        if (mappingMetadataEntryBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureMappingMetadataEntryIsMutable();
          mappingMetadataEntry_.set(index, value);
          onChanged();
        } else {
          mappingMetadataEntryBuilder_.a(index, value);
        }
        return this;
      }
      public Builder setMappingMetadataEntry(
          int index, MappingMetadataEntry.Builder builderForValue) {
        if (mappingMetadataEntryBuilder_ == null) {
          ensureMappingMetadataEntryIsMutable();
          mappingMetadataEntry_.set(index, builderForValue.build());
          onChanged();
        } else {
          mappingMetadataEntryBuilder_.a(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends after making the list private; null is rejected first in plain form.
       */
      public Builder addMappingMetadataEntry(MappingMetadataEntry value) {
        if (mappingMetadataEntryBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureMappingMetadataEntryIsMutable();
          mappingMetadataEntry_.add(value);
          onChanged();
        } else {
          mappingMetadataEntryBuilder_.a(value);
        }
        return this;
      }
      public Builder addMappingMetadataEntry(
          int index, MappingMetadataEntry value) {
        if (mappingMetadataEntryBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureMappingMetadataEntryIsMutable();
          mappingMetadataEntry_.add(index, value);
          onChanged();
        } else {
          mappingMetadataEntryBuilder_.b(index, value);
        }
        return this;
      }
      public Builder addMappingMetadataEntry(
          MappingMetadataEntry.Builder builderForValue) {
        if (mappingMetadataEntryBuilder_ == null) {
          ensureMappingMetadataEntryIsMutable();
          mappingMetadataEntry_.add(builderForValue.build());
          onChanged();
        } else {
          mappingMetadataEntryBuilder_.a(builderForValue.build());
        }
        return this;
      }
      public Builder addMappingMetadataEntry(
          int index, MappingMetadataEntry.Builder builderForValue) {
        if (mappingMetadataEntryBuilder_ == null) {
          ensureMappingMetadataEntryIsMutable();
          mappingMetadataEntry_.add(index, builderForValue.build());
          onChanged();
        } else {
          mappingMetadataEntryBuilder_.b(index, builderForValue.build());
        }
        return this;
      }
      /**
       * ensureMappingMetadataEntryIsMutable runs first, so the values never land in a shared list.
       */
      public Builder addAllMappingMetadataEntry(
          Iterable<? extends MappingMetadataEntry> values) {
        if (mappingMetadataEntryBuilder_ == null) {
          ensureMappingMetadataEntryIsMutable();
          p.a_2.addAll(
              values, mappingMetadataEntry_);
          onChanged();
        } else {
          mappingMetadataEntryBuilder_.a(values);
        }
        return this;
      }
      /**
       * Resets to the shared empty list and clears bit 0x2 instead of emptying a list that may be
       * shared.
       */
      public Builder clearMappingMetadataEntry() {
        if (mappingMetadataEntryBuilder_ == null) {
          mappingMetadataEntry_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          onChanged();
        } else {
          mappingMetadataEntryBuilder_.e();
        }
        return this;
      }
      public Builder removeMappingMetadataEntry(int index) {
        if (mappingMetadataEntryBuilder_ == null) {
          ensureMappingMetadataEntryIsMutable();
          mappingMetadataEntry_.remove(index);
          onChanged();
        } else {
          mappingMetadataEntryBuilder_.d(index);
        }
        return this;
      }
      /**
       * Forces builder form for metadata entries for the rest of this builder's life.
       */
      public MappingMetadataEntry.Builder getMappingMetadataEntryBuilder(
          int index) {
        return getMappingMetadataEntryFieldBuilder().b(index);
      }
      public MappingMetadataEntryOrBuilder getMappingMetadataEntryOrBuilder(
          int index) {
        if (mappingMetadataEntryBuilder_ == null) {
          return mappingMetadataEntry_.get(index);  } else {
          return mappingMetadataEntryBuilder_.c(index);
        }
      }
      public java.util.List<? extends MappingMetadataEntryOrBuilder>
           getMappingMetadataEntryOrBuilderList() {
        if (mappingMetadataEntryBuilder_ != null) {
          return mappingMetadataEntryBuilder_.i();
        } else {
          return java.util.Collections.unmodifiableList(mappingMetadataEntry_);
        }
      }
      public MappingMetadataEntry.Builder addMappingMetadataEntryBuilder() {
        return getMappingMetadataEntryFieldBuilder().b(
            MappingMetadataEntry.getDefaultInstance());
      }
      public MappingMetadataEntry.Builder addMappingMetadataEntryBuilder(
          int index) {
        return getMappingMetadataEntryFieldBuilder().c(
            index, MappingMetadataEntry.getDefaultInstance());
      }
      public java.util.List<MappingMetadataEntry.Builder>
           getMappingMetadataEntryBuilderList() {
        return getMappingMetadataEntryFieldBuilder().h();
      }
      /**
       * Lazily creates the field builder, passing whether the list is owned (bit 0x2), then nulls
       * the plain list.
       */
      private D<
          MappingMetadataEntry, MappingMetadataEntry.Builder, MappingMetadataEntryOrBuilder>
          getMappingMetadataEntryFieldBuilder() {
        if (mappingMetadataEntryBuilder_ == null) {
          mappingMetadataEntryBuilder_ = new D<
              MappingMetadataEntry, MappingMetadataEntry.Builder, MappingMetadataEntryOrBuilder>(
                  mappingMetadataEntry_,
                  ((bitField0_ & 0x00000002) == 0x00000002),
                  getParentForChildren(),
                  isClean());
          mappingMetadataEntry_ = null;
        }
        return mappingMetadataEntryBuilder_;
      }

      /**
       * Holds the value while maxPositionBuilder_ is null; getMaxPositionFieldBuilder nulls it
       * when the builder form takes over.
       */
      private MappingEntry maxPosition_ = MappingEntry.getDefaultInstance();
      private L<
          MappingEntry, MappingEntry.Builder, MappingEntryOrBuilder> maxPositionBuilder_;
      public boolean hasMaxPosition() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public MappingEntry getMaxPosition() {
        if (maxPositionBuilder_ == null) {
          return maxPosition_;
        } else {
          return maxPositionBuilder_.c();
        }
      }
      /**
       * Null is rejected in plain form. In either form, bit 0x4 is set after the value is stored,
       * so presence follows the last set.
       */
      public Builder setMaxPosition(MappingEntry value) {
        if (maxPositionBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          maxPosition_ = value;
          onChanged();
        } else {
          maxPositionBuilder_.a(value);
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      public Builder setMaxPosition(
          MappingEntry.Builder builderForValue) {
        if (maxPositionBuilder_ == null) {
          maxPosition_ = builderForValue.build();
          onChanged();
        } else {
          maxPositionBuilder_.a(builderForValue.build());
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * If an explicit, non-default maxPosition is already here, the two are merged field by
       * field; otherwise value simply replaces it. For example, {sourceOffset=5,
       * destinationOffset=9} merged with {destinationOffset=12} gives sourceOffset 5 and
       * destinationOffset 12.
       */
      public Builder mergeMaxPosition(MappingEntry value) {
        if (maxPositionBuilder_ == null) {
          if (((bitField0_ & 0x00000004) == 0x00000004) &&
              maxPosition_ != MappingEntry.getDefaultInstance()) {
            maxPosition_ =
              MappingEntry.newBuilder(maxPosition_).mergeFrom(value).buildPartial();
          } else {
            maxPosition_ = value;
          }
          onChanged();
        } else {
          maxPositionBuilder_.b(value);
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * Restores the default entry and clears bit 0x4, so buildPartial will mark the field absent.
       */
      public Builder clearMaxPosition() {
        if (maxPositionBuilder_ == null) {
          maxPosition_ = MappingEntry.getDefaultInstance();
          onChanged();
        } else {
          maxPositionBuilder_.g();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }
      /**
       * Marks maxPosition present before returning, so buildPartial writes it even if the caller
       * never edits the nested builder. An untouched default entry would then make build fail
       * isInitialized.
       */
      public MappingEntry.Builder getMaxPositionBuilder() {
        bitField0_ |= 0x00000004;
        onChanged();
        return getMaxPositionFieldBuilder().e();
      }
      public MappingEntryOrBuilder getMaxPositionOrBuilder() {
        // Prefers the field builder when one exists, since maxPosition_ is null in that state.
        if (maxPositionBuilder_ != null) {
          return maxPositionBuilder_.f();
        } else {
          return maxPosition_;
        }
      }
      private L<
          MappingEntry, MappingEntry.Builder, MappingEntryOrBuilder>
          getMaxPositionFieldBuilder() {
        // Created on first use from the current value; maxPosition_ is nulled afterwards so reads
        // must go through maxPositionBuilder_.
        if (maxPositionBuilder_ == null) {
          maxPositionBuilder_ = new L<
              MappingEntry, MappingEntry.Builder, MappingEntryOrBuilder>(
                  maxPosition_,
                  getParentForChildren(),
                  isClean());
          maxPosition_ = null;
        }
        return maxPositionBuilder_;
      }

      /**
       * Builder copy of the String-or-ByteString slot, with presence bit 0x8.
       */
      private Object secondaryStorageURL_ = "";
      public boolean hasSecondaryStorageURL() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public String getSecondaryStorageURL() {
        // Unlike the message getter, this one caches the decoded String even for invalid UTF-8, so
        // the original bytes are lost once it has been read as a String.
        Object ref = secondaryStorageURL_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          secondaryStorageURL_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getSecondaryStorageURLBytes() {
        Object ref = secondaryStorageURL_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b =
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          secondaryStorageURL_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      public Builder setSecondaryStorageURL(
          String value) {
        // Null is rejected with NullPointerException. Any other string, including an empty one,
        // sets bit 0x8, so the field is written out.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        secondaryStorageURL_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x8 and takes the value the default instance reports for this field.
       */
      public Builder clearSecondaryStorageURL() {
        bitField0_ = (bitField0_ & ~0x00000008);
        secondaryStorageURL_ = getDefaultInstance().getSecondaryStorageURL();
        onChanged();
        return this;
      }
      /**
       * Stores the bytes as given; nothing here checks UTF-8, and the String getter decodes them
       * later.
       */
      public Builder setSecondaryStorageURLBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        secondaryStorageURL_ = value;
        onChanged();
        return this;
      }

      /**
       * Builder copy of reversible; its presence bit 0x10 becomes message bit 0x4 in buildPartial.
       */
      private int reversible_ ;
      public boolean hasReversible() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public int getReversible() {
        return reversible_;
      }
      /**
       * Sets bit 0x10 together with the value, so even 0 counts as present and is written.
       */
      public Builder setReversible(int value) {
        bitField0_ |= 0x00000010;
        reversible_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears the bit and resets the value to 0, so the built message reports hasReversible
       * false.
       */
      public Builder clearReversible() {
        bitField0_ = (bitField0_ & ~0x00000010);
        reversible_ = 0;
        onChanged();
        return this;
      }

      /**
       * Builder copy of sableLink with presence bit 0x20, which becomes message bit 0x8.
       */
      private Object sableLink_ = "";
      public boolean hasSableLink() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public String getSableLink() {
        // Caches the decoded String unconditionally, like getSecondaryStorageURL on this builder.
        Object ref = sableLink_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          sableLink_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getSableLinkBytes() {
        Object ref = sableLink_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b =
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          sableLink_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      public Builder setSableLink(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        sableLink_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x20 and restores the default instance's value.
       */
      public Builder clearSableLink() {
        bitField0_ = (bitField0_ & ~0x00000020);
        sableLink_ = getDefaultInstance().getSableLink();
        onChanged();
        return this;
      }
      public Builder setSableLinkBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        sableLink_ = value;
        onChanged();
        return this;
      }

      /**
       * Same lifecycle as the other builder lists, with bit 0x40 as its ownership flag.
       */
      private java.util.List<MapPartition> mapPartition_ =
        java.util.Collections.emptyList();
      /**
       * Copies a possibly shared list before the first edit and sets bit 0x40.
       */
      private void ensureMapPartitionIsMutable() {
        if (!((bitField0_ & 0x00000040) == 0x00000040)) {
          mapPartition_ = new java.util.ArrayList<MapPartition>(mapPartition_);
          bitField0_ |= 0x00000040;
         }
      }

      private D<
          MapPartition, MapPartition.Builder, MapPartitionOrBuilder> mapPartitionBuilder_;

      public java.util.List<MapPartition> getMapPartitionList() {
        if (mapPartitionBuilder_ == null) {
          // Returns a read-only view in plain form so the ownership flag cannot be bypassed.
          return java.util.Collections.unmodifiableList(mapPartition_);
        } else {
          return mapPartitionBuilder_.g();
        }
      }
      public int getMapPartitionCount() {
        if (mapPartitionBuilder_ == null) {
          return mapPartition_.size();
        } else {
          return mapPartitionBuilder_.c();
        }
      }
      public MapPartition getMapPartition(int index) {
        if (mapPartitionBuilder_ == null) {
          return mapPartition_.get(index);
        } else {
          return mapPartitionBuilder_.a(index);
        }
      }
      public Builder setMapPartition(
          int index, MapPartition value) {
        if (mapPartitionBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureMapPartitionIsMutable();
          mapPartition_.set(index, value);
          onChanged();
        } else {
          mapPartitionBuilder_.a(index, value);
        }
        return this;
      }
      public Builder setMapPartition(
          int index, MapPartition.Builder builderForValue) {
        if (mapPartitionBuilder_ == null) {
          ensureMapPartitionIsMutable();
          mapPartition_.set(index, builderForValue.build());
          onChanged();
        } else {
          mapPartitionBuilder_.a(index, builderForValue.build());
        }
        return this;
      }
      /**
       * Appends after making the list private; null is rejected first in plain form.
       */
      public Builder addMapPartition(MapPartition value) {
        if (mapPartitionBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureMapPartitionIsMutable();
          mapPartition_.add(value);
          onChanged();
        } else {
          mapPartitionBuilder_.a(value);
        }
        return this;
      }
      public Builder addMapPartition(
          int index, MapPartition value) {
        if (mapPartitionBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureMapPartitionIsMutable();
          mapPartition_.add(index, value);
          onChanged();
        } else {
          mapPartitionBuilder_.b(index, value);
        }
        return this;
      }
      public Builder addMapPartition(
          MapPartition.Builder builderForValue) {
        if (mapPartitionBuilder_ == null) {
          ensureMapPartitionIsMutable();
          mapPartition_.add(builderForValue.build());
          onChanged();
        } else {
          mapPartitionBuilder_.a(builderForValue.build());
        }
        return this;
      }
      public Builder addMapPartition(
          int index, MapPartition.Builder builderForValue) {
        if (mapPartitionBuilder_ == null) {
          ensureMapPartitionIsMutable();
          mapPartition_.add(index, builderForValue.build());
          onChanged();
        } else {
          mapPartitionBuilder_.b(index, builderForValue.build());
        }
        return this;
      }
      /**
       * ensureMapPartitionIsMutable runs before the values are added, keeping shared lists
       * untouched.
       */
      public Builder addAllMapPartition(
          Iterable<? extends MapPartition> values) {
        if (mapPartitionBuilder_ == null) {
          ensureMapPartitionIsMutable();
          p.a_2.addAll(
              values, mapPartition_);
          onChanged();
        } else {
          mapPartitionBuilder_.a(values);
        }
        return this;
      }
      /**
       * Goes back to the shared empty list and clears bit 0x40 rather than emptying a list in
       * place.
       */
      public Builder clearMapPartition() {
        if (mapPartitionBuilder_ == null) {
          mapPartition_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000040);
          onChanged();
        } else {
          mapPartitionBuilder_.e();
        }
        return this;
      }
      /**
       * Makes the list private first, so removal never alters a list a built message holds.
       */
      public Builder removeMapPartition(int index) {
        if (mapPartitionBuilder_ == null) {
          ensureMapPartitionIsMutable();
          mapPartition_.remove(index);
          onChanged();
        } else {
          mapPartitionBuilder_.d(index);
        }
        return this;
      }
      /**
       * Forces builder form for mapPartition for the rest of this builder's life.
       */
      public MapPartition.Builder getMapPartitionBuilder(
          int index) {
        return getMapPartitionFieldBuilder().b(index);
      }
      public MapPartitionOrBuilder getMapPartitionOrBuilder(
          int index) {
        if (mapPartitionBuilder_ == null) {
          return mapPartition_.get(index);  } else {
          return mapPartitionBuilder_.c(index);
        }
      }
      public java.util.List<? extends MapPartitionOrBuilder>
           getMapPartitionOrBuilderList() {
        if (mapPartitionBuilder_ != null) {
          return mapPartitionBuilder_.i();
        } else {
          return java.util.Collections.unmodifiableList(mapPartition_);
        }
      }
      public MapPartition.Builder addMapPartitionBuilder() {
        return getMapPartitionFieldBuilder().b(
            MapPartition.getDefaultInstance());
      }
      public MapPartition.Builder addMapPartitionBuilder(
          int index) {
        return getMapPartitionFieldBuilder().c(
            index, MapPartition.getDefaultInstance());
      }
      public java.util.List<MapPartition.Builder>
           getMapPartitionBuilderList() {
        return getMapPartitionFieldBuilder().h();
      }
      /**
       * Lazily wraps the current list, passing bit 0x40 as its ownership flag, then nulls
       * mapPartition_.
       */
      private D<
          MapPartition, MapPartition.Builder, MapPartitionOrBuilder>
          getMapPartitionFieldBuilder() {
        if (mapPartitionBuilder_ == null) {
          mapPartitionBuilder_ = new D<
              MapPartition, MapPartition.Builder, MapPartitionOrBuilder>(
                  mapPartition_,
                  ((bitField0_ & 0x00000040) == 0x00000040),
                  getParentForChildren(),
                  isClean());
          mapPartition_ = null;
        }
        return mapPartitionBuilder_;
      }

      @Override
      public x.a_2 clone_2() {
        return clone();
      }
    }

    static {
      // Built with the no-init constructor and then filled by initFields. getDefaultInstance,
      // mergeFrom's identity check and clearSecondaryStorageURL all rely on this shared object.
      defaultInstance = new PositionMap(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read-only view implemented by both PositionMap and its Builder, so code that only reads can
   * accept either one.
   */
  public interface PositionMapOrBuilder extends
      A {

    java.util.List<MappingEntry>
        getMappingEntryList();
    MappingEntry getMappingEntry(int index);
    int getMappingEntryCount();
    java.util.List<? extends MappingEntryOrBuilder>
        getMappingEntryOrBuilderList();
    MappingEntryOrBuilder getMappingEntryOrBuilder(
        int index);

    java.util.List<MappingMetadataEntry>
        getMappingMetadataEntryList();
    MappingMetadataEntry getMappingMetadataEntry(int index);
    int getMappingMetadataEntryCount();
    java.util.List<? extends MappingMetadataEntryOrBuilder>
        getMappingMetadataEntryOrBuilderList();
    MappingMetadataEntryOrBuilder getMappingMetadataEntryOrBuilder(
        int index);

    boolean hasMaxPosition();
    MappingEntry getMaxPosition();
    MappingEntryOrBuilder getMaxPositionOrBuilder();

    boolean hasSecondaryStorageURL();
    String getSecondaryStorageURL();
    com.google.protobuf.ByteString
        getSecondaryStorageURLBytes();

    boolean hasReversible();
    int getReversible();

    boolean hasSableLink();
    String getSableLink();
    com.google.protobuf.ByteString
        getSableLinkBytes();

    java.util.List<MapPartition>
        getMapPartitionList();
    MapPartition getMapPartition(int index);
    int getMapPartitionCount();
    java.util.List<? extends MapPartitionOrBuilder>
        getMapPartitionOrBuilderList();
    MapPartitionOrBuilder getMapPartitionOrBuilder(
        int index);
  }
  /**
   * Immutable pairing of a start MappingEntry (field 1) with a sableLink string (field 2). Both
   * are required: isInitialized fails unless each is set and the start entry itself has both
   * offsets. Message and builder use the same bits, 0x1 for startEntry and 0x2 for sableLink.
   */
  public static final class MapPartition extends
      p implements
      MapPartitionOrBuilder {
    // Use MapPartition.newBuilder() to construct.
    private MapPartition(p.a_2<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Creates the shared default instance; the static block below fills its fields.
     */
    private MapPartition(boolean noInit) { this.unknownFields = P.b(); }

    private static final MapPartition defaultInstance;
    public static MapPartition getDefaultInstance() {
      return defaultInstance;
    }

    public MapPartition getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final P unknownFields;
    @Override
    public final P
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Recognises only tags 10 (field 1, length-delimited) and 18 (field 2, length-delimited);
     * every other tag goes to unknownFields. With no list fields, mutable_bitField0_ stays 0 and
     * nothing is wrapped in the finally block.
     */
    private MapPartition(
        com.e.e.h input,
        ExtensionRegistryLite extensionRegistry)
        throws s {
      initFields();
      int mutable_bitField0_ = 0;
      P.a_2 unknownFields =
          P.a();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.a();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              MappingEntry.Builder subBuilder = null;
              // A second startEntry in the input is merged over the first rather than replacing
              // it, matching how PositionMap parses maxPosition.
              if (((bitField0_ & 0x00000001) == 0x00000001)) {
                subBuilder = startEntry_.toBuilder();
              }
              startEntry_ = input.a(MappingEntry.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(startEntry_);
                startEntry_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000001;
              break;
            }
            case 18: {
              // The raw value goes into the String-or-ByteString slot; conversion waits for a
              // getter.
              bitField0_ |= 0x00000002;
              sableLink_ = input.l();
              break;
            }
          }
        }
      } catch (s e) {
        // The partially read message is attached to the exception for Builder.mergeFrom to
        // recover.
        throw e.a(this);
      } catch (java.io.IOException e) {
        throw new s(
            e.getMessage()).a(this);
      } finally {
        // Runs whether or not parsing succeeded, so unknown fields read so far are kept.
        this.unknownFields = unknownFields.a();
        makeExtensionsImmutable();
      }
    }
    public static final k.a_2
        getDescriptor() {
      return internal_static_posmap_MapPartition_descriptor;
    }

    protected p.g
        internalGetFieldAccessorTable() {
      return internal_static_posmap_MapPartition_fieldAccessorTable
          .a(
              MapPartition.class, Builder.class);
    }

    /**
     * The static parse helpers of this type delegate here; no required-field check happens at this
     * stage.
     */
    public static B<MapPartition> PARSER =
        new com.e.e.c_2<MapPartition>() {
      public MapPartition parsePartialFrom(
          com.e.e.h input,
          ExtensionRegistryLite extensionRegistry)
          throws s {
        return new MapPartition(input, extensionRegistry);
      }
    };

    @Override
    public B<MapPartition> getParserForType() {
      return PARSER;
    }

    private int bitField0_;
    public static final int STARTENTRY_FIELD_NUMBER = 1;
    /**
     * Defaults to the MappingEntry default instance; hasStartEntry tells a real value from that
     * default.
     */
    private MappingEntry startEntry_;
    public boolean hasStartEntry() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public MappingEntry getStartEntry() {
      return startEntry_;
    }
    public MappingEntryOrBuilder getStartEntryOrBuilder() {
      return startEntry_;
    }

    public static final int SABLELINK_FIELD_NUMBER = 2;
    /**
     * String-or-ByteString slot; the getters below convert lazily and cache.
     */
    private Object sableLink_;
    public boolean hasSableLink() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public String getSableLink() {
      // Caches the decoded String only when the bytes are valid UTF-8, keeping the original bytes
      // otherwise.
      Object ref = sableLink_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          sableLink_ = s;
        }
        return s;
      }
    }
    public com.google.protobuf.ByteString
        getSableLinkBytes() {
      Object ref = sableLink_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        sableLink_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    /**
     * Initial values the parsing constructor and the default instance start from.
     */
    private void initFields() {
      startEntry_ = MappingEntry.getDefaultInstance();
      sableLink_ = "";
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Checks presence before the start entry's validity, so a MapPartition lacking startEntry
     * reports false without inspecting the default entry. An entry with both offsets explicitly 0
     * passes, since presence, not a nonzero value, is what counts.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      if (!hasStartEntry()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasSableLink()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!getStartEntry().isInitialized()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes startEntry then sableLink when present, and the unknown fields last;
     * getSerializedSize runs first to fill the size cache.
     */
    public void writeTo(i output)
                        throws java.io.IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.c(1, startEntry_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.a(2, getSableLinkBytes());
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Mirrors writeTo's presence checks; the result is cached in memoizedSerializedSize.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += i
          .g(1, startEntry_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += i
          .c(2, getSableLinkBytes());
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Parse helpers for MapPartition, all delegating to PARSER.
     */
    public static MapPartition parseFrom(
        com.google.protobuf.ByteString data)
        throws s {
      return PARSER.parseFrom(data);
    }
    public static MapPartition parseFrom(
        com.google.protobuf.ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws s {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static MapPartition parseFrom(byte[] data)
        throws s {
      return PARSER.parseFrom(data);
    }
    public static MapPartition parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws s {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static MapPartition parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static MapPartition parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static MapPartition parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static MapPartition parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static MapPartition parseFrom(
        com.e.e.h input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static MapPartition parseFrom(
        com.e.e.h input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Seeds a new builder through mergeFrom, so only fields present in prototype are copied.
     */
    public static Builder newBuilder(MapPartition prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
        p.b_2 parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code posmap.MapPartition}
     */
    public static final class Builder extends
        p.a_2<Builder>
       implements MapPartitionOrBuilder {
      public static final k.a_2
          getDescriptor() {
        return internal_static_posmap_MapPartition_descriptor;
      }

      protected p.g
          internalGetFieldAccessorTable() {
        return internal_static_posmap_MapPartition_fieldAccessorTable
            .a(MapPartition.class, Builder.class);
      }

      // Construct using Types.MapPartition.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          p.b_2 parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * startEntry is the only nested message field, so it is the only one forced into builder
       * form.
       */
      private void maybeForceBuilderInitialization() {
        if (p.alwaysUseFieldBuilders) {
          getStartEntryFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets both fields and both bits; a startEntry already in builder form is reset through
       * its builder.
       */
      public Builder clear() {
        super.clear();
        if (startEntryBuilder_ == null) {
          startEntry_ = MappingEntry.getDefaultInstance();
        } else {
          startEntryBuilder_.g();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        sableLink_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public k.a_2
          getDescriptorForType() {
        return internal_static_posmap_MapPartition_descriptor;
      }

      public MapPartition getDefaultInstanceForType() {
        return MapPartition.getDefaultInstance();
      }

      /**
       * Throws through newUninitializedMessageException when startEntry or sableLink is missing,
       * or when startEntry lacks an offset.
       */
      public MapPartition build() {
        MapPartition result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Bits map one to one in this type, so a builder with both fields set (0x3) gives message
       * bits 0x3.
       */
      public MapPartition buildPartial() {
        MapPartition result = new MapPartition(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        if (startEntryBuilder_ == null) {
          result.startEntry_ = startEntry_;
        } else {
          // In builder form, the start entry comes from startEntryBuilder_.d().
          result.startEntry_ = startEntryBuilder_.d();
        }
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.sableLink_ = sableLink_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(x other) {
        if (other instanceof MapPartition) {
          return mergeFrom((MapPartition)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Merges startEntry field by field through mergeStartEntry, and overwrites sableLink when
       * other has it. Merging the default instance is skipped by identity.
       */
      public Builder mergeFrom(MapPartition other) {
        if (other == MapPartition.getDefaultInstance()) return this;
        if (other.hasStartEntry()) {
          mergeStartEntry(other.getStartEntry());
        }
        if (other.hasSableLink()) {
          bitField0_ |= 0x00000002;
          sableLink_ = other.sableLink_;
          onChanged();
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same checks as the message, without caching, since the builder may still change.
       */
      public final boolean isInitialized() {
        if (!hasStartEntry()) {
          
          return false;
        }
        if (!hasSableLink()) {
          
          return false;
        }
        if (!getStartEntry().isInitialized()) {
          
          return false;
        }
        return true;
      }

      /**
       * Keeps what was parsed before a failure by merging the message recovered from e.a() in the
       * finally block, then rethrows.
       */
      public Builder mergeFrom(
          com.e.e.h input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        MapPartition parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (s e) {
          parsedMessage = (MapPartition) e.a();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder bits match the message: 0x1 startEntry, 0x2 sableLink.
       */
      private int bitField0_;

      private MappingEntry startEntry_ = MappingEntry.getDefaultInstance();
      private L<
          MappingEntry, MappingEntry.Builder, MappingEntryOrBuilder> startEntryBuilder_;
      public boolean hasStartEntry() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public MappingEntry getStartEntry() {
        if (startEntryBuilder_ == null) {
          return startEntry_;
        } else {
          return startEntryBuilder_.c();
        }
      }
      /**
       * Null is rejected in plain form; bit 0x1 is set in either form.
       */
      public Builder setStartEntry(MappingEntry value) {
        if (startEntryBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          startEntry_ = value;
          onChanged();
        } else {
          startEntryBuilder_.a(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      public Builder setStartEntry(
          MappingEntry.Builder builderForValue) {
        if (startEntryBuilder_ == null) {
          startEntry_ = builderForValue.build();
          onChanged();
        } else {
          startEntryBuilder_.a(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Merges into an explicit, non-default startEntry; otherwise it replaces it. For example,
       * {sourceOffset=2, destinationOffset=3} merged with {sourceIncFactor=4} keeps both offsets
       * and adds sourceIncFactor 4.
       */
      public Builder mergeStartEntry(MappingEntry value) {
        if (startEntryBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001) &&
              startEntry_ != MappingEntry.getDefaultInstance()) {
            startEntry_ =
              MappingEntry.newBuilder(startEntry_).mergeFrom(value).buildPartial();
          } else {
            startEntry_ = value;
          }
          onChanged();
        } else {
          startEntryBuilder_.b(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * Restores the default entry and clears bit 0x1, so build fails until a start entry is set
       * again.
       */
      public Builder clearStartEntry() {
        if (startEntryBuilder_ == null) {
          startEntry_ = MappingEntry.getDefaultInstance();
          onChanged();
        } else {
          startEntryBuilder_.g();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }
      /**
       * Marks startEntry present before returning, so an untouched nested builder still counts as
       * set, and then fails the offset check.
       */
      public MappingEntry.Builder getStartEntryBuilder() {
        bitField0_ |= 0x00000001;
        onChanged();
        return getStartEntryFieldBuilder().e();
      }
      public MappingEntryOrBuilder getStartEntryOrBuilder() {
        if (startEntryBuilder_ != null) {
          return startEntryBuilder_.f();
        } else {
          return startEntry_;
        }
      }
      /**
       * Created on first use from the current value; startEntry_ is nulled so reads go through the
       * builder.
       */
      private L<
          MappingEntry, MappingEntry.Builder, MappingEntryOrBuilder>
          getStartEntryFieldBuilder() {
        if (startEntryBuilder_ == null) {
          startEntryBuilder_ = new L<
              MappingEntry, MappingEntry.Builder, MappingEntryOrBuilder>(
                  startEntry_,
                  getParentForChildren(),
                  isClean());
          startEntry_ = null;
        }
        return startEntryBuilder_;
      }

      private Object sableLink_ = "";
      public boolean hasSableLink() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * Caches the decoded String unconditionally, unlike the message getter.
       */
      public String getSableLink() {
        Object ref = sableLink_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          sableLink_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getSableLinkBytes() {
        Object ref = sableLink_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b =
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          sableLink_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      public Builder setSableLink(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        sableLink_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x2, which makes the builder fail isInitialized again.
       */
      public Builder clearSableLink() {
        bitField0_ = (bitField0_ & ~0x00000002);
        sableLink_ = getDefaultInstance().getSableLink();
        onChanged();
        return this;
      }
      /**
       * Takes raw bytes with no UTF-8 check; decoding happens in getSableLink.
       */
      public Builder setSableLinkBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        sableLink_ = value;
        onChanged();
        return this;
      }

      @Override
      public x.a_2 clone_2() {
        return clone();
      }
    }

    static {
      // Shared default MapPartition with both fields at their initFields values and no bits set.
      defaultInstance = new MapPartition(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read-only view shared by MapPartition and its Builder.
   */
  public interface MapPartitionOrBuilder extends
      A {

    boolean hasStartEntry();
    MappingEntry getStartEntry();
    MappingEntryOrBuilder getStartEntryOrBuilder();

    boolean hasSableLink();
    String getSableLink();
    com.google.protobuf.ByteString
        getSableLinkBytes();
  }
  /**
   * Message holding three string fields, positionType, acr and contentVersionId, plus a repeated
   * string list alternateAcrs. Only positionType is checked by isInitialized. Message and builder
   * share bits 0x1 to 0x4 for the strings, and the builder adds 0x8 as the ownership flag of
   * alternateAcrs.
   */
  public static final class MappingMetadataEntry extends
      p implements
      MappingMetadataEntryOrBuilder {
    // Use MappingMetadataEntry.newBuilder() to construct.
    private MappingMetadataEntry(p.a_2<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private MappingMetadataEntry(boolean noInit) { this.unknownFields = P.b(); }

    private static final MappingMetadataEntry defaultInstance;
    public static MappingMetadataEntry getDefaultInstance() {
      return defaultInstance;
    }

    public MappingMetadataEntry getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final P unknownFields;
    @Override
    public final P
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Tags 10, 18 and 26 are fields 1 to 3 as length-delimited strings, and tag 34 is field 4,
     * which may repeat. Everything else is kept in unknownFields.
     */
    private MappingMetadataEntry(
        com.e.e.h input,
        ExtensionRegistryLite extensionRegistry)
        throws s {
      initFields();
      int mutable_bitField0_ = 0;
      P.a_2 unknownFields =
          P.a();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.a();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              bitField0_ |= 0x00000001;
              positionType_ = input.l();
              break;
            }
            case 18: {
              bitField0_ |= 0x00000002;
              acr_ = input.l();
              break;
            }
            case 26: {
              bitField0_ |= 0x00000004;
              contentVersionId_ = input.l();
              break;
            }
            case 34: {
              // The first occurrence of field 4 replaces the shared u.a default with a new u, so
              // values never go into that shared object. Bit 0x8 records the allocation.
              if ((mutable_bitField0_ & 0x00000008) != 0x00000008) {
                alternateAcrs_ = new u();
                mutable_bitField0_ |= 0x00000008;
              }
              alternateAcrs_.a(input.l());
              break;
            }
          }
        }
      } catch (s e) {
        throw e.a(this);
      } catch (java.io.IOException e) {
        throw new s(
            e.getMessage()).a(this);
      } finally {
        // Only a list allocated during this parse is wrapped in a Q; otherwise the u.a default
        // from initFields stays.
        if (((mutable_bitField0_ & 0x00000008) == 0x00000008)) {
          alternateAcrs_ = new Q(alternateAcrs_);
        }
        this.unknownFields = unknownFields.a();
        makeExtensionsImmutable();
      }
    }
    public static final k.a_2
        getDescriptor() {
      return internal_static_posmap_MappingMetadataEntry_descriptor;
    }

    protected p.g
        internalGetFieldAccessorTable() {
      return internal_static_posmap_MappingMetadataEntry_fieldAccessorTable
          .a(
              MappingMetadataEntry.class, Builder.class);
    }

    /**
     * The static parse helpers of this type delegate here.
     */
    public static B<MappingMetadataEntry> PARSER =
        new com.e.e.c_2<MappingMetadataEntry>() {
      public MappingMetadataEntry parsePartialFrom(
          com.e.e.h input,
          ExtensionRegistryLite extensionRegistry)
          throws s {
        return new MappingMetadataEntry(input, extensionRegistry);
      }
    };

    @Override
    public B<MappingMetadataEntry> getParserForType() {
      return PARSER;
    }

    private int bitField0_;
    public static final int POSITIONTYPE_FIELD_NUMBER = 1;
    /**
     * String-or-ByteString slot with presence bit 0x1; it is the one field isInitialized requires.
     */
    private Object positionType_;
    public boolean hasPositionType() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public String getPositionType() {
      // Caches the decoded String only for valid UTF-8, keeping the original bytes otherwise.
      Object ref = positionType_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          positionType_ = s;
        }
        return s;
      }
    }
    public com.google.protobuf.ByteString
        getPositionTypeBytes() {
      Object ref = positionType_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        positionType_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int ACR_FIELD_NUMBER = 2;
    /**
     * Optional string under bit 0x2, with the same lazy conversion as positionType.
     */
    private Object acr_;
    public boolean hasAcr() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public String getAcr() {
      Object ref = acr_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          acr_ = s;
        }
        return s;
      }
    }
    public com.google.protobuf.ByteString
        getAcrBytes() {
      Object ref = acr_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        acr_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int CONTENTVERSIONID_FIELD_NUMBER = 3;
    /**
     * Optional string under bit 0x4, converted lazily like the other two.
     */
    private Object contentVersionId_;
    public boolean hasContentVersionId() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public String getContentVersionId() {
      Object ref = contentVersionId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          contentVersionId_ = s;
        }
        return s;
      }
    }
    public com.google.protobuf.ByteString
        getContentVersionIdBytes() {
      Object ref = contentVersionId_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        contentVersionId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int ALTERNATEACRS_FIELD_NUMBER = 4;
    /**
     * Either the shared u.a from initFields, the list built while parsing, or the one handed over
     * by buildPartial. getAlternateAcrsList returns it without copying.
     */
    private v alternateAcrs_;
    public java.util.List<String>
        getAlternateAcrsList() {
      return alternateAcrs_;
    }
    public int getAlternateAcrsCount() {
      return alternateAcrs_.size();
    }
    public String getAlternateAcrs(int index) {
      return alternateAcrs_.get(index);
    }
    public com.google.protobuf.ByteString
        getAlternateAcrsBytes(int index) {
      return alternateAcrs_.c(index);
    }

    /**
     * Starting values for parsing and for the default instance; alternateAcrs starts as the shared
     * u.a.
     */
    private void initFields() {
      positionType_ = "";
      acr_ = "";
      contentVersionId_ = "";
      alternateAcrs_ = u.a;
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Fails only when positionType is unset; acr, contentVersionId and alternateAcrs are optional.
     * The result is cached after the first call.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      if (!hasPositionType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes the three strings when present, then every alternateAcrs element under field 4, then
     * the unknown fields.
     */
    public void writeTo(i output)
                        throws java.io.IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.a(1, getPositionTypeBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.a(2, getAcrBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.a(3, getContentVersionIdBytes());
      }
      for (int i = 0; i < alternateAcrs_.size(); i++) {
        output.a(4, alternateAcrs_.c(i));
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Adds each present string field, then the repeated block, then the unknown fields. The total
     * is cached in memoizedSerializedSize.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += i
          .c(1, getPositionTypeBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += i
          .c(2, getAcrBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += i
          .c(3, getContentVersionIdBytes());
      }
      {
        // Each list element costs its payload size plus one byte for tag 34, which fits in a
        // single varint byte. For example, three elements add dataSize plus 3.
        int dataSize = 0;
        for (int index = 0; index < alternateAcrs_.size(); index++) {
          dataSize += i
            .b(alternateAcrs_.c(index));
        }
        size += dataSize;
        size += 1 * getAlternateAcrsList().size();
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    public static MappingMetadataEntry parseFrom(
        com.google.protobuf.ByteString data)
        throws s {
      return PARSER.parseFrom(data);
    }
    public static MappingMetadataEntry parseFrom(
        com.google.protobuf.ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws s {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static MappingMetadataEntry parseFrom(byte[] data)
        throws s {
      return PARSER.parseFrom(data);
    }
    public static MappingMetadataEntry parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws s {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static MappingMetadataEntry parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static MappingMetadataEntry parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static MappingMetadataEntry parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static MappingMetadataEntry parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static MappingMetadataEntry parseFrom(
        com.e.e.h input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static MappingMetadataEntry parseFrom(
        com.e.e.h input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Seeds a builder through mergeFrom, so a non-empty alternateAcrs is shared with the prototype
     * until first edited.
     */
    public static Builder newBuilder(MappingMetadataEntry prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
        p.b_2 parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code posmap.MappingMetadataEntry}
     */
    public static final class Builder extends
        p.a_2<Builder>
       implements MappingMetadataEntryOrBuilder {
      public static final k.a_2
          getDescriptor() {
        return internal_static_posmap_MappingMetadataEntry_descriptor;
      }

      protected p.g
          internalGetFieldAccessorTable() {
        return internal_static_posmap_MappingMetadataEntry_fieldAccessorTable
            .a(MappingMetadataEntry.class, Builder.class);
      }

      // Construct using Types.MappingMetadataEntry.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          p.b_2 parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * No nested message fields here, so the flag has nothing to switch.
       */
      private void maybeForceBuilderInitialization() {
        if (p.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets all three strings, returns alternateAcrs to the shared u.a, and clears all four
       * bits.
       */
      public Builder clear() {
        super.clear();
        positionType_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        acr_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        contentVersionId_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        alternateAcrs_ = u.a;
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public k.a_2
          getDescriptorForType() {
        return internal_static_posmap_MappingMetadataEntry_descriptor;
      }

      public MappingMetadataEntry getDefaultInstanceForType() {
        return MappingMetadataEntry.getDefaultInstance();
      }

      /**
       * Throws through newUninitializedMessageException when positionType is unset.
       */
      public MappingMetadataEntry build() {
        MappingMetadataEntry result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * String bits 0x1 to 0x4 carry over unchanged. Bit 0x8 is an ownership flag and is not
       * copied to the message.
       */
      public MappingMetadataEntry buildPartial() {
        MappingMetadataEntry result = new MappingMetadataEntry(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.positionType_ = positionType_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.acr_ = acr_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.contentVersionId_ = contentVersionId_;
        // An owned list is wrapped in a Q and the bit cleared before being shared with the result,
        // so a later edit copies it first through ensureAlternateAcrsIsMutable.
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          alternateAcrs_ = new Q(alternateAcrs_);
          bitField0_ = (bitField0_ & ~0x00000008);
        }
        result.alternateAcrs_ = alternateAcrs_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(x other) {
        if (other instanceof MappingMetadataEntry) {
          return mergeFrom((MappingMetadataEntry)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Set strings in other overwrite this builder's values in their stored form, and
       * alternateAcrs are appended. Merging the default instance returns early by identity.
       */
      public Builder mergeFrom(MappingMetadataEntry other) {
        if (other == MappingMetadataEntry.getDefaultInstance()) return this;
        if (other.hasPositionType()) {
          bitField0_ |= 0x00000001;
          positionType_ = other.positionType_;
          onChanged();
        }
        if (other.hasAcr()) {
          bitField0_ |= 0x00000002;
          acr_ = other.acr_;
          onChanged();
        }
        if (other.hasContentVersionId()) {
          bitField0_ |= 0x00000004;
          contentVersionId_ = other.contentVersionId_;
          onChanged();
        }
        if (!other.alternateAcrs_.isEmpty()) {
          // When this builder's list is empty, other's list is adopted as it is and bit 0x8
          // cleared, so the next edit copies it.
          if (alternateAcrs_.isEmpty()) {
            alternateAcrs_ = other.alternateAcrs_;
            bitField0_ = (bitField0_ & ~0x00000008);
          } else {
            ensureAlternateAcrsIsMutable();
            alternateAcrs_.addAll(other.alternateAcrs_);
          }
          onChanged();
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same rule as the message: positionType must be set.
       */
      public final boolean isInitialized() {
        if (!hasPositionType()) {
          
          return false;
        }
        return true;
      }

      /**
       * Merges whatever parsed before a failure, recovered from e.a(), in the finally block, then
       * rethrows.
       */
      public Builder mergeFrom(
          com.e.e.h input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        MappingMetadataEntry parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (s e) {
          parsedMessage = (MappingMetadataEntry) e.a();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bits 0x1 to 0x4 mark the presence of positionType, acr and contentVersionId. Bit 0x8 means
       * alternateAcrs_ is a private u this builder may change.
       */
      private int bitField0_;

      private Object positionType_ = "";
      public boolean hasPositionType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public String getPositionType() {
        // Caches the decoded String unconditionally, unlike the message getter.
        Object ref = positionType_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          positionType_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getPositionTypeBytes() {
        Object ref = positionType_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b =
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          positionType_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      public Builder setPositionType(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        positionType_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x1, so build fails until positionType is set again.
       */
      public Builder clearPositionType() {
        bitField0_ = (bitField0_ & ~0x00000001);
        positionType_ = getDefaultInstance().getPositionType();
        onChanged();
        return this;
      }
      public Builder setPositionTypeBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        positionType_ = value;
        onChanged();
        return this;
      }

      private Object acr_ = "";
      public boolean hasAcr() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public String getAcr() {
        Object ref = acr_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          acr_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getAcrBytes() {
        Object ref = acr_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b =
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          acr_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      public Builder setAcr(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        acr_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x2 and restores the default instance's value.
       */
      public Builder clearAcr() {
        bitField0_ = (bitField0_ & ~0x00000002);
        acr_ = getDefaultInstance().getAcr();
        onChanged();
        return this;
      }
      public Builder setAcrBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        acr_ = value;
        onChanged();
        return this;
      }

      private Object contentVersionId_ = "";
      public boolean hasContentVersionId() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public String getContentVersionId() {
        Object ref = contentVersionId_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          contentVersionId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getContentVersionIdBytes() {
        Object ref = contentVersionId_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b =
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          contentVersionId_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      public Builder setContentVersionId(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        contentVersionId_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x4 and restores the default instance's value.
       */
      public Builder clearContentVersionId() {
        bitField0_ = (bitField0_ & ~0x00000004);
        contentVersionId_ = getDefaultInstance().getContentVersionId();
        onChanged();
        return this;
      }
      public Builder setContentVersionIdBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        contentVersionId_ = value;
        onChanged();
        return this;
      }

      /**
       * Starts as the shared u.a and is replaced by a private u on the first edit.
       */
      private v alternateAcrs_ = u.a;
      /**
       * Copies a possibly shared list into a new u before changing it and sets bit 0x8.
       */
      private void ensureAlternateAcrsIsMutable() {
        if (!((bitField0_ & 0x00000008) == 0x00000008)) {
          alternateAcrs_ = new u(alternateAcrs_);
          bitField0_ |= 0x00000008;
         }
      }
      public java.util.List<String>
          getAlternateAcrsList() {
        return java.util.Collections.unmodifiableList(alternateAcrs_);
      }
      public int getAlternateAcrsCount() {
        return alternateAcrs_.size();
      }
      public String getAlternateAcrs(int index) {
        return alternateAcrs_.get(index);
      }
      public com.google.protobuf.ByteString
          getAlternateAcrsBytes(int index) {
        return alternateAcrs_.c(index);
      }
      public Builder setAlternateAcrs(
          int index, String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureAlternateAcrsIsMutable();
        alternateAcrs_.set(index, value);
        onChanged();
        return this;
      }
      public Builder addAlternateAcrs(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureAlternateAcrsIsMutable();
        alternateAcrs_.add(value);
        onChanged();
        return this;
      }
      public Builder addAllAlternateAcrs(
          Iterable<String> values) {
        ensureAlternateAcrsIsMutable();
        p.a_2.addAll(
            values, alternateAcrs_);
        onChanged();
        return this;
      }
      /**
       * Resets to the shared u.a and clears bit 0x8 rather than emptying a list in place.
       */
      public Builder clearAlternateAcrs() {
        alternateAcrs_ = u.a;
        bitField0_ = (bitField0_ & ~0x00000008);
        onChanged();
        return this;
      }
      public Builder addAlternateAcrsBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  ensureAlternateAcrsIsMutable();
        alternateAcrs_.a(value);
        onChanged();
        return this;
      }

      @Override
      public x.a_2 clone_2() {
        return clone();
      }
    }

    static {
      // Shared default MappingMetadataEntry with no fields set, so it fails isInitialized.
      defaultInstance = new MappingMetadataEntry(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read-only view shared by MappingMetadataEntry and its Builder.
   */
  public interface MappingMetadataEntryOrBuilder extends
      A {

    boolean hasPositionType();
    String getPositionType();
    com.google.protobuf.ByteString
        getPositionTypeBytes();

    boolean hasAcr();
    String getAcr();
    com.google.protobuf.ByteString
        getAcrBytes();

    boolean hasContentVersionId();
    String getContentVersionId();
    com.google.protobuf.ByteString
        getContentVersionIdBytes();

    java.util.List<String>
        getAlternateAcrsList();
    int getAlternateAcrsCount();
    String getAlternateAcrs(int index);
    com.google.protobuf.ByteString
        getAlternateAcrsBytes(int index);
  }
  /**
   * Pairs a source offset with a destination offset, both required, plus two optional increment
   * factors. All four are ints read from tags 8, 16, 24 and 32, which are field numbers 1 to 4
   * with wire type 0 (varint). Message and builder share the bit layout: 0x1 sourceOffset, 0x2
   * destinationOffset, 0x4 sourceIncFactor, 0x8 destinationIncFactor.
   */
  public static final class MappingEntry extends
      p implements
      MappingEntryOrBuilder {
    // Use MappingEntry.newBuilder() to construct.
    private MappingEntry(p.a_2<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private MappingEntry(boolean noInit) { this.unknownFields = P.b(); }

    private static final MappingEntry defaultInstance;
    public static MappingEntry getDefaultInstance() {
      return defaultInstance;
    }

    public MappingEntry getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final P unknownFields;
    @Override
    public final P
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads the four int fields in any order; a later occurrence of the same tag overwrites the
     * earlier value. Unknown tags are kept for writeTo.
     */
    private MappingEntry(
        com.e.e.h input,
        ExtensionRegistryLite extensionRegistry)
        throws s {
      initFields();
      int mutable_bitField0_ = 0;
      P.a_2 unknownFields =
          P.a();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.a();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              // Field 1 as a varint; the presence bit is set before the value is stored.
              bitField0_ |= 0x00000001;
              sourceOffset_ = input.m();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              destinationOffset_ = input.m();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              sourceIncFactor_ = input.m();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              destinationIncFactor_ = input.m();
              break;
            }
          }
        }
      } catch (s e) {
        // The partially read entry is attached to the exception for Builder.mergeFrom to recover.
        throw e.a(this);
      } catch (java.io.IOException e) {
        throw new s(
            e.getMessage()).a(this);
      } finally {
        this.unknownFields = unknownFields.a();
        makeExtensionsImmutable();
      }
    }
    public static final k.a_2
        getDescriptor() {
      return internal_static_posmap_MappingEntry_descriptor;
    }

    protected p.g
        internalGetFieldAccessorTable() {
      return internal_static_posmap_MappingEntry_fieldAccessorTable
          .a(
              MappingEntry.class, Builder.class);
    }

    /**
     * The static parse helpers of this type delegate here.
     */
    public static B<MappingEntry> PARSER =
        new com.e.e.c_2<MappingEntry>() {
      public MappingEntry parsePartialFrom(
          com.e.e.h input,
          ExtensionRegistryLite extensionRegistry)
          throws s {
        return new MappingEntry(input, extensionRegistry);
      }
    };

    @Override
    public B<MappingEntry> getParserForType() {
      return PARSER;
    }

    private int bitField0_;
    public static final int SOURCEOFFSET_FIELD_NUMBER = 1;
    /**
     * Reads as 0 when unset; hasSourceOffset tells an explicit 0 from an absent value.
     */
    private int sourceOffset_;
    public boolean hasSourceOffset() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public int getSourceOffset() {
      return sourceOffset_;
    }

    public static final int DESTINATIONOFFSET_FIELD_NUMBER = 2;
    private int destinationOffset_;
    public boolean hasDestinationOffset() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public int getDestinationOffset() {
      return destinationOffset_;
    }

    public static final int SOURCEINCFACTOR_FIELD_NUMBER = 3;
    private int sourceIncFactor_;
    public boolean hasSourceIncFactor() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getSourceIncFactor() {
      return sourceIncFactor_;
    }

    public static final int DESTINATIONINCFACTOR_FIELD_NUMBER = 4;
    private int destinationIncFactor_;
    public boolean hasDestinationIncFactor() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public int getDestinationIncFactor() {
      return destinationIncFactor_;
    }

    /**
     * All four ints start at 0 with no presence bits set.
     */
    private void initFields() {
      sourceOffset_ = 0;
      destinationOffset_ = 0;
      sourceIncFactor_ = 0;
      destinationIncFactor_ = 0;
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Only the two offsets are required; the increment factors may be absent. An entry with
     * sourceOffset explicitly set to 0 passes, while one where it was never set fails, even though
     * both read as 0.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      if (!hasSourceOffset()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasDestinationOffset()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes each present field in number order, then the unknown fields; getSerializedSize runs
     * first to fill the cache.
     */
    public void writeTo(i output)
                        throws java.io.IOException {
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.c(1, sourceOffset_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.c(2, destinationOffset_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.c(3, sourceIncFactor_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.c(4, destinationIncFactor_);
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Mirrors writeTo's four presence checks; the total is cached in memoizedSerializedSize.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += i
          .i(1, sourceOffset_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += i
          .i(2, destinationOffset_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += i
          .i(3, sourceIncFactor_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += i
          .i(4, destinationIncFactor_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    public static MappingEntry parseFrom(
        com.google.protobuf.ByteString data)
        throws s {
      return PARSER.parseFrom(data);
    }
    public static MappingEntry parseFrom(
        com.google.protobuf.ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws s {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static MappingEntry parseFrom(byte[] data)
        throws s {
      return PARSER.parseFrom(data);
    }
    public static MappingEntry parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws s {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static MappingEntry parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static MappingEntry parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static MappingEntry parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static MappingEntry parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static MappingEntry parseFrom(
        com.e.e.h input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static MappingEntry parseFrom(
        com.e.e.h input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Seeds a builder through mergeFrom, which copies only the fields present in prototype.
     */
    public static Builder newBuilder(MappingEntry prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
        p.b_2 parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code posmap.MappingEntry}
     */
    public static final class Builder extends
        p.a_2<Builder>
       implements MappingEntryOrBuilder {
      public static final k.a_2
          getDescriptor() {
        return internal_static_posmap_MappingEntry_descriptor;
      }

      protected p.g
          internalGetFieldAccessorTable() {
        return internal_static_posmap_MappingEntry_fieldAccessorTable
            .a(MappingEntry.class, Builder.class);
      }

      // Construct using Types.MappingEntry.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          p.b_2 parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (p.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets all four values to 0 and clears all four bits, so build fails until both offsets
       * are set again.
       */
      public Builder clear() {
        super.clear();
        sourceOffset_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        destinationOffset_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        sourceIncFactor_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        destinationIncFactor_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public k.a_2
          getDescriptorForType() {
        return internal_static_posmap_MappingEntry_descriptor;
      }

      public MappingEntry getDefaultInstanceForType() {
        return MappingEntry.getDefaultInstance();
      }

      /**
       * Throws through newUninitializedMessageException when either offset is unset.
       */
      public MappingEntry build() {
        MappingEntry result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Bits map one to one here. For example, a builder with both offsets and
       * destinationIncFactor set (0xB) yields message bits 0xB.
       */
      public MappingEntry buildPartial() {
        MappingEntry result = new MappingEntry(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.sourceOffset_ = sourceOffset_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.destinationOffset_ = destinationOffset_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.sourceIncFactor_ = sourceIncFactor_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.destinationIncFactor_ = destinationIncFactor_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(x other) {
        if (other instanceof MappingEntry) {
          return mergeFrom((MappingEntry)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Each field set in other overrides this builder's value through its setter, which also sets
       * the presence bit; fields unset in other leave this builder alone. For example,
       * {sourceOffset=4, sourceIncFactor=2} merged with {sourceIncFactor=3} gives sourceOffset 4
       * and sourceIncFactor 3.
       */
      public Builder mergeFrom(MappingEntry other) {
        if (other == MappingEntry.getDefaultInstance()) return this;
        if (other.hasSourceOffset()) {
          setSourceOffset(other.getSourceOffset());
        }
        if (other.hasDestinationOffset()) {
          setDestinationOffset(other.getDestinationOffset());
        }
        if (other.hasSourceIncFactor()) {
          setSourceIncFactor(other.getSourceIncFactor());
        }
        if (other.hasDestinationIncFactor()) {
          setDestinationIncFactor(other.getDestinationIncFactor());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same rule as the message: both offsets must be set.
       */
      public final boolean isInitialized() {
        if (!hasSourceOffset()) {
          
          return false;
        }
        if (!hasDestinationOffset()) {
          
          return false;
        }
        return true;
      }

      /**
       * Merges the entry recovered from e.a() in the finally block when parsing fails, then
       * rethrows.
       */
      public Builder mergeFrom(
          com.e.e.h input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        MappingEntry parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (s e) {
          parsedMessage = (MappingEntry) e.a();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;

      private int sourceOffset_ ;
      public boolean hasSourceOffset() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public int getSourceOffset() {
        return sourceOffset_;
      }
      /**
       * Setting any value, 0 included, sets bit 0x1 and satisfies that half of isInitialized.
       */
      public Builder setSourceOffset(int value) {
        bitField0_ |= 0x00000001;
        sourceOffset_ = value;
        onChanged();
        return this;
      }
      /**
       * Resets both the value and bit 0x1, so isInitialized fails again until it is set.
       */
      public Builder clearSourceOffset() {
        bitField0_ = (bitField0_ & ~0x00000001);
        sourceOffset_ = 0;
        onChanged();
        return this;
      }

      private int destinationOffset_ ;
      public boolean hasDestinationOffset() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public int getDestinationOffset() {
        return destinationOffset_;
      }
      /**
       * Sets bit 0x2, the other required bit.
       */
      public Builder setDestinationOffset(int value) {
        bitField0_ |= 0x00000002;
        destinationOffset_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x2, making the entry fail isInitialized.
       */
      public Builder clearDestinationOffset() {
        bitField0_ = (bitField0_ & ~0x00000002);
        destinationOffset_ = 0;
        onChanged();
        return this;
      }

      private int sourceIncFactor_ ;
      public boolean hasSourceIncFactor() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public int getSourceIncFactor() {
        return sourceIncFactor_;
      }
      /**
       * Optional field; setting it only affects what is written, not isInitialized.
       */
      public Builder setSourceIncFactor(int value) {
        bitField0_ |= 0x00000004;
        sourceIncFactor_ = value;
        onChanged();
        return this;
      }
      public Builder clearSourceIncFactor() {
        bitField0_ = (bitField0_ & ~0x00000004);
        sourceIncFactor_ = 0;
        onChanged();
        return this;
      }

      private int destinationIncFactor_ ;
      public boolean hasDestinationIncFactor() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public int getDestinationIncFactor() {
        return destinationIncFactor_;
      }
      /**
       * Optional field under bit 0x8.
       */
      public Builder setDestinationIncFactor(int value) {
        bitField0_ |= 0x00000008;
        destinationIncFactor_ = value;
        onChanged();
        return this;
      }
      public Builder clearDestinationIncFactor() {
        bitField0_ = (bitField0_ & ~0x00000008);
        destinationIncFactor_ = 0;
        onChanged();
        return this;
      }

      @Override
      public x.a_2 clone_2() {
        return clone();
      }
    }

    static {
      // Shared default MappingEntry with both offsets unset, so it fails isInitialized. This is
      // why PositionMap checks maxPosition only when present.
      defaultInstance = new MappingEntry(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read-only view shared by MappingEntry and its Builder.
   */
  public interface MappingEntryOrBuilder extends
      A {

    boolean hasSourceOffset();
    int getSourceOffset();

    boolean hasDestinationOffset();
    int getDestinationOffset();

    boolean hasSourceIncFactor();
    int getSourceIncFactor();

    boolean hasDestinationIncFactor();
    int getDestinationIncFactor();
  }

  /**
   * Descriptor and accessor-table slots filled by the assigner in the static block below. They are
   * null until it runs, and every getDescriptor and internalGetFieldAccessorTable above reads
   * them.
   */
  private static k.a_2
    internal_static_posmap_PositionMap_descriptor;
  private static
    p.g internal_static_posmap_PositionMap_fieldAccessorTable;
  private static k.a_2
    internal_static_posmap_MappingMetadataEntry_descriptor;
  private static
    p.g internal_static_posmap_MappingMetadataEntry_fieldAccessorTable;
  private static k.a_2
    internal_static_posmap_MappingEntry_descriptor;
  private static
    p.g internal_static_posmap_MappingEntry_fieldAccessorTable;
  private static k.a_2
    internal_static_posmap_MapPartition_descriptor;
  private static
    p.g internal_static_posmap_MapPartition_fieldAccessorTable;

  public static k.g
      getDescriptor() {
    return descriptor;
  }
  private static k.g
      descriptor;
  static {
    String[] descriptorData = {
      "",
      ""
    };
    // The callback stores root in descriptor and then takes the per-type descriptors by index from
    // getDescriptor().e(): 0 PositionMap, 1 MappingMetadataEntry, 2 MappingEntry, 3 MapPartition.
    // That order differs from the order of the classes above, so each index must stay paired with
    // its type.
    k.g.a_2 assigner =
      new k.g.a_2() {
        public ExtensionRegistry assignDescriptors(
            k.g root) {
          descriptor = root;
          internal_static_posmap_PositionMap_descriptor =
            getDescriptor().e().get(0);
          // Field names are listed in field-number order 1 to 7; their positions must line up with
          // the field numbers declared in PositionMap.
          internal_static_posmap_PositionMap_fieldAccessorTable = new
            p.g(
              internal_static_posmap_PositionMap_descriptor,
              new String[] { "MappingEntry", "MappingMetadataEntry", "MaxPosition", "SecondaryStorageURL", "Reversible", "SableLink", "MapPartition", });
          internal_static_posmap_MappingMetadataEntry_descriptor =
            getDescriptor().e().get(1);
          internal_static_posmap_MappingMetadataEntry_fieldAccessorTable = new
            p.g(
              internal_static_posmap_MappingMetadataEntry_descriptor,
              new String[] { "PositionType", "", "ContentVersionId", "AlternateAcrs", });
          internal_static_posmap_MappingEntry_descriptor =
            getDescriptor().e().get(2);
          // Names run in field-number order 1 to 4, matching MappingEntry's constants.
          internal_static_posmap_MappingEntry_fieldAccessorTable = new
            p.g(
              internal_static_posmap_MappingEntry_descriptor,
              new String[] { "SourceOffset", "DestinationOffset", "SourceIncFactor", "DestinationIncFactor", });
          internal_static_posmap_MapPartition_descriptor =
            getDescriptor().e().get(3);
          // StartEntry and SableLink, in field-number order 1 and 2.
          internal_static_posmap_MapPartition_fieldAccessorTable = new
            p.g(
              internal_static_posmap_MapPartition_descriptor,
              new String[] { "StartEntry", "SableLink", });
          return null;
        }
      };
    // Hands descriptorData, an empty dependency array and the assigner to k.g.a, which is where
    // the callback above is supplied.
    k.g.a(
      descriptorData, new k.g[] {
      }, assigner);
  }
}
