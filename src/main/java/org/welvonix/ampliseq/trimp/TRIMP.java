/*
 * Trims aligned reads in one BAM file to amplicon boundaries taken from a BED file and writes the
 * result to a new BAM. For each read, run finds the BED regions it overlaps. When there are two or
 * more, it picks the one with the highest overlap percentage and, if that region passes the length
 * and percentage thresholds, soft-clips the read's reference bases outside it. It does this by
 * editing the CIGAR, shifting the alignment start and rewriting the MD tag to match. Reads go
 * through a sorted buffer that writeBuffer flushes, and the start of the last flushed read is used
 * to move later reads that begin before it up to that start. Statistics and timings are printed at
 * the end, and on setup or processing failure the input can be copied unchanged to the output
 * before the process exits.
 */
package org.welvonix.ampliseq.trimp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.picard.io.IoUtil;
import net.sf.samtools.Cigar;
import net.sf.samtools.CigarElement;
import net.sf.samtools.CigarOperator;

import org.welvonix.sam2fs.io.SAMRecordIO;
import org.welvonix.sam2fs.util.AlignRecord;
import org.welvonix.sam2fs.util.AlignRecordComparator;
import org.welvonix.sam2fs.util.ReferenceSequence;
import org.welvonix.variant.utils.io.BED.BEDLine;
import org.welvonix.variant.utils.io.BED.BEDReader;

/**
 * Each instance carries state for a single run: the thresholds, the timing counters and the last
 * written position used to adjust reads after a flush.
 */
public class TRIMP
{
    private static String version = "4.0";

    /**
     * Nanosecond timestamps from System.nanoTime; timeForTrimming and timeForWriting are summed
     * across all reads and flushes during run.
     */
    private long startTime, timeForTrimming, timeForWriting, endTime;

    /**
     * MIN_REGION_LENGTH is compared with the amplicon length. MIN_OVERLAP_PERCENT is compared with
     * the overlap percentage.
     */
    private int MIN_REGION_LENGTH = 25; //DEFAULT value
    /**
     * A read is trimmed only when the chosen amplicon meets both thresholds at once; the
     * six-argument constructor replaces these defaults.
     */
    private int MIN_OVERLAP_PERCENT = 25; //DEFAULT value

    /**
     * When true, each of the three failure paths in run copies the first input file byte for byte
     * to the first output file before exiting.
     */
    private static boolean COPY_FAILED_BAM = true;

    /**
     * When true, run prints the left and right trim length histograms after the summary counts.
     */
    private static boolean VALIDATION_STATS = false;

    // last read's alignment start position is saved in order to adjust adjacent reads to have same start
    private int lastStartSaved = -1;
    /**
     * Set only by writeBuffer after a non-empty flush; while it is null, the start adjustment in
     * run is skipped.
     */
    private String lastSavedChr = null;

    /**
     * Supplies the sequence dictionary passed to SAMRecordIO when run opens the BAM.
     */
    private ReferenceSequence referenceSequence = null;
    private SAMRecordIO io = null;
    private BEDReader br = null;


    /**
     * Each constructor adds exactly one file to INPUT and one to OUTPUT, and the failure copy uses
     * index 0 of each.
     */
    public List<File> INPUT = new ArrayList<File>();
    public File REFERENCE = null;
    public List<File> OUTPUT = new ArrayList<File>();
    public File BED = null;


    /**
     * Takes input BAM, output BAM, reference FASTA and BED, plus optional region length and
     * overlap percent, and hands them to the six-argument constructor.
     */
    public static void main(String[] args) throws Exception
    {
        int min_region = 25;
        int min_overlap = 25;

        // A wrong argument count prints usage and exits with status 0, the same status as a
        // successful run.
        if ((args.length != 4) && (args.length != 6))
        {
            System.err.println(TRIMP.getVersion());
            System.err
                    .println("Required 4 or 6 parameters: input-bam output-bam reference-fasta bed-regions [Min_length_region_to_consider] [Min_length_overlap_to_trim]");
            System.exit(0);
        }
        File inputFile = new File(args[0]);
        File outputFile = new File(args[1]);
        File referenceFile = new File(args[2]); // fasta
        File bedFile = new File(args[3]);

        // Integer.parseInt throws NumberFormatException for non-numeric thresholds, which
        // propagates out of main.
        if (args.length == 6)
        {
            min_region = Integer.parseInt(args[4]);
            min_overlap = Integer.parseInt(args[5]);
        }

        TRIMP trimp = new TRIMP(inputFile, outputFile, referenceFile, bedFile, min_region, min_overlap);
        trimp.run();
    }

    /**
     * Leaves MIN_REGION_LENGTH and MIN_OVERLAP_PERCENT at their defaults of 25.
     */
    public TRIMP(File inputFile, File outputFile, File referenceFile, File bedFile) throws Exception
    {
        System.out.println(TRIMP.getVersion());
        this.INPUT.add(inputFile);
        this.OUTPUT.add(outputFile);
        this.REFERENCE = referenceFile; // fasta
        this.BED = bedFile;
    }

    /**
     * Same as the four-argument constructor, but sets both trimming thresholds from the caller.
     */
    public TRIMP(File inputFile, File outputFile, File referenceFile, File bedFile, int min_region_length, int min_overlap_percent)
            throws Exception
    {
        System.out.println(TRIMP.getVersion());
        this.INPUT.add(inputFile);
        this.OUTPUT.add(outputFile);
        this.REFERENCE = referenceFile; // fasta
        this.BED = bedFile;
        MIN_REGION_LENGTH = min_region_length;
        MIN_OVERLAP_PERCENT = min_overlap_percent;
    }

    public static String getVersion()
    {
        return "TRIMP v" + version;
    }


    /**
     * Loads the reference, opens the BAM and BED, trims and buffers each read in input order,
     * flushes the buffer, and prints totals. Its failure handlers call System.exit instead of
     * throwing.
     */
    public void run() throws Exception
    {
        // This is outside the try, so a reference load failure propagates to the caller without
        // the copy-on-failure step.
        this.referenceSequence = new ReferenceSequence(REFERENCE);
        try
        {


            // Create IO for bam reading and writing
            io = new SAMRecordIO(INPUT, OUTPUT, null, "0.0", false, referenceSequence.getDictionary());
        } catch (Exception e)
        {
            System.err.println("Trim Failure. Unable to create IO to this bam.");
            e.printStackTrace();
            // The copy gives later steps an output file even when trimming could not start; any
            // copy error is only printed.
            if (TRIMP.COPY_FAILED_BAM)
            {
                // Copy input bam to output during failure
                try
                {
                    TRIMP.copyFile(INPUT.get(0), OUTPUT.get(0));
                    System.err.println("Trim copied original BAM file as output.");
                } catch (Exception e2)
                {
                    e2.printStackTrace();
                }
            } else
            {
                System.err.println("No trimmed BAM was generated.");
            }
            // Exit without running trim subsequent algorithms
            System.exit(0);
        }


        // reading in bed file and creating Treemap object to store bedfile values
        br = new BEDReader(BED);
        Iterator<BEDLine> iterator = br.iterator();
        // Lookups use floorEntry and higherEntry, so the key order from GenomicRegionCompare
        // decides which amplicons getOverlappingAmplicons sees.
        TreeMap<GenomicRegion, BEDLine> bedmap = new TreeMap<GenomicRegion, BEDLine>(new GenomicRegionCompare());  // used to quickly search for amplicons relevant to a read
        // Per TreeSet rules, a record the comparator reports as equal to one already buffered is
        // not added a second time.
        TreeSet<AlignRecord> recordBuffer = new TreeSet<AlignRecord>(new AlignRecordComparator());  // used to buffer reads for writing out in start -position order.

        BEDLine bed = null;

        while (iterator.hasNext())
        {
            bed = iterator.next();
            if (bed != null)
            {

                bedmap.put(new GenomicRegion(bed.getChromosome(), bed.getStart() + 1, bed.getEnd()), bed);
            }
        }

        IoUtil.assertFileIsReadable(REFERENCE);
        AlignRecord rec = null;


        try
        {
            startTime = System.nanoTime();
            int count = 0;
            long base_count = 0;
            // Start of the last record in buffer order, used to detect when a new read is far
            // enough ahead to flush.
            int lastMaxStart = 0;
            // Number of records so far that share the current chromosome and alignment start,
            // after any trimming.
            int alignmentStartCount = 0;

            int lastStart = 0;
            String lastChr = "";
            GenomicRegion alignmentRegion, bestHitAmplicon;
            ArrayList<GenomicRegion> overlappingAmplicons;
            int leftTrimLength, rightTrimLength;

            // Initialize the record query over the whole input
            try {
                io.query(null, 0, 0);
            } catch (Exception e){
                System.err.println("Trim - trap initialization failure.");
                e.printStackTrace();
                io.closeAll();
                if (TRIMP.COPY_FAILED_BAM)
                {
                    // Copy input bam to output during failure
                    try
                    {
                        TRIMP.copyFile(INPUT.get(0), OUTPUT.get(0));
                        System.err.println("Trim copied original BAM file as output.");
                    } catch (Exception e2)
                    {
                        e2.printStackTrace();
                    }
                } else
                {
                    System.err.println("No trimmed BAM was generated.");
                }
                // Exit without running trim subsequent algorithms
                System.exit(0);
            }


            int totalLeftTrim = 0, totalLeftTrimCount = 0, totalRightTrim = 0, totalRightTrimCount = 0;
            // Slot i counts reads trimmed by exactly i bases. Lengths of 149 or more add their
            // length, not a count of one, to the final slot.
            int[] leftTrimArray = new int[150];
            int[] rightTrimArray = new int[150];
            for (int i = 0; i < leftTrimArray.length; i++)
            {
                leftTrimArray[i] = 0;
                rightTrimArray[i] = 0;
            }

            while (io.hasNextAlignRecord())
            {
                try
                {
                    // A record that fails to load is skipped by continue, which also bypasses
                    // count++, so it is missing from the total read count.
                    rec = getNextAlignRecord();
                } catch (Exception e)
                {
                    System.err.println("Caught exception: " + e.getMessage());
                    System.err.println("Read skipped");
                    continue;
                }

                if (count >= 0)
                {
                    // The region uses the read's untrimmed alignment span, so overlap and trim
                    // lengths are measured in reference bases.
                    alignmentRegion = new GenomicRegion(rec.record.getReferenceName(), rec.record.getAlignmentStart(), rec.record.getAlignmentEnd());
                    overlappingAmplicons = getOverlappingAmplicons(alignmentRegion, bedmap);

                    // Reads that overlap zero or one amplicon are written unchanged; only
                    // multi-amplicon reads are scored and possibly trimmed.
                    if (overlappingAmplicons.size() > 1)
                    {
                        long startT = System.nanoTime();
                        // Only multi-amplicon reads add to base_count, so the trimmed-percent line
                        // is relative to those reads alone.
                        base_count += rec.record.getCigar().getReferenceLength();

                        Map.Entry<GenomicRegion, Integer> bestHitAmpliconEntry = getMostOverlappingAmplicon(alignmentRegion, overlappingAmplicons);
                        bestHitAmplicon = bestHitAmpliconEntry.getKey();
                        int bestHitAmpliconOverlapPercent = bestHitAmpliconEntry.getValue();
                        // The overlap value here is the percentage from getOverlapPercent, not a
                        // base count. The amplicon is null when no candidate scored above 0.
                        if ((bestHitAmplicon!= null && (bestHitAmplicon.getLength() >= this.MIN_REGION_LENGTH && bestHitAmpliconOverlapPercent >= this.MIN_OVERLAP_PERCENT)))
                        {
                            // Example: a read at 100 to 200 and an amplicon at 150 to 250 give a
                            // left trim of 50 and a right trim of 0.
                            leftTrimLength = calculateLeftTrimLength(alignmentRegion, bestHitAmplicon);
                            if (leftTrimLength > 0)
                            {
                                totalLeftTrim += leftTrimLength;
                                totalLeftTrimCount++;

                                // Guards the array bound: a length of 150 or more would index past
                                // the last slot.
                                if (leftTrimLength < leftTrimArray.length)
                                    leftTrimArray[leftTrimLength]++;
                                else
                                    leftTrimArray[leftTrimArray.length - 1] += leftTrimLength;
                            }

                            rightTrimLength = calculateRightTrimLength(alignmentRegion, bestHitAmplicon);
                            if (rightTrimLength > 0)
                            {
                                totalRightTrim += rightTrimLength;
                                totalRightTrimCount++;

                                if (rightTrimLength < rightTrimArray.length)
                                    rightTrimArray[rightTrimLength]++;
                                else
                                    rightTrimArray[rightTrimArray.length - 1] += rightTrimLength;
                            }

                            // The right trim runs on the already left-trimmed CIGAR. Both count
                            // reference bases, so the two trims do not interfere.
                            Cigar oldCigar = rec.record.getCigar();
                            Cigar newCigar = this.leftTrimCigar(oldCigar, leftTrimLength);
                            newCigar = this.rightTrimCigar(newCigar, rightTrimLength);

                            rec.record.setCigar(newCigar);
                            // Only the left trim moves the start, because right-trimmed bases come
                            // after it.
                            rec.record.setAlignmentStart(rec.record.getAlignmentStart() + leftTrimLength);

                            // The MD tag is trimmed by the same reference-base counts as the
                            // CIGAR, so the two stay consistent. A read with no MD tag yields null
                            // and is left without one.
                            String originalMDTag = (String)rec.record.getAttribute("MD");
                            String updatedMDTag = this.leftTrimMDTag(originalMDTag, leftTrimLength);
                            updatedMDTag = this.rightTrimMDTag(updatedMDTag, rightTrimLength);
                            rec.record.setAttribute("MD", updatedMDTag);
                        }
                        long endT = System.nanoTime();
                        // timeForTrimming accumulates nanoseconds spent only in the trimming branch.
                        timeForTrimming += (endT - startT);
                    }

                    // The counter resets whenever the chromosome or start changes, so it only
                    // tracks a run of consecutive reads at one position.
                    if (lastChr.equals(rec.record.getReferenceName()) && lastStart == rec.record.getAlignmentStart())
                        alignmentStartCount++;
                    else
                    {
                        alignmentStartCount = 0;
                        lastStart = rec.record.getAlignmentStart();
                    }

                    // Once 20000 consecutive reads share a start, further reads at that start are
                    // not buffered and so never reach the output.
                    if (alignmentStartCount < 20000)
                    {
                        // Flushes on a chromosome change, when the read starts more than 500 bases
                        // past the last buffered start (e.g. last 1000, read at 1501), or at
                        // 400000 buffered records.
                        if (!lastChr.equals(rec.record.getReferenceName()) || lastMaxStart < rec.record.getAlignmentStart() - 500
                                || recordBuffer.size() >= 400000)
                        {
                            writeBuffer(recordBuffer);
                        }

                        // A read that begins before the last start already written gets its left
                        // end trimmed up to that start. Example: lastStartSaved 1000 and read
                        // start 990 give a 10-base left trim and start 1000.
                        if ((lastSavedChr != null && lastSavedChr.equals(rec.record.getReferenceName()))
                                && (rec.record.getAlignmentStart() < lastStartSaved))
                        {
                            int leftLength = lastStartSaved - rec.record.getAlignmentStart();
                            Cigar newCigar = leftTrimCigar(rec.record.getCigar(), leftLength);
                            rec.record.setCigar(newCigar);
                            rec.record.setAlignmentStart(lastStartSaved);
                            rec.record.setAttribute("MD", leftTrimMDTag((String) rec.record.getAttribute("MD"), leftLength));
                        }
                        recordBuffer.add(rec);
                        // Taken from the buffer's last element rather than this read, so it
                        // reflects the highest position in comparator order.
                        lastMaxStart = recordBuffer.last().record.getAlignmentStart();
                    }

                    // Updated after the flush check so that check compares against the previous
                    // read's chromosome.
                    lastChr = rec.record.getReferenceName();

                }
                count++;

            }
            // Writes whatever remains after the final read; writeBuffer does nothing but update
            // timing when the buffer is empty.
            writeBuffer(recordBuffer);

            System.out.format("Total reads\t%,d%n", count);
            System.out.format("Total reference bases in reads overlapping multiple amplicon regions \t%,d%n", base_count);
            // Skipped when no multi-amplicon reads were seen, which avoids dividing by zero.
            if (base_count != 0)
                System.out.format("Total bases trimmed\t%,d\t(%.2f percent)%n", totalLeftTrim + totalRightTrim, 100 * (((double) totalLeftTrim + totalRightTrim) / base_count));

            System.out.format("Total reads left trimmed\t%,d%n", totalLeftTrimCount);
            System.out.format("Total reads right trimmed\t%,d%n", totalRightTrimCount);

            if (totalLeftTrimCount != 0)
                System.out.format("Average (mean) number of left bases trimmed per read\t %.2f%n", (double) totalLeftTrim / totalLeftTrimCount);
            if (totalRightTrimCount != 0)
                System.out.format("Average (mean) number of right bases trimmed per read\t %.2f%n", (double) totalRightTrim / totalRightTrimCount);

            if (VALIDATION_STATS)
            {
                System.out.print("Left trim length distribution\t");
                for (int i = 0; i < leftTrimArray.length - 1; i++)
                {
                    System.out.print(leftTrimArray[i] + ",");
                }
                System.out.print(leftTrimArray[leftTrimArray.length - 1]);
                System.out.println();

                System.out.print("Right trim length distribution\t");
                for (int i = 0; i < rightTrimArray.length - 1; i++)
                {
                    System.out.print(rightTrimArray[i] + ",");
                }
                System.out.print(rightTrimArray[rightTrimArray.length - 1]);
            }


            System.out.println();
            io.closeAll();

            endTime = System.nanoTime();
            // Integer division drops fractions. For example, 3725 seconds prints as 1h : 2m : 5s.
            long seconds = (endTime - startTime) / 1000000000; //divide by billion to change nanoseconds to seconds
            // calculate hours, minutes and seconds
            long hours = seconds / 3600;
            seconds -= hours * 3600;
            long minutes = seconds / 60;
            seconds -= minutes * 60;

            System.err.println("Total execution time: " + hours + "h : " + minutes + "m : " + seconds + "s");


            // These three lines print raw nanosecond totals, not the formatted time above.
            System.out.println(" time is " + timeForTrimming);
            System.out.println(" time for writing is " + timeForWriting);
            System.out.println("total time is " + (endTime - startTime));
        } catch (Exception e){
            System.err.println("Trim - unexpected failure");
            e.printStackTrace();
            io.closeAll();
            if (TRIMP.COPY_FAILED_BAM)
            {
                // Copy input bam to output during failure
                try
                {
                    TRIMP.copyFile(INPUT.get(0), OUTPUT.get(0));
                    System.err.println("Trim copied original BAM file as output.");
                } catch (Exception e2)
                {
                    e2.printStackTrace();
                }
            } else
            {
                System.err.println("No trimmed BAM was generated.");
            }
            // Exit without running trim subsequent algorithms
            System.exit(0);
        }
    }

    /**
     * Walks MD elements from the right end, reusing the left-trim logic on each mirrored element;
     * a partly trimmed element is mirrored back.
     * For example, "10A5" trimmed by 3 gives "10A2", trimmed by 5 gives "10A0", and trimmed by 6
     * gives "10".
     */
    private String rightTrimMDTag(String originalMDTag, int rightTrimLength)
    {
        // A zero trim or a missing tag returns the input unchanged.
        if (rightTrimLength == 0 || originalMDTag == null) return originalMDTag;

        // Deletions are marked with '&' while processing; the pattern and the element helpers test
        // for '&', and '^' is restored before returning.
        originalMDTag = originalMDTag.replace('^', '&');

        // Define Regex pattern for MD tag elements: numbers, substitutions and deletions
        Pattern mdPattern = Pattern.compile("[0-9]+|([A-Z])|(&[A-Z]+)");
        Matcher mdMatcher = mdPattern.matcher(originalMDTag);

        ArrayList<String> elements = new ArrayList<String>();
        while(mdMatcher.find())
        {
            elements.add(mdMatcher.group());
        }

        int remainingTrimLength = rightTrimLength;
        // Starts from the last element and moves left until the trim length is used up or no
        // elements remain.
        int elementIndex = elements.size() - 1;
        String remainingElement = ""; // used only if an element is partially trimmed

        Map.Entry<Integer, String> remaining;
        while ((remainingTrimLength > 0) && (elementIndex >= 0))
        {
            String element = elements.get(elementIndex);
            // Mirroring the element lets leftTrimMDElement remove bases from its right end; a
            // deletion such as &ACG becomes &GCA, so its last base is removed first.
            remaining = leftTrimMDElement(reverseMDElement(element), remainingTrimLength);

            if (remaining == null)
            {
                remainingTrimLength = 0;
            } else {
                remainingTrimLength = remaining.getKey();
                // A negative remainder means this element was only partly consumed; its leftover
                // is mirrored back, and the loop stops because the remainder is not above zero.
                if (remainingTrimLength < 0)
                {
                    remainingElement = reverseMDElement(remaining.getValue());
                }
            }
            elementIndex--;


        }

        StringBuilder updatedMDTag = new StringBuilder();
        // Elements left of the stopping point are copied unchanged, followed by the leftover of
        // the partly trimmed element, if any.
        for(int i = 0; i <= elementIndex; i++)
            updatedMDTag.append(elements.get(i));
        updatedMDTag.append(remainingElement);

        String result = updatedMDTag.toString().replace("&", "^");
        // MD tag must end with a number
        if (Pattern.matches("[A-Z]", result.substring(result.length()-1)))
        {
            result += "0";
        }

        return result;
    }

    /**
     * Numbers stay as they are, a deletion's bases are reversed after the '&' marker, and a single
     * substitution letter is reversed to itself.
     */
    private String reverseMDElement(String element)
    {
        if (Pattern.matches("[0-9]+", element))
        {
              return element;
        }
        else if (element.startsWith("&"))
        {
            StringBuilder sb = new StringBuilder(element.substring(1));
            return "&" + sb.reverse().toString();
        } else
        {
           StringBuilder sb = new StringBuilder(element);
            return sb.reverse().toString();
        }

    }

    /**
     * Trims from the left end of the MD tag. Example: 5A10 trimmed by 3 gives 2A10, by 5 gives
     * 0A10, and by 6 gives 10.
     */
    private String leftTrimMDTag(String originalMDTag, int leftTrimLength)
    {
        if (leftTrimLength == 0 || originalMDTag == null) return originalMDTag;

        originalMDTag = originalMDTag.replace('^', '&');

        // Define Regex pattern for MD tag elements: numbers, substitutions and deletions
        Pattern mdPattern = Pattern.compile("[0-9]+|([A-Z])|(&[A-Z]+)");
        Matcher mdMatcher = mdPattern.matcher(originalMDTag);

        ArrayList<String> elements = new ArrayList<String>();
        while(mdMatcher.find())
        {
            elements.add(mdMatcher.group());
        }

        int remainingTrimLength = leftTrimLength;
        int elementIndex = 0;
        String remainingElement = ""; // used only if an element is partially trimmed

        Map.Entry<Integer, String> remaining;
        // Each pass consumes one element; the loop stops once the trim is used up exactly or an
        // element is only partly consumed.
        while ((remainingTrimLength > 0) && (elementIndex < elements.size()))
        {
            String element = elements.get(elementIndex);
            remaining = leftTrimMDElement(element, remainingTrimLength);

            if (remaining == null)
            {
                remainingTrimLength = 0;
            } else {
                remainingTrimLength = remaining.getKey();
                if (remainingTrimLength < 0)
                {
                    remainingElement = remaining.getValue();
                }
            }

            elementIndex++;
        }

        StringBuilder updatedMDTag = new StringBuilder();

        // The leftover of a partly trimmed element goes first, followed by the untouched elements
        // after it.
        updatedMDTag.append(remainingElement);

        while (elementIndex < elements.size())
        {
            updatedMDTag.append(elements.get(elementIndex++));
        }

        String result = updatedMDTag.toString().replace("&", "^");
        // A valid MD tag starts with a number, so a leading letter or '^' gets "0" prepended. For
        // example, trimming 1 from 1^ACG5 gives ^ACG5, which becomes 0^ACG5.
        if (!Pattern.matches("[0-9]", result.substring(0,1)))
        {
            result = "0" + result;
        }

        return result;
    }

    /**
     * Trims one MD element from its left end. It returns null when the element is used up exactly,
     * a positive remainder with no text when the element is shorter, and a negative key with the
     * leftover text when the element is longer.
     */
    private Map.Entry<Integer, String> leftTrimMDElement(String element, int trimLength)
    {
        if (Pattern.matches("[0-9]+", element))
        {
            int num = Integer.parseInt(element);
            if (num == trimLength) return null;
            if (num < trimLength) return new AbstractMap.SimpleEntry<Integer, String>(trimLength - num, null);
            // Example: element 10 trimmed by 4 gives key -6 and leftover text "6".
            return new AbstractMap.SimpleEntry<Integer, String>(trimLength - num, num-trimLength+"");
        }
        else if (element.startsWith("&"))
        {
            element = element.substring(1);
            int numBases = element.length();
            if (numBases == trimLength) return null;
            if (numBases < trimLength) return new AbstractMap.SimpleEntry<Integer, String>(trimLength - numBases, null);
            // Example: element &ACG trimmed by 1 gives key -2 and leftover &CG. A deletion counts
            // one reference base per letter.
            return new AbstractMap.SimpleEntry<Integer, String>(trimLength - numBases, "&" + element.substring(trimLength));
        } else
        {
            int numBases = element.length();
            if (numBases == trimLength) return null;
            if (numBases < trimLength) return new AbstractMap.SimpleEntry<Integer, String>(trimLength - numBases, null);
            // A substitution is a single letter, so only the exact-match and shorter cases are
            // reachable with a positive trim length.
            return new AbstractMap.SimpleEntry<Integer, String>(trimLength - numBases, element.substring(trimLength));
        }

    }

    /**
     * Writes every buffered record in comparator order, saves the last record's start and
     * chromosome for the start adjustment in run, then empties the buffer.
     */
    public void writeBuffer(TreeSet<AlignRecord> recordBuffer)
    {
        long s = System.nanoTime();
        Iterator<AlignRecord> ir = recordBuffer.iterator();

        AlignRecord rec;
        while (ir.hasNext())
        {
            rec = ir.next();
            if (rec != null)
            {
                io.output(rec);
            }
            else System.out.println("rec is null");
        }

        if (recordBuffer.size() > 0)
        {
            // Taken from the last record in buffer order; run moves any later read on the same
            // chromosome that begins before this start up to it.
            lastStartSaved= recordBuffer.last().record.getAlignmentStart();
            lastSavedChr = recordBuffer.last().record.getReferenceName();
        }
        recordBuffer.clear();

        long e = System.nanoTime();
        timeForWriting += (e - s);
    }

    /**
     * Finds the BED regions that overlap the read, using the map's key order.
     */
    protected static ArrayList<GenomicRegion> getOverlappingAmplicons(GenomicRegion alignmentRegion, TreeMap<GenomicRegion, BEDLine> bedmap)
    {
        // Only the floor entry is checked below the read's region; higher entries are walked
        // upward until the first one that does not overlap.
        Map.Entry<GenomicRegion, BEDLine> prev_entry = bedmap.floorEntry(alignmentRegion);
        Map.Entry<GenomicRegion, BEDLine> next_entry = bedmap.higherEntry(alignmentRegion);
        ArrayList<GenomicRegion> overlappingAmplicons = new ArrayList<GenomicRegion>();

        // Compare with immediately lower key and add to overlappingAmplicons
        if (prev_entry != null && alignmentRegion.overlap(prev_entry.getKey()))
            overlappingAmplicons.add(prev_entry.getKey());
        while (next_entry != null && alignmentRegion.overlap(next_entry.getKey()))
        {
            overlappingAmplicons.add(next_entry.getKey());
            next_entry = bedmap.higherEntry(next_entry.getKey());
        }

        return overlappingAmplicons;
    }


    /**
     * Picks the amplicon with the highest overlap percentage. A strict comparison keeps the
     * earliest of any tied amplicons, and a null amplicon with 0 is returned when none scores
     * above 0.
     */
    protected static Map.Entry<GenomicRegion, Integer> getMostOverlappingAmplicon(GenomicRegion alignmentRegion, ArrayList<GenomicRegion> amplicons)
    {
        GenomicRegion mostOverlappingAmplicon = null;
        int mostOverlapPercent = 0;
        for (GenomicRegion amplicon : amplicons)
        {
            int overlapPercent = getOverlapPercent(alignmentRegion, amplicon);
            if (mostOverlapPercent < overlapPercent)
            {
                mostOverlappingAmplicon = amplicon;
                mostOverlapPercent = overlapPercent;
            }
        }
        return new AbstractMap.SimpleEntry<GenomicRegion, Integer>(mostOverlappingAmplicon, mostOverlapPercent);
    }

    /**
     * Returns the inclusive overlap length, or 0 across chromosomes. Example: read 100 to 200 and
     * amplicon 150 to 250 give span 150, distances 50 and 50, and 150 - 50 - 50 + 1 = 51.
     */
    protected static int getOverlapSize(GenomicRegion alignmentRegion, GenomicRegion amplicon)
    {
        if (alignmentRegion.getChr().equals(amplicon.getChr()))
        {
            int startDistance = Math.abs(alignmentRegion.getStart() - amplicon.getStart());
            int endDistance = Math.abs(alignmentRegion.getEnd() - amplicon.getEnd());
            int span;
            int absStart = 0;
            int absEnd = 0;
            if (alignmentRegion.getStart() <= amplicon.getStart())
                absStart = alignmentRegion.getStart();
            else
                absStart = amplicon.getStart();

            if (alignmentRegion.getEnd() >= amplicon.getEnd())
                absEnd = alignmentRegion.getEnd();
            else
                absEnd = amplicon.getEnd();
            span = absEnd - absStart;
            return span - startDistance - endDistance + 1;
        }
        return 0;
    }

    /**
     * Uses the same overlap count as getOverlapSize, divided by the amplicon's length and
     * truncated to an int.
     */
    protected static int getOverlapPercent(GenomicRegion alignmentRegion, GenomicRegion amplicon)
    {
        if (alignmentRegion.getChr().equals(amplicon.getChr()))
        {
            int startDistance = Math.abs(alignmentRegion.getStart() - amplicon.getStart());
            int endDistance = Math.abs(alignmentRegion.getEnd() - amplicon.getEnd());
            int span;
            int absStart = 0;
            int absEnd = 0;
            if (alignmentRegion.getStart() <= amplicon.getStart())
                absStart = alignmentRegion.getStart();
            else
                absStart = amplicon.getStart();

            if (alignmentRegion.getEnd() >= amplicon.getEnd())
                absEnd = alignmentRegion.getEnd();
            else
                absEnd = amplicon.getEnd();
            span = absEnd - absStart;
            // Example: an overlap of 51 on an amplicon whose getLength is 100 gives 51.
            // Non-overlapping inputs give zero or a negative value.
            return (int) (100 * ((span - startDistance - endDistance + 1d) / amplicon.getLength()));
        }
        return 0;
    }

    /**
     * Counts the read's bases before the amplicon start. Example: read start 100 and amplicon
     * start 150 give 50; a read starting inside gives 0.
     */
    protected static int calculateLeftTrimLength(GenomicRegion alignmentRegion, GenomicRegion amplicon)
    {
        if (alignmentRegion.getStart() < amplicon.getStart())
            return -(alignmentRegion.getStart() - amplicon.getStart());
        return 0;
    }

    /**
     * Counts the read's bases past the amplicon end. Example: read end 200 and amplicon end 180
     * give 20.
     */
    protected static int calculateRightTrimLength(GenomicRegion alignmentRegion, GenomicRegion amplicon)
    {
        if (alignmentRegion.getEnd() > amplicon.getEnd())
            return alignmentRegion.getEnd() - amplicon.getEnd();
        return 0;
    }

    /**
     * trimLength is counted down only by M, D and N lengths. Insertions before the trim point
     * become soft clips without reducing it. A fully trimmed D or N is dropped, and a partly trimmed
     * one keeps its remainder. Once trimLength reaches 0, the remaining elements are copied unchanged.
     */
    protected static Cigar leftTrimCigar(Cigar oldCigar, int trimLength)
    {
        // Example: 5S10M2D20M trimmed by 12 gives 5S 10S, then the 2D uses up the last 2. Merging
        // gives 15S20M, and the caller moves the start by 12.
        Cigar newCigar = new Cigar();
        for (CigarElement ce : oldCigar.getCigarElements())
        {
            // A negative trim length only shows up as a warning; the remaining elements are copied
            // as they are.
            if (trimLength < 0)
            {
                System.err.println("WARNING: Something went wrong and we trimmed more than allowed");
                newCigar.add(ce);
            }
            // No Trim or already soft or hard clipped - leave
            else if (trimLength == 0 || ce.getOperator().equals(CigarOperator.HARD_CLIP) || ce.getOperator().equals(CigarOperator.SOFT_CLIP))
            {
                newCigar.add(ce);
            }
            // Process if Match or Mismatch
            else if (ce.getOperator().equals(CigarOperator.MATCH_OR_MISMATCH))
            {
                if (trimLength >= ce.getLength())
                {
                    newCigar.add(new CigarElement(ce.getLength(), CigarOperator.SOFT_CLIP));
                    trimLength -= ce.getLength();
                } else if (trimLength < ce.getLength())
                {
                    newCigar.add(new CigarElement(trimLength, CigarOperator.SOFT_CLIP));
                    newCigar.add(new CigarElement(ce.getLength() - trimLength, ce.getOperator()));
                    trimLength = 0;
                }
            }
            // Process if Deletion or skipped region
            else if (ce.getOperator().equals(CigarOperator.DELETION) || ce.getOperator().equals(CigarOperator.N))
            {
                if (trimLength >= ce.getLength())
                    trimLength -= ce.getLength();
                else if (trimLength < ce.getLength())
                {
                    newCigar.add(new CigarElement(ce.getLength() - trimLength, ce.getOperator()));
                    trimLength = 0;
                }
            }
            // Process if Insertion
            else if (ce.getOperator().equals(CigarOperator.INSERTION))
            {
                // Soft clipped.
                newCigar.add(new CigarElement(ce.getLength(), CigarOperator.SOFT_CLIP));
            }
            // All other Operators leave unprocessed
            else
            {
                newCigar.add(ce);
                System.err.println("Warning: Unexpected CIGAR Operator: " + oldCigar.toString());
            }
        }
        // Turning bases into soft clips can leave two S elements next to each other, such as an
        // existing 5S followed by a new 10S, and these are joined into one.
        return mergeSoftClips(newCigar);
    }

    /**
     * Mirrors the CIGAR so the right end comes first, reuses the left-trim rules, then restores
     * the order.
     */
    protected static Cigar rightTrimCigar(Cigar oldCigar, int trimLength)
    {
        Cigar newCigar = reverseCigar(oldCigar);
        newCigar = leftTrimCigar(newCigar, trimLength);
        return reverseCigar(newCigar);
    }

    /**
     * Builds a new CIGAR holding the same elements in reverse order.
     */
    protected static Cigar reverseCigar(Cigar cigar)
    {
        Cigar newCigar = new Cigar();
        for (int i = cigar.numCigarElements() - 1; i >= 0; i--)
        {
            newCigar.add(cigar.getCigarElement(i));
        }
        return newCigar;
    }

    /**
     * Joins runs of consecutive soft clips into one element and leaves every other element and its
     * order unchanged.
     */
    protected static Cigar mergeSoftClips(Cigar c)
    {
        CigarElement lastElement = null;
        Cigar newCigar = new Cigar();
        for (CigarElement ce : c.getCigarElements())
        {
            if (lastElement == null)
                lastElement = ce;
            else if (ce.getOperator().equals(CigarOperator.SOFT_CLIP) && lastElement.getOperator().equals(CigarOperator.SOFT_CLIP))
                lastElement = new CigarElement(ce.getLength() + lastElement.getLength(), CigarOperator.SOFT_CLIP);
            else
            {
                newCigar.add(lastElement);
                lastElement = ce;
            }
        }
        // The loop always holds back one element, so the last one is added here.
        newCigar.add(lastElement);
        return newCigar;
    }


    /**
     * Shortens an element by trimLength. Example: 10M trimmed by 4 gives 6M, and a trim of 10 or
     * more gives null.
     */
    protected static CigarElement trimCigar(CigarElement ce, int trimLength, boolean b)
    {
        int newsize = ce.getLength() - trimLength;                          //calculate new trimmed size
        if (newsize <= 0)                                                    //if new size is 0 or negative return null
            return null;
        return new CigarElement(newsize, ce.getOperator());                 // create a new CigarElement with the new size
    }

    /**
     * Returns null when the input has no further records; run checks hasNextAlignRecord before
     * calling.
     */
    private AlignRecord getNextAlignRecord() throws Exception
    {

        if (io.hasNextAlignRecord())
        {
            return io.getNextAlignRecord();
        }
        return null;
    }

    /**
     * Copies bytes in 1 KB chunks; FileOutputStream replaces any existing f2, and
     * try-with-resources closes both streams even on error.
     */
    private static void copyFile(File f1, File f2) throws IOException
    {
        try (FileInputStream in = new FileInputStream(f1); FileOutputStream out = new FileOutputStream(f2))
        {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
        }
    }
}
