/*
 * Runs as a pipeline stage that merges tables under the first container of the node group and then
 * converts marked child tables into lists. Child tables are collected into a separate list before
 * any conversion, and the in-table-row check is read once after merging and passed to each
 * converter. The stage always returns an empty StyleState.
 */
package com.amazon.yj.m.b.table;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.constant.TableUtils;
import com.amazon.yj.merge.tables.TableMerger;
import com.amazon.yj.list.numbering.TableListConverter;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.v.stage.Stage;
import com.amazon.yj.view.style.ContainerNodes;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.view.style.StyleState;

import java.util.ArrayList;
import java.util.List;

public class TableListProcessor implements Stage {
   @Override
   public StyleState execute(ContainerNodes context, DocumentModel book, StyleCacheManager styleCacheManager, ContainerMapping containerMapping, RunMode runMode) throws CheckedLoggingException {
      this.processTables(context, book, styleCacheManager, containerMapping);
      return new StyleState();
   }

   private void processTables(ContainerNodes context, DocumentModel book, StyleCacheManager styleCacheManager, ContainerMapping containerMapping) {
      Container2 container = context.getFirst();
      TableMerger tableMerger = new TableMerger(book, styleCacheManager, containerMapping);
      // Merging runs before the scan, so the TABLE children collected below are those left after
      // merging.
      tableMerger.mergeTables(container);
      // Computed once and shared by every converter created in the second loop.
      boolean inTableRow = TableUtils.isInTableRow(container);
      List children = container.getChildren2();
      ArrayList tables = new ArrayList();

      int index;
      Container2 child;
      for(index = 0; index < children.size(); ++index) {
         child = (Container2)children.get(index);
         if (child.getContainerType() == ElementType2.TABLE) {
            tables.add((ItemHolder)child);
         }
      }

      // Iterates the collected list rather than the live children, so conversions that change the
      // children list do not change which tables are visited.
      for(index = 0; index < tables.size(); ++index) {
         ItemHolder table = (ItemHolder)tables.get(index);
         // Only tables marked as list or table nodes are converted
         if (table.getMetadata().getProperty("isAmznListNode") != null || table.getMetadata().getProperty("isAmznTableNode") != null) {
            TableListConverter converter = new TableListConverter(book, table, styleCacheManager, containerMapping, inTableRow);
            converter.convertToList();
         }
      }

   }
}
