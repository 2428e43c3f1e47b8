package org.welvonix.ampliseq.trimp;

import java.util.Comparator;

/**
 * Orders regions by chromosome, then start, then end: the order of the amplicon TreeMap that
 * getOverlappingAmplicons walks with floorEntry and higherEntry.
 */
public class GenomicRegionCompare implements Comparator<GenomicRegion>
{
    public int compare(GenomicRegion a, GenomicRegion b)
    {
        int c = a.getChr().compareTo(b.getChr());
        if (c == 0) c = Integer.compare(a.getStart(), b.getStart());
        if (c == 0) c = Integer.compare(a.getEnd(), b.getEnd());
        return c;
    }
}
