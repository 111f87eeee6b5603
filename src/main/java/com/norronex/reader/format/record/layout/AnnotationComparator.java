/*
 * Orders raw records for a RecordComparator by their first four bytes, read as a big-endian type
 * tag. Only records whose tag equals Annotation.MAGIC_NUMBER are parsed into Annotation objects so
 * that their fields can be compared. Tags come from ByteReader.readIntAt, which yields -1 for a
 * record under four bytes, so such a record counts as a non-annotation.
 */
package com.norronex.reader.format.record.layout;

import com.calladex.mobi.ByteReader;
import com.app.core.log.Logger2;
import com.g.a.mobi.RecordComparator;

/**
 Special comparator for annotations (type of the record is 'BKMK')
 
 Compare :
 'BPAR' records first, then other records, then annotations
 annotations without flag 0x0040 before annotations with flag 0x0040
 order by height when flag 0x0040
 then order by sort key
 
 */
public class AnnotationComparator implements RecordComparator
{
    @Override
    public int compare(byte[] elt1, byte[] elt2)
    {
        Logger2.logIf(Logger2.LEVEL_ERROR,elt1 == null || elt2 == null, "record must be not null !!");
        int type1 = ByteReader.readIntAt(elt1, 0, true);
        int type2 = ByteReader.readIntAt(elt2, 0, true);
        
        // The BPAR test runs before any other, and a BPAR first argument gives -1 even when the
        // second is also BPAR.
        if (type1 == 0x42504152)//BPAR
        {
            return -1;
        }
        else 
            if (type2 == 0x42504152)//BPAR
            {
                return 1;
            }

        // Two non-annotation records compare equal, leaving their relative order to the sort.
        if (type1 != Annotation.MAGIC_NUMBER && type2 != Annotation.MAGIC_NUMBER)
        {
            return 0;
        }
        
        if (type1 != Annotation.MAGIC_NUMBER && type2 == Annotation.MAGIC_NUMBER)
        {
            return -1;
        }
        else
            
            if (type1 == Annotation.MAGIC_NUMBER && type2 != Annotation.MAGIC_NUMBER)
            {
                return 1;
            }
        
        Logger2.logIf(Logger2.LEVEL_ERROR,type1 != Annotation.MAGIC_NUMBER || type2 != Annotation.MAGIC_NUMBER, "error");
        //compare Annotation now
        Annotation annotationCurrent, annotation;

        // A parse failure, such as a wrong tag or fewer than 32 bytes, makes the pair compare
        // equal instead of propagating.
        try
        {
            annotationCurrent = new Annotation(elt1);
            annotation = new Annotation(elt2);
        }
        catch (Exception ex)
        {
            Logger2.log(Logger2.LEVEL_ERROR, "file is not good formated");
            return 0;
        }

        int tp1;
        int tp2;
        
        //bit 0x0040 of the length field
        tp1 = (annotationCurrent.getLength()&0x0040)!=0?1:0;
        tp2 = (annotation.getLength()&0x0040)!=0?1:0;
        
        // Example: lengths 0x41 and 0x01 give tp1 = 1 and tp2 = 0, so the first record sorts after
        // the second.
        if (tp1 != tp2)
        {
            return tp1!=0?1:-1;
        }

        // Height decides only when both records have the bit; equal heights fall through to the
        // sort key.
        if (tp1 == 0x0001)
        {
            tp1 = annotationCurrent.getHeight();
            tp2 = annotation.getHeight();
            
            if (tp1 < tp2)
            {
                return -1;
            }
            
            if (tp1 > tp2)
            {
                return 1;
            }
        }

        // Sort keys are compared with < and > rather than by subtraction, so large keys of
        // opposite sign cannot overflow the result.
        tp1 = annotationCurrent.getSortKey();
        tp2 = annotation.getSortKey();
        
        if (tp1 < tp2)
        {
            return -1;
        }
        
        if (tp1 > tp2)
        {
            return 1;
        }
        
        return 0;
    }
}
