package org.welvonix.variant.utils.io.BED;

/**
 * One region of a BED file, with its values as written there: the start is 0-based and the end
 * exclusive.
 */
public class BEDLine
{
    private String chromosome;
    private int start, end;

    private BEDLine(Builder builder)
    {
        this.chromosome = builder.chromosome;
        this.start = builder.start;
        this.end = builder.end;
    }

    public String getChromosome()
    {
        return chromosome;
    }

    public int getStart()
    {
        return start;
    }

    public int getEnd()
    {
        return end;
    }

    public static class Builder
    {
        private String chromosome;
        private int start, end;

        public Builder(String chromosome, int start, int end)
        {
            this.chromosome = chromosome;
            this.start = start;
            this.end = end;
        }

        public BEDLine build()
        {
            return new BEDLine(this);
        }
    }
}
