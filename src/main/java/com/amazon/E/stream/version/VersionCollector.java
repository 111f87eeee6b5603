/*
 * Accumulates SdlPackage entries, one per addVersion call and in call order, and exposes them
 * read-only.
 */
package com.amazon.E.stream.version;

import com.amazon.ion.IonSystem;
import com.amazon.kfx.entity.SdlPackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VersionCollector
{

    private List<SdlPackage> versions;

    public VersionCollector(IonSystem system)
    {
        this.versions = new ArrayList<SdlPackage>();
    }

    public void addVersion(String snapshotId, int majorVersion, int minorVersion)
    {
        versions.add(new SdlPackage(snapshotId, majorVersion, minorVersion));
    }

    /**
     * The view is backed by the live list, so entries added later still show through it, while
     * callers cannot modify it.
     */
    public List<SdlPackage> getVersions()
    {
        return Collections.unmodifiableList(versions);

    }

}
