/*
 * Names the three navigation kinds, each holding the fixed text that getValue returns, such as
 * "page-list".
 */
package com.amazon.q.a.model;

public enum TocNavType {
   TOC_NAV("toc"),
   TOC_LANDMARKS_NAV("landmarks"),
   TOC_PAGE_LIST_NAV("page-list");

   public String getValue() {
      return this.m_value;
   }

   private TocNavType(String value) {
      this.m_value = value;
   }

   private String m_value;
}
