package org.welvonix.ampliseq.trimp;

import org.welvonix.variant.utils.io.BED.BEDLine;

/**
 * A closed interval start..end on one chromosome: an aligned read or an amplicon key.
 */
public class GenomicRegion
{
    private String chr;
    private int start, end;

    public GenomicRegion(String chr, int start, int end)
    {
        this.chr = chr;
        this.start = start;
        this.end = end;
    }

    /**
     * Takes the line's chromosome, start and end as they stand, without the +1 that run() adds.
     */
    public GenomicRegion(BEDLine line)
    {
        this(line.getChromosome(), line.getStart(), line.getEnd());
    }

    public String getChr()
    {
        return chr;
    }

    public int getStart()
    {
        return start;
    }

    public int getEnd()
    {
        return end;
    }

    public int getLength()
    {
        return end - start + 1;
    }

    /**
     * True when both lie on the same chromosome and share at least one base, bounds included.
     */
    public boolean overlap(GenomicRegion other)
    {
        return chr.equals(other.chr) && start <= other.end && other.start <= end;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof GenomicRegion)) return false;
        GenomicRegion other = (GenomicRegion) o;
        return chr.equals(other.chr) && start == other.start && end == other.end;
    }

    @Override
    public int hashCode()
    {
        return (chr.hashCode() * 31 + start) * 31 + end;
    }

    @Override
    public String toString()
    {
        return chr + ":" + start + "-" + end;
    }
}
