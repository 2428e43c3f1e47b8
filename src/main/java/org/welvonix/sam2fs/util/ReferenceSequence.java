package org.welvonix.sam2fs.util;

import java.io.File;

import net.sf.picard.reference.ReferenceSequenceFile;
import net.sf.picard.reference.ReferenceSequenceFileFactory;
import net.sf.samtools.SAMSequenceDictionary;
import net.sf.samtools.SAMSequenceRecord;

/**
 * A FASTA reference, opened through the library. A missing file throws from the constructor.
 */
public class ReferenceSequence
{
    private ReferenceSequenceFile fasta;

    public ReferenceSequence(File fasta)
    {
        this.fasta = ReferenceSequenceFileFactory.getReferenceSequenceFile(fasta);
    }

    /**
     * The .dict beside the FASTA where there is one, else the names and lengths of its sequences.
     */
    public SAMSequenceDictionary getDictionary()
    {
        if (fasta.getSequenceDictionary() != null) return fasta.getSequenceDictionary();

        SAMSequenceDictionary dictionary = new SAMSequenceDictionary();
        fasta.reset();
        for (net.sf.picard.reference.ReferenceSequence seq = fasta.nextSequence(); seq != null; seq = fasta.nextSequence())
        {
            dictionary.addSequence(new SAMSequenceRecord(seq.getName(), seq.length()));
        }
        return dictionary;
    }
}
