/*
 * Builds the location map for fixed-layout books, where each location maps to the position of a
 * page and every offset is zero. create walks the sections of the first node in order and numbers
 * locations from one. It then turns each position into a LocationEntry and hands the result to the
 * inherited writer. The first section's main page position is repeated once more for each removed
 * dual cover, and the cover section itself adds no page locations. Any section that lacks exactly
 * one page template with a container main page aborts the whole run with a LocationMapException.
 */
package com.amazon.kcflocationmap.creator;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageTemplateApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kcflocationmap.book.BookMetadataUtils;
import com.amazon.kcflocationmap.exception.LocationMapException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * This is an implementation of Location map dumper for Fixed Layout content.
 */
public class FixedLayoutLocationWriter extends LocationMapWriter {

  public FixedLayoutLocationWriter(DocumentModel sdk, String tempDir,
      String mobiPath, String yjPath) {
    super(sdk, tempDir, mobiPath, yjPath);
  }

  @Override
  public void create(SerializeFormat format) throws LocationMapException, KafException{

    Map<Integer, Long> kfxLocationToPositionMap= computeFixedLayoutLocations();

    Map<Integer, LocationEntry> locationToLocationEntryMap  = toLocationEntries(kfxLocationToPositionMap);

    writeLocationMap(locationToLocationEntryMap, format);
  }

  private Map<Integer, LocationEntry> toLocationEntries(final Map<Integer, Long> kfxLocationToPositionMap) {

    Validate.notNull(kfxLocationToPositionMap, "YJ location to short-position map cannot be null");

    Map<Integer, LocationEntry> locationToLocationEntryMap = new HashMap<>();

    // Build location entries with a zero offset
    for (Map.Entry<Integer, Long> entry : kfxLocationToPositionMap.entrySet()) {
      // Positions are stored as decimal strings; storeLocations and writeByFormat parse them back.
      locationToLocationEntryMap.put(entry.getKey(), new LocationEntry(entry.getValue().toString(), "0"));
    }

    return locationToLocationEntryMap;
  }

  private Map<Integer, Long> computeFixedLayoutLocations() throws LocationMapException, KafException {
    // location to page position
    final int numDualCoversRemoved = BookMetadataUtils.getNumDualCoversRemoved(sdk);
    // Only the section list of the first entry returned by getAllNodes is walked.
    final List<String> defaultSectionList = sdk.getAllNodes().get(0).getSectionNames();
    final SectionApi coverSection = BookMetadataUtils.findCoverPageTemplate(sdk);

    Map<Integer, Long> fixedLayoutLocationToPositionMap = new HashMap<Integer, Long>();

    boolean isFirstSection = true;
    // Locations start at one and increase by one for each page entry, so the keys are consecutive.
    Integer loc = 1;
    for (String sectionName : defaultSectionList) {

      long sectionNameId = sdk.getIdOf(sectionName);
      SectionApi sectionApi = sdk.getSymbolTable().getSection(sectionNameId);
      List<PageTemplateApi> pageTemplates = sectionApi.getPageTemplates();
      if(pageTemplates.size() != 1) {
        throw new LocationMapException("more or less than 1 page template, It breaks fixed-layout conversion assumption, hence failing");
      }
      PageTemplateApi pageTemplate = pageTemplates.get(0);
      Page mainPage = pageTemplate.getMainPage();
      if(!StyleEnums.RenderType.CONTAINER.equals(mainPage.getLayout())) {
        throw new LocationMapException("Page template is having non-box container, It breaks fixed-layout conversion assumption, hence failing");
      }

      // The first section's position is also used for each removed dual cover.
      if (isFirstSection) {
        // Example: with two removed dual covers, locations 1, 2 and 3 all get this page's
        // position, and loc moves on to 4.
        fixedLayoutLocationToPositionMap.put(loc, mainPage.getPosition());
        for (int index = 0; index < numDualCoversRemoved; index++) {
          fixedLayoutLocationToPositionMap.put(++loc, mainPage.getPosition());
        }
        ++loc;
        isFirstSection = false;
      }
      // This check runs after the first-section block, so a cover that is the first section still
      // receives the reserved locations but no page locations.
      if (null != coverSection && coverSection.getId() == sectionApi.getId()) {
        logger.info("Skipping cover section with Id=" + coverSection.getId());
        continue;
      }
      
      List<Page> pageList = mainPage.getSettings().getChildren();
      // The EnableConnectedDps lookup may return null, which is treated as false below.
      PropertyValueApi allowPapCache = mainPage.getItem(sdk.getBackup().getPropertyName(KfxProperty.EnableConnectedDps));
      PropertyValueApi lock = mainPage.getLastItem();
      String lockName = sdk.getNameOf(lock.getSymbolId());
      // Layouts other than FacingPage and PageSpread take this branch. Vertical with the connected
      // flag set takes one location per child, ScaleFit takes one location for the first child,
      // and any other layout fails.
      if (!StyleEnums.PageLayout.FacingPage.getValueStr().equals(lockName)
          && !StyleEnums.PageLayout.PageSpread.getValueStr().equals(lockName)) {
        if (!StyleEnums.PageLayout.Vertical.getValueStr().equals(lockName)
            || (allowPapCache == null || !allowPapCache.getBoolean())) {
          if(StyleEnums.PageLayout.ScaleFit.getValueStr().equals(lockName)) {
            // Only the first child's position is used, even if the page has more children.
            fixedLayoutLocationToPositionMap.put(loc, pageList.get(0).getPosition());
            logger.info("Adding location=" + loc + " for elementId=" + pageList.get(0).getPosition() + " offset=0");
            ++loc;
          }
          else {
            throw new LocationMapException("Invalid layout for storyline container:" + lockName);
          }
        } else {
          Validate.isTrue(pageList.size() == 1, "Connected Page Spread should have only 1 children for storyline");
          for (Page mPage : pageList) {
            fixedLayoutLocationToPositionMap.put(loc, mPage.getPosition());
            logger.info("Adding location=" + loc + " for elementId=" + mPage.getPosition() + " offset=0");
            ++loc;
          }
        }
        continue;
      }
      // FacingPage and PageSpread pages must have exactly two children, and each child takes its
      // own consecutive location.
      Validate.isTrue(pageList.size() == 2, "DPS and FP should have only 2 children for storyline");
      for (Page mPage : pageList) {
        fixedLayoutLocationToPositionMap.put(loc, mPage.getPosition());
        logger.info("Adding location=" + loc + " for elementId=" + mPage.getPosition() + " offset=0");
        ++loc;
      }

      // reaching here means type is PageSpread or FacingPage
    }
    logger.info("KFX is completely read and locations are calculated");
    return fixedLayoutLocationToPositionMap;
  }
}
