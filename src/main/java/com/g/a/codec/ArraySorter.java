package com.g.a.codec;

import java.lang.System;

public class ArraySorter
{

    private static final int insertionThreshold = 7;

    public ArraySorter()
    {
    }

    public static void sort(Orderable aarea[])
    {
        Orderable aarea1[] = new Orderable[aarea.length];
        System.arraycopy(aarea, 0, aarea1, 0, aarea.length);
        mergeSort(aarea1, aarea, 0, aarea.length, 0);
    }

    public static void sort(Object aobj[], Comparator2 comparator)
    {
        Object aobj1[] = new Object[aobj.length];
        System.arraycopy(aobj, 0, aobj1, 0, aobj.length);
        mergeSort(aobj1, aobj, 0, aobj.length, 0, comparator);
    }

    private static void swap(Object aobj[], int i, int j)
    {
        Object obj = aobj[i];
        aobj[i] = aobj[j];
        aobj[j] = obj;
    }

    private static void mergeSort(Orderable aarea[], Orderable aarea1[], int i, int j, int k)
    {
        int l = j - i;
        if(l < insertionThreshold)
        {
            for(int k1 = i; k1 < j; k1++)
            {
                for(int i2 = k1; i2 > i && aarea1[i2 - 1].compareTo2(aarea1[i2]) > 0; i2--)
                    swap(aarea1, i2, i2 - 1);

            }

            return;
        }
        int l1 = i;
        int j1 = j;
        i += k;
        j += k;
        int i1 = i + j >> 1;
        mergeSort(aarea1, aarea, i, i1, -k);
        mergeSort(aarea1, aarea, i1, j, -k);
        if(aarea[i1 - 1].compareTo2(aarea[i1]) <= 0)
        {
            System.arraycopy(aarea, i, aarea1, l1, l);
            return;
        }
        int j2 = i;
        int k2 = i1;
        for(int i3 = l1; i3 < j1; i3++)
            if(k2 < j && (j2 >= i1 || aarea[j2].compareTo2(aarea[k2]) > 0))
                aarea1[i3] = aarea[k2++];
            else
                aarea1[i3] = aarea[j2++];

    }

    private static void mergeSort(Object aobj[], Object aobj1[], int i, int j, int k, Comparator2 comparator)
    {
        int l = j - i;
        if(l < insertionThreshold)
        {
            for(int k1 = i; k1 < j; k1++)
            {
                for(int i2 = k1; i2 > i && comparator.compare(aobj1[i2 - 1], aobj1[i2]) > 0; i2--)
                    swap(aobj1, i2, i2 - 1);

            }

            return;
        }
        int l1 = i;
        int j1 = j;
        i += k;
        j += k;
        int i1 = i + j >> 1;
        mergeSort(aobj1, aobj, i, i1, -k, comparator);
        mergeSort(aobj1, aobj, i1, j, -k, comparator);
        if(comparator.compare(aobj[i1 - 1], aobj[i1]) <= 0)
        {
            System.arraycopy(aobj, i, aobj1, l1, l);
            return;
        }
        int j2 = i;
        int k2 = i1;
        for(int i3 = l1; i3 < j1; i3++)
            if(k2 < j && (j2 >= i1 || comparator.compare(aobj[j2], aobj[k2]) > 0))
                aobj1[i3] = aobj[k2++];
            else
                aobj1[i3] = aobj[j2++];

    }

    public static byte[] toBytes(char ac[])
    {
        byte abyte0[] = new byte[0];
        if(ac == null)
            return null;
        if(ac.length > 0)
        {
            abyte0 = new byte[ac.length];
            for(int i = 0; i < abyte0.length; i++)
                abyte0[i] = (byte)(255 & ac[i]);

        }
        return abyte0;
    }

    public static char[] toChars(byte abyte0[])
    {
        char ac[] = new char[0];
        if(abyte0 == null)
            return null;
        if(abyte0.length > 0)
        {
            ac = new char[abyte0.length];
            for(int i = 0; i < ac.length; i++)
                ac[i] = (char)(0xff & abyte0[i]);

        }
        return ac;
    }
}
