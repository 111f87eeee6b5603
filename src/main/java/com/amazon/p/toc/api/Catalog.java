/*
 * Catalog access by int index and by name. An index gives an entry's blob, title, level, name,
 * flags, data, indexes and aliases. A name gives metadata as a string, int, blob, indexes or
 * aliases. Guide items come as a full array or one per type string, and first, last and default
 * blobs are also available. isEmpty is the only method that does not declare ErrorException.
 */
package com.amazon.p.toc.api;

import com.amazon.mobi.jni.ErrorException;

public interface Catalog extends ExternalResourceSerializer{

  BookInfo getInfo() throws ErrorException;

  GuideItem[] getGuide() throws ErrorException;

  GuideItem getGuideItem(String type) throws ErrorException;

  Blob getEntryBlob(int index) throws ErrorException;

  String getEntryTitle(int index)  throws ErrorException;

  int getEntryLevel(int index) throws ErrorException;

  boolean isEmpty();

  Blob getFirstBlob()  throws ErrorException;

  Blob getLastBlob()  throws ErrorException;

  Blob getDefaultBlob() throws ErrorException;

  String getEntryName(int index) throws ErrorException;

  int getEntryFlags(int index) throws ErrorException;

  Blob getEntryData(int index) throws ErrorException;

  String getMetaValue(String name) throws ErrorException;

  int getMetaInt(String name) throws ErrorException;

  Blob getMetaBlob(String name) throws ErrorException;

  int[] getEntryIndexes(int entry) throws ErrorException;

  String[] getEntryAliases(int entry) throws ErrorException;

  int[] getMetaIndexes(String entry) throws ErrorException;

  String[] getMetaAliases(String entry) throws ErrorException;
}
