/*
 * Unit tests for TRIMP's static helpers that find which BED intervals an aligned region overlaps,
 * measure that overlap and the distance beyond each end of an interval, and rewrite CIGARs by
 * merging, reversing and trimming them. setUp builds six chr22 intervals, indexes them in a
 * TreeMap under GenomicRegionCompare, and defines five alignment regions. JUnit reruns setUp
 * before every test, so no test sees another test's state. The overlap and trim-length tests all
 * read these fixtures, and their expected numbers treat both ends of a region as inclusive. The
 * CIGAR tests build their own Cigar objects and compare the string forms before and after each
 * call.
 */
package org.welvonix.ampliseq.trimp;

import java.util.ArrayList;
import java.util.TreeMap;

import net.sf.samtools.Cigar;
import net.sf.samtools.CigarElement;
import net.sf.samtools.CigarOperator;

import org.welvonix.variant.utils.io.BED.BEDLine;
import static org.junit.Assert.assertEquals;
import org.junit.Before;
import org.junit.Test;

public class TRIMPTest {

	/**
	 * bedLine1 (222-272) and bedLine2 (252-292) overlap each other, so alignments around them hit
	 * two intervals at once.
	 */
	BEDLine bedLine1;
	BEDLine bedLine2;

	/**
	 * bedLine4 (302-396) and bedLine3 (322-422) overlap each other. bedLine5 and bedLine6 start
	 * after 350, the furthest alignment end, so no expected list includes them.
	 */
	BEDLine bedLine3;
	BEDLine bedLine4;
	BEDLine bedLine5;
	BEDLine bedLine6;

	/**
	 * Keys are GenomicRegions built from each BEDLine's chromosome, start and end. This map is
	 * what getOverlappingAmplicons searches.
	 */
	TreeMap<GenomicRegion, BEDLine> bedmap;
	
	/**
	 * alignment1 ends inside bedLine1 only. alignment2 ends inside both bedLine1 and bedLine2, and
	 * alignment3 ends past both. alignment4 starts inside bedLine1. alignment5 touches the last
	 * base of bedLine2 and runs into bedLine4 and bedLine3.
	 */
	GenomicRegion alignment1;
	GenomicRegion alignment2;
	GenomicRegion alignment3;
	GenomicRegion alignment4;
	GenomicRegion alignment5;
	
	@Before
	public void setUp() throws Exception {
		bedLine1 = new BEDLine.Builder("chr22", 222, 272).build();
		bedLine2 = new BEDLine.Builder("chr22", 252, 292).build();
		bedLine3 = new BEDLine.Builder("chr22", 322, 422).build();
		bedLine4 = new BEDLine.Builder("chr22", 302, 396).build();
		bedLine5 = new BEDLine.Builder("chr22", 402, 482).build();
		bedLine6 = new BEDLine.Builder("chr22", 502, 602).build();

		// bedLine3 (start 322) is put before bedLine4 (start 302), yet the overlap test expects
		// bedLine4 first, so the expected result order follows start position rather than the
		// order of these put calls.
		bedmap = new TreeMap<GenomicRegion, BEDLine>(new GenomicRegionCompare());
		bedmap.put(new GenomicRegion(bedLine1.getChromosome(), bedLine1.getStart(), bedLine1.getEnd()), bedLine1);
		bedmap.put(new GenomicRegion(bedLine2.getChromosome(), bedLine2.getStart(), bedLine2.getEnd()), bedLine2);
		bedmap.put(new GenomicRegion(bedLine3.getChromosome(), bedLine3.getStart(), bedLine3.getEnd()), bedLine3);
		bedmap.put(new GenomicRegion(bedLine4.getChromosome(), bedLine4.getStart(), bedLine4.getEnd()), bedLine4);
		bedmap.put(new GenomicRegion(bedLine5.getChromosome(), bedLine5.getStart(), bedLine5.getEnd()), bedLine5);
		bedmap.put(new GenomicRegion(bedLine6.getChromosome(), bedLine6.getStart(), bedLine6.getEnd()), bedLine6);
		
		alignment1 = new GenomicRegion("chr22", 200, 250);
		alignment2 = new GenomicRegion("chr22", 200, 270);
		alignment3 = new GenomicRegion("chr22", 200, 295);
		alignment4 = new GenomicRegion("chr22", 230, 300);
		alignment5 = new GenomicRegion("chr22", 292, 350);
	}

	/**
	 * Each assertion compares a result with a freshly built GenomicRegion(bedLine), so
	 * GenomicRegion equality must be by value. alignment1 (200-250) ends before bedLine2 starts at
	 * 252, so only bedLine1 is expected.
	 */
	@Test
	public void testGetOverlappingAmplicons()
	{
		ArrayList<GenomicRegion> overlappingAmplicons1 = TRIMP.getOverlappingAmplicons(alignment1, bedmap);

		assertEquals(overlappingAmplicons1.get(0), new GenomicRegion(bedLine1));

		ArrayList<GenomicRegion> overlappingAmplicons2 = TRIMP.getOverlappingAmplicons(alignment2, bedmap);

		assertEquals(overlappingAmplicons2.get(0), new GenomicRegion(bedLine1));
		assertEquals(overlappingAmplicons2.get(1), new GenomicRegion(bedLine2));

		ArrayList<GenomicRegion> overlappingAmplicons3 = TRIMP.getOverlappingAmplicons(alignment3, bedmap);

		assertEquals(overlappingAmplicons3.get(0), new GenomicRegion(bedLine1));
		assertEquals(overlappingAmplicons3.get(1), new GenomicRegion(bedLine2));

		ArrayList<GenomicRegion> overlappingAmplicons4 = TRIMP.getOverlappingAmplicons(alignment4, bedmap);

		assertEquals(overlappingAmplicons4.get(0), new GenomicRegion(bedLine1));
		assertEquals(overlappingAmplicons4.get(1), new GenomicRegion(bedLine2));

		// alignment5 (292-350) shares base 292 with bedLine2 and reaches bedLine4 and bedLine3.
		// Indexes 0, 1 and 2 are expected in ascending start order: 252, 302, 322.
		ArrayList<GenomicRegion> overlappingAmplicons5 = TRIMP.getOverlappingAmplicons(alignment5, bedmap);

		assertEquals(overlappingAmplicons5.get(0), new GenomicRegion(bedLine2));
		assertEquals(overlappingAmplicons5.get(2), new GenomicRegion(bedLine3));
		assertEquals(overlappingAmplicons5.get(1), new GenomicRegion(bedLine4));
	}
	
	/**
	 * Each expected value equals the smaller end minus the larger start plus one. For example,
	 * alignment1 (200-250) against bedLine1 (222-272) gives 250 - 222 + 1 = 29.
	 */
	@Test
	public void testGetOverlapSize()
	{
		assertEquals(29, TRIMP.getOverlapSize(alignment1, new GenomicRegion(bedLine1)));
		assertEquals(49, TRIMP.getOverlapSize(alignment2, new GenomicRegion(bedLine1)));
		assertEquals(19, TRIMP.getOverlapSize(alignment2, new GenomicRegion(bedLine2)));
		
		assertEquals(51, TRIMP.getOverlapSize(alignment3, new GenomicRegion(bedLine1)));
		assertEquals(41, TRIMP.getOverlapSize(alignment3, new GenomicRegion(bedLine2)));
		
		assertEquals(43, TRIMP.getOverlapSize(alignment4, new GenomicRegion(bedLine1)));
		assertEquals(41, TRIMP.getOverlapSize(alignment4, new GenomicRegion(bedLine2)));
		
		// alignment5 and bedLine2 share only base 292, and that counts as an overlap of 1, so
		// intervals that merely touch still overlap.
		assertEquals(1, TRIMP.getOverlapSize(alignment5, new GenomicRegion(bedLine2)));
		assertEquals(29, TRIMP.getOverlapSize(alignment5, new GenomicRegion(bedLine3)));
		assertEquals(49, TRIMP.getOverlapSize(alignment5, new GenomicRegion(bedLine4)));

	}

	/**
	 * Each expected value is the interval start minus the alignment start when that is positive,
	 * otherwise 0. alignment2 against bedLine2 gives 252 - 200 = 52. alignment4 starts at 230,
	 * inside bedLine1 (start 222), so it expects 0.
	 */
	@Test
	public void testLeftTrimLength()
	{
		assertEquals(22, TRIMP.calculateLeftTrimLength(alignment1, new GenomicRegion(bedLine1)));
		
		assertEquals(22, TRIMP.calculateLeftTrimLength(alignment2, new GenomicRegion(bedLine1)));
		assertEquals(52, TRIMP.calculateLeftTrimLength(alignment2, new GenomicRegion(bedLine2)));

		assertEquals(22, TRIMP.calculateLeftTrimLength(alignment3, new GenomicRegion(bedLine1)));
		assertEquals(52, TRIMP.calculateLeftTrimLength(alignment3, new GenomicRegion(bedLine2)));
		
		assertEquals(0, TRIMP.calculateLeftTrimLength(alignment4, new GenomicRegion(bedLine1)));
		assertEquals(22, TRIMP.calculateLeftTrimLength(alignment4, new GenomicRegion(bedLine2)));
		
		// alignment5 starts at 292, past bedLine2's start of 252, so it expects 0. Against
		// bedLine3 it gives 322 - 292 = 30, and against bedLine4 it gives 302 - 292 = 10.
		assertEquals(0, TRIMP.calculateLeftTrimLength(alignment5, new GenomicRegion(bedLine2)));
		assertEquals(30, TRIMP.calculateLeftTrimLength(alignment5, new GenomicRegion(bedLine3)));
		assertEquals(10, TRIMP.calculateLeftTrimLength(alignment5, new GenomicRegion(bedLine4)));
	}
	
	/**
	 * Each expected value is the alignment end minus the interval end when that is positive,
	 * otherwise 0. alignment3 (end 295) gives 295 - 272 = 23 against bedLine1 and 295 - 292 = 3
	 * against bedLine2.
	 */
	@Test
	public void testRightTrimLength()
	{
		assertEquals(0, TRIMP.calculateRightTrimLength(alignment1, new GenomicRegion(bedLine1)));
		
		assertEquals(0, TRIMP.calculateRightTrimLength(alignment2, new GenomicRegion(bedLine1)));
		assertEquals(0, TRIMP.calculateRightTrimLength(alignment2, new GenomicRegion(bedLine2)));

		assertEquals(23, TRIMP.calculateRightTrimLength(alignment3, new GenomicRegion(bedLine1)));
		assertEquals(3,  TRIMP.calculateRightTrimLength(alignment3, new GenomicRegion(bedLine2)));
		
		assertEquals(28, TRIMP.calculateRightTrimLength(alignment4, new GenomicRegion(bedLine1)));
		assertEquals(8, TRIMP.calculateRightTrimLength(alignment4, new GenomicRegion(bedLine2)));
		
		// alignment5 runs 350 - 292 = 58 bases past bedLine2. It ends before bedLine3 (422) and
		// bedLine4 (396), so both of those expect 0.
		assertEquals(58, TRIMP.calculateRightTrimLength(alignment5, new GenomicRegion(bedLine2)));
		assertEquals(0, TRIMP.calculateRightTrimLength(alignment5, new GenomicRegion(bedLine3)));
		assertEquals(0, TRIMP.calculateRightTrimLength(alignment5, new GenomicRegion(bedLine4)));
	}
	/**
	 * The first string check confirms that Cigar.add keeps consecutive soft clips as separate
	 * elements. mergeSoftClips is expected to sum adjacent soft clips (5S10S becomes 15S) while
	 * hard clips and all other elements keep their places and lengths.
	 */
	@Test 
	public void testMergeSoftClips()
	{
		Cigar testCigar = new Cigar();
		testCigar.add(new CigarElement(5, CigarOperator.HARD_CLIP));
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(10, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(5, CigarOperator.HARD_CLIP));
		
		assertEquals("5H5S10S50M5S5H", testCigar.toString());
		
		Cigar mergedCigar = TRIMP.mergeSoftClips(testCigar);
		
		assertEquals("5H15S50M5S5H", mergedCigar.toString());
		
		// Without hard clips, the leading 5S and 10S still merge into 15S, and the lone trailing
		// 5S is kept as it is.
		testCigar = new Cigar();
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(10, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		
		assertEquals("5S10S50M5S", testCigar.toString());
		
		mergedCigar = TRIMP.mergeSoftClips(testCigar);
		
		assertEquals("15S50M5S", mergedCigar.toString());
		
		testCigar = new Cigar();
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(10, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(2, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(10, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		
		assertEquals("5S10S2S50M5I50M5D50M5S10S5S", testCigar.toString());
		
		mergedCigar = TRIMP.mergeSoftClips(testCigar);
		assertEquals("17S50M5I50M5D50M20S", mergedCigar.toString());

		
	}
	
	/**
	 * Only the element order is expected to flip, with every operator and length unchanged.
	 * 2S...5S becomes 5S...2S, and 5I and 5D swap sides around the middle 50M.
	 */
	@Test
	public void testReverseCigar()
	{
		Cigar testCigar = new Cigar();
		testCigar.add(new CigarElement(2, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		
		assertEquals("2S50M5I50M5D50M5S", testCigar.toString());
		
		Cigar reversedCigar = TRIMP.reverseCigar(testCigar);
		
		assertEquals("5S50M5D50M5I50M2S", reversedCigar.toString());
	}
	
	/**
	 * In these expectations the trim length counts reference bases. The read bases under them join
	 * the leading soft clip. In the first case, 10 bases of the first 50M move into the clip: 2S
	 * plus 10 gives 12S, leaving 40M.
	 */
	@Test 
	public void testLeftTrimCigar()
	{
		
		Cigar testCigar = new Cigar();
		testCigar.add(new CigarElement(2, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		
		assertEquals("2S50M5I50M5D50M5S", testCigar.toString());
		
		Cigar trimmedCigar = TRIMP.leftTrimCigar(testCigar, 10);
		
		assertEquals("12S40M5I50M5D50M5S", trimmedCigar.toString());
		
		testCigar = new Cigar();
		testCigar.add(new CigarElement(2, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(3, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		
		assertEquals("2S3M5I5D50M5I50M5D50M5S", testCigar.toString());
		
		// Trace: 3M takes 3 reference bases and 3 read bases. 5I adds 5 read bases but no
		// reference bases. 5D takes 5 reference bases but no read bases. The last 2 come from the
		// 50M. The clip becomes 2 + 3 + 5 + 2 = 12S, 48M remains, and the deletion disappears.
		trimmedCigar = TRIMP.leftTrimCigar(testCigar, 10);
		
		assertEquals("12S48M5I50M5D50M5S", trimmedCigar.toString());

		
		testCigar = new Cigar();
		testCigar.add(new CigarElement(10, CigarOperator.HARD_CLIP));
		testCigar.add(new CigarElement(2, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(3, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		
		assertEquals("10H2S3M5I5D50M5I50M5D50M5S", testCigar.toString());
		
		// The leading hard clip stays first, and the soft clip grows after it. The trace is the
		// same as above, giving 10H12S48M.
		trimmedCigar = TRIMP.leftTrimCigar(testCigar, 10);
		
		assertEquals("10H12S48M5I50M5D50M5S", trimmedCigar.toString());
		
		testCigar = new Cigar();
		testCigar.add(new CigarElement(10, CigarOperator.HARD_CLIP));
		testCigar.add(new CigarElement(2, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(5, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		
		// Handle HardClipping!
		assertEquals("10H2S5M5I5D50M5I50M5D50M5S", testCigar.toString());
		
		// 5M plus 5D use exactly 10 reference bases, so the trim stops on an element boundary. The
		// clip becomes 2 + 5 + 5 = 12S and the 50M stays whole.
		trimmedCigar = TRIMP.leftTrimCigar(testCigar, 10);
		
		assertEquals("10H12S50M5I50M5D50M5S", trimmedCigar.toString());
		
		testCigar = new Cigar();
		testCigar.add(new CigarElement(10, CigarOperator.HARD_CLIP));
		testCigar.add(new CigarElement(2, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(6, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		
		// Handle HardClipping!
		assertEquals("10H2S6M5I5D50M5I50M5D50M5S", testCigar.toString());
		
		// With 6M, the trim reaches only 4 bases into the 5D. The clip becomes 2 + 6 + 5 = 13S,
		// and the remaining 1D is expected right after the soft clip.
		trimmedCigar = TRIMP.leftTrimCigar(testCigar, 10);
		
		assertEquals("10H13S1D50M5I50M5D50M5S", trimmedCigar.toString());
	}
	
	/**
	 * rightTrimCigar works the same way from the end, growing the trailing soft clip. Here 10
	 * bases of the last 50M move into the clip: 5S plus 10 gives 15S, leaving 40M.
	 */
	@Test
	public void testRightTrimCigar()
	{
		Cigar testCigar = new Cigar();
		testCigar.add(new CigarElement(2, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		
		assertEquals("2S50M5I50M5D50M5S", testCigar.toString());
		
		Cigar trimmedCigar = TRIMP.rightTrimCigar(testCigar, 10);
		
		assertEquals("2S50M5I50M5D40M15S", trimmedCigar.toString());
		
		testCigar = new Cigar();
		testCigar.add(new CigarElement(2, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(3, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(4, CigarOperator.DELETION));
		testCigar.add(new CigarElement(5, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		
		assertEquals("2S3M5I5D50M5I50M5D50M4D5M5S", testCigar.toString());
		
		// From the right, 5M gives 5 reference and 5 read bases, 4D gives 4 reference bases and no
		// read bases, and 1 more comes from the 50M. The clip becomes 5 + 5 + 1 = 11S, 49M
		// remains, and the 4D is dropped.
		trimmedCigar = TRIMP.rightTrimCigar(testCigar, 10);
		
		assertEquals("2S3M5I5D50M5I50M5D49M11S", trimmedCigar.toString());
		
		testCigar = new Cigar();
		testCigar.add(new CigarElement(2, CigarOperator.SOFT_CLIP));
		testCigar.add(new CigarElement(3, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.DELETION));
		testCigar.add(new CigarElement(50, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(4, CigarOperator.INSERTION));
		testCigar.add(new CigarElement(5, CigarOperator.MATCH_OR_MISMATCH));
		testCigar.add(new CigarElement(5, CigarOperator.SOFT_CLIP));
		
		assertEquals("2S3M5I5D50M5I50M5D50M4I5M5S", testCigar.toString());
		
		// 5M gives 5 bases, 4I adds 4 read bases with no reference bases, and the remaining 5 come
		// from the 50M. The clip becomes 5 + 5 + 4 + 5 = 19S, leaving 45M.
		trimmedCigar = TRIMP.rightTrimCigar(testCigar, 10);
		
		assertEquals("2S3M5I5D50M5I50M5D45M19S", trimmedCigar.toString());
		
	}
	
	/**
	 * Prints a heading naming the alignment, then each overlapping region's toString on its own
	 * line.
	 */
	public void printOverlap(GenomicRegion aln1, ArrayList<GenomicRegion> overlappingAmplicons)
	{
		System.out.println("Overlapping Regions for " + aln1.toString());
		for ( GenomicRegion gr : overlappingAmplicons )
		{
			System.out.println(gr);
		}
	}
}
