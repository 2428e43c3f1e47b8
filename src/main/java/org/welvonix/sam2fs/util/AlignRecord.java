package org.welvonix.sam2fs.util;

import net.sf.samtools.SAMRecord;

/**
 * One read as it passes from SAMRecordIO through the trim and back to its output.
 */
public class AlignRecord
{
    public SAMRecord record;

    public AlignRecord(SAMRecord record)
    {
        this.record = record;
    }
}
