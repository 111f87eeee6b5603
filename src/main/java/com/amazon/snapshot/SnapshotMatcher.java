package com.amazon.snapshot;

import com.amazon.kfx.entity.SdlPackage;
import com.amazon.kfx.symbols.source.SnapshotSymbolTableLoader;
import com.amazon.schema.loader.SchemaLoader;
import com.amazon.tools.version.VersionComparator;
import com.amazon.validation.SnapshotValidator;
import com.amazon.validation.ValidationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Given an ion data, finds the matching snapshots
 */
public class SnapshotMatcher {
    private Map<String, List<VersionComparator>> entriesByName = new HashMap<>();
    private SchemaLoader symbolCatalog;
    private Map<VersionComparator, Boolean> validityCache;

    public SnapshotMatcher(final SchemaLoader symbolCatalog) {
        this.symbolCatalog = symbolCatalog;
        validityCache = new HashMap<>();
        for (SdlPackage p: ((SnapshotSymbolTableLoader)this.symbolCatalog).getSnapshotVersions()) {
            String name = p.getName();
            List<VersionComparator> versionComparators = null;
            if (entriesByName.containsKey(name)) {
                versionComparators = entriesByName.get(name);
            } else {
                versionComparators = new ArrayList<VersionComparator>();
                entriesByName.put(name, versionComparators);
            };
            versionComparators.add(new VersionComparator(p.getMajor(), p.getMinor()));
        }
    }
    /**
     * For each snapshot, binary-searches the sorted versions for a version which the
     * ion data matches while the immediately lower version does not.
     */
    public List<SdlPackage> findLatestSnapshots(final String filePath) {

        List<SdlPackage> sdlPackages = new ArrayList<>();
        for (Map.Entry<String, List<VersionComparator>> entry : entriesByName.entrySet()) {
            VersionComparator[] versionComparators = new VersionComparator[entry.getValue().size()];
            entry.getValue().toArray(versionComparators);
            Arrays.sort(versionComparators);
            validityCache.clear();
            /**
             * A binary search routine adapted from java.util.Arrays.binarySearch.
             * A version is accepted when it matches and the version below it
             * does not; a matching version with a matching lower version moves
             * the search down, a failing version moves it up.
             */
            SdlPackage sdlPackage = null;
            int low = 0;
            int high = versionComparators.length - 1;
            boolean foundMatch = false;
            while (low <= high) {
                int mid = (low + high) >>> 1;
                VersionComparator midVal = versionComparators[mid];
                sdlPackage = new SdlPackage(entry.getKey(), midVal.getMajor(), midVal.getMinor());
                SdlPackage lowerSdlPackage = null;
                if (mid > 0) {
                    lowerSdlPackage = new SdlPackage(entry.getKey(), versionComparators[mid - 1].getMajor(), versionComparators[mid - 1].getMinor());
                }
                boolean currentVersionMatch = isCompatible(sdlPackage, filePath);
                /**
                 * If there is no immediately lower version, the current
                 * sdlPackage version is the minimum required version.
                 *
                 * */
                boolean lowerVersionMatch = true;
                if (lowerSdlPackage != null){
                    lowerVersionMatch = !isCompatible(lowerSdlPackage, filePath);
                }
                if (currentVersionMatch && lowerVersionMatch) {
                    foundMatch = true;
                    break;
                }
                else if (currentVersionMatch) {
                    high = mid - 1;
                }
                else {
                    low = mid + 1;
                }
            }
            if (foundMatch) {
                sdlPackages.add(sdlPackage);
            }
        }
        return sdlPackages;
    }

    /**
     * Cache versions. Can be kept separate from package name, since
     * only used internally, per name.
     */
    private boolean isCompatible(SdlPackage sdlPackage, final String filePath) {
        VersionComparator key = new VersionComparator(sdlPackage.getMajor(), sdlPackage.getMinor());
        if (validityCache.containsKey(key)) {
            return validityCache.get(key);
        }
        boolean value = true;
        try {
            SnapshotValidator validator = SnapshotValidator.create(symbolCatalog);
            validator.validate(sdlPackage, filePath);
        } catch (ValidationException ex) {
            value = false;
        }
        validityCache.put(key, value);
        return value;
    }
}
