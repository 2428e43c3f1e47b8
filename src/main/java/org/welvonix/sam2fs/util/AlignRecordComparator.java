package org.welvonix.sam2fs.util;

import java.util.Comparator;

/**
 * Orders reads by reference index, alignment start, read name and flags, so that distinct reads at
 * one start are all kept in a TreeSet; only a record equal on all four is taken as a duplicate.
 */
public class AlignRecordComparator implements Comparator<AlignRecord>
{
    public int compare(AlignRecord a, AlignRecord b)
    {
        int c = a.record.getReferenceIndex().compareTo(b.record.getReferenceIndex());
        if (c == 0) c = Integer.compare(a.record.getAlignmentStart(), b.record.getAlignmentStart());
        if (c == 0) c = a.record.getReadName().compareTo(b.record.getReadName());
        if (c == 0) c = Integer.compare(a.record.getFlags(), b.record.getFlags());
        return c;
    }
}
