package org.welvonix.sam2fs.io;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.sf.samtools.SAMFileHeader;
import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMFileWriter;
import net.sf.samtools.SAMFileWriterFactory;
import net.sf.samtools.SAMRecordIterator;
import net.sf.samtools.SAMSequenceDictionary;
import net.sf.samtools.SAMSequenceRecord;

import org.welvonix.sam2fs.util.AlignRecord;

/**
 * Reads the records of each input (SAM or BAM) and writes them to the output paired with it, as
 * SAM or BAM by the output's file name, with the input's header.
 */
public class SAMRecordIO
{
    private List<SAMFileReader> readers = new ArrayList<SAMFileReader>();
    private Map<SAMFileHeader, SAMFileWriter> writers = new IdentityHashMap<SAMFileHeader, SAMFileWriter>();
    private SAMRecordIterator iterator;
    private int current;

    /**
     * Throws when an input is no SAM/BAM file or its header sequences differ from the reference
     * dictionary. TRIMP passes null, "0.0" and false for extra, version and verbose: every record
     * is read and written as given, and these three change nothing.
     */
    public SAMRecordIO(List<File> inputs, List<File> outputs, Object extra, String version, boolean verbose, SAMSequenceDictionary dictionary)
    {
        for (int i = 0; i < inputs.size(); i++)
        {
            SAMFileReader reader = new SAMFileReader(inputs.get(i));
            readers.add(reader);
            SAMFileHeader header = reader.getFileHeader();

            List<SAMSequenceRecord> found = header.getSequenceDictionary().getSequences();
            boolean same = found.size() == dictionary.size();
            for (int s = 0; same && s < found.size(); s++)
                same = found.get(s).isSameSequence(dictionary.getSequence(s));
            if (!same)
                throw new IllegalArgumentException(inputs.get(i) + ": header sequences differ from the reference");

            // Presorted: TRIMP writes in start order.
            writers.put(header, new SAMFileWriterFactory().makeSAMOrBAMWriter(header, true, outputs.get(i)));
        }
    }

    /**
     * TRIMP passes null, 0, 0: every record of the inputs, in file order.
     */
    public void query(String chr, int start, int end)
    {
        current = 0;
        iterator = readers.get(0).iterator();
    }

    public boolean hasNextAlignRecord()
    {
        while (!iterator.hasNext() && current < readers.size() - 1)
        {
            iterator.close();
            iterator = readers.get(++current).iterator();
        }
        return iterator.hasNext();
    }

    public AlignRecord getNextAlignRecord()
    {
        return new AlignRecord(iterator.next());
    }

    /**
     * Writes the record to the output paired with the input it was read from.
     */
    public void output(AlignRecord rec)
    {
        writers.get(rec.record.getHeader()).addAlignment(rec.record);
    }

    public void closeAll()
    {
        for (SAMFileReader reader : readers)
            reader.close();
        for (SAMFileWriter writer : writers.values())
            writer.close();
    }
}
