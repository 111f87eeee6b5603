/*
 * Visitor that picks out version lists and records each snapshot and version pair in a
 * VersionCollector. visit(IonList) checks the list with f("yj.sdl_version") and hands each struct
 * entry to parseVersionEntity. That method checks both string fields, splits the version into
 * major and minor numbers and calls addVersion. Symbols and structs are ignored by empty
 * overrides.
 */
package com.amazon.E.stream.versionparse;

import com.amazon.ion.IonList;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.E.stream.version.VersionCollector;
import com.amazon.validation.ValidationException;
import com.amazon.E.visitor.BaseVisitor;

import java.util.Iterator;

public class SdlVersionParser extends BaseVisitor
{

    private final VersionCollector collector;

    public SdlVersionParser(VersionCollector collector)
    {
        this.collector = collector;
    }

    @Override
    public void visit(IonSymbol sym) throws Exception
    {
    }

    @Override
    public void visit(IonStruct st) throws Exception
    {
    }

    @Override
    public void visit(IonList list) throws Exception
    {
        // If this isn't a version entity, skip it.
        if (!list.f("yj.sdl_version"))
        {
            return;
        }

        // If it is a version entity, save fragment data
        Iterator<IonValue> it = list.listIterator();
        while (it.hasNext())
        {
            IonValue val = it.next();
            // A non-struct entry aborts with a plain Exception; entries parsed before it stay in
            // the collector.
            if (val.p() != IonType.STRUCT)
            {
                throw new Exception("unknown type in version entity");
            }

            parseVersionEntity((IonStruct) val);
        }

    }

    private void parseVersionEntity(IonStruct versionStruct) throws ValidationException
    {
        // Both field names must pass a(...); otherwise a ValidationException names the whole
        // struct.
        if (!versionStruct.a((Object) "snapshot_version") ||
                !versionStruct.a((Object) "yj.sdl_version"))
        {
            throw new ValidationException(
                    "expected fields not present in version entity in : " + versionStruct);
        }

        IonValue snapshotValue = versionStruct.b("snapshot_version");
        String snapshotId;
        if (snapshotValue.p() != IonType.STRING)
        {
            throw new ValidationException(
                    "unexpected value in snapshot version : " + versionStruct + " : " +
                            snapshotValue);
        }
        snapshotId = ((IonString) snapshotValue).a();

        IonValue sdlValue = versionStruct.b("yj.sdl_version");
        String sdlVersion;
        if (sdlValue.p() != IonType.STRING)
        {
            throw new ValidationException(
                    "unexpected value in sdl version : " + versionStruct + " : " + sdlValue);
        }
        sdlVersion = ((IonString) sdlValue).a();

        int major = 0;
        int minor = 0;

        // Splits on a literal dot, since split takes a regex. "3.1" gives major 3 and minor 1; "3"
        // and "3.1.2" are rejected, and so is "3.", because split drops trailing empty strings and
        // leaves one component.
        String[] components = sdlVersion.split("\\.");
        if (components.length != 2)
        {
            throw new ValidationException(
                    "unexpected value in sdl version : " + versionStruct + " : " + sdlVersion);
        }

        // A non-numeric component such as "a.1" makes Integer.parseInt throw
        // NumberFormatException, which is not a ValidationException.
        major = Integer.parseInt(components[0]);
        minor = Integer.parseInt(components[1]);

        collector.addVersion(snapshotId, major, minor);
    }

}
