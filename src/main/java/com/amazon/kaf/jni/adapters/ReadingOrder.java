package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.ReadingOrderApi;
import com.amazon.kaf.kfx.SectionApi;

import java.util.Arrays;
import java.util.List;

/**
 * A Wrapper class around the native ReadingOrder class. This class calls the native JNI methods to
 * perform the functions as part of the {@link ReadingOrderApi} interface. Native implementation maintains
 * state whereas Java implementation does not maintain a state.
 */
public class ReadingOrder extends JNIHandle implements ReadingOrderApi {

  private final DocumentModel book;

  /**
   * The book supplies the native model handle needed for name and section-list calls.
   */
  ReadingOrder(final long handle, final DocumentModel book) {
    super(handle);
    this.book = book;
  }

  private native void deleteNativeObject();

  /** Method that returns the number of sections in the Reading Order */
  private native int getNumNativeSections();

  /** Method that returns the index of the given section. */
  private native int getSectionIndex(final long sectionHandle);

  @Override
  public int getSectionCount() {
    return getNumNativeSections();
  }

  @Override
  public SectionApi getSectionAt(final long index) {
    final long sectionHandle = getNativeSectionAt(index);
    if (sectionHandle != 0) {
      return new Section(sectionHandle);
    }
    return null;
  }

  @Override
  public int getSectionIndex2(final SectionApi section) throws KafException {
    return getSectionIndex(((Section) section).getHandle());
  }

  /** Method that Returns the list of sections as a string Array in the Reading Order */
  private native String[] getNativeSectionList(final long dmHandle);

  @Override
  public List<String> getSectionNames() {
    // Fixed-size list view; adding or removing entries throws.
    return Arrays.asList(getNativeSectionList(((DigitalBook)book).getHandle()));
  }

  /** Method that Returns the single section at the given index. */
  private native long getNativeSectionAt(final long index);

  @Override
  public void deleteSection(final SectionApi section) {
    deleteNativeSection(((Section) section).getHandle());
  }

  /** Method that deletes the given section. */
  private native void deleteNativeSection(final long sectionHandle);

  /** Method that inserts the section at the given offset of the reading order. */
  private native void addNativeSection(final long sectionHandle,
      final long offset);

  /** Method that returns the Reading Order name. */
  private native String getNativeReadingOrderName(final long dmHandle);

  /** Method that returns the Reading Order ID. */
  private native long getNativeReadingOrderId();

  @Override
  public String getName() {
    return getNativeReadingOrderName(((DigitalBook) book).getHandle());
  }

  @Override
  public long getId() {
    return getNativeReadingOrderId();
  }

  /** Method that deletes the single section given a section id. */
  private native void deleteNativeSectionByID(final String id, final long dmHandle,
													   final boolean sectionsContainedOnly);

  @Override
  public void removeSectionById(final String id) {
    // Defaults sectionsContainedOnly to false.
    removeSectionByIdAndFlag(id, false);
  }

  @Override
  public void removeSectionByIdAndFlag(final String id, final boolean sectionsContainedOnly) {
    deleteNativeSectionByID(id, ((DigitalBook) book).getHandle(), sectionsContainedOnly);
  }

  @Override
  public void addSection(final SectionApi section, final long idx) throws KafException {
    addNativeSection(((Section) section).getHandle(), idx);
  }

  /** Method that moves the section to the new offset from the old offset */
  private native void moveNativeSection(final long fromIndex, final long newOffset);

  @Override
  public void moveSection(final int oldOffset, final long newOffset) throws KafException {
    throw new RuntimeException("Not implemented yet");
  }

  @Override
  public void appendSection(final SectionApi section) throws KafException {
    // An offset of -1 is passed to the native insert to add the section at the end.
    addSection(section, -1);
  }

  @Override
  public void dispose() {
    deleteNativeObject();
  }

}
