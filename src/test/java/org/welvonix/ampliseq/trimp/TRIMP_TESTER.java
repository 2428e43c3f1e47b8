/*
 * Runs one full trimming pass by hand: builds a TRIMP from an input BAM, an output BAM path, a
 * reference FASTA, a BED file and two integer arguments of 25, then calls run.
 */
package org.welvonix.ampliseq.trimp;

import java.io.File;

public class TRIMP_TESTER {
	public static void main(String[] args) throws Exception
	{
		File inputFile = new File("/Users/jdoe/BC3_IONT_VAL_TEST4-2_IONT_VAL_TEST4-2_LT.bam");
		
		File outputFile = new File("/Users/jdoe/BC3_IONT_VAL_TEST4-2_IONT_VAL_TEST4-2_LT_TRIMMED.bam");
		
		File referenceFile = new File("/Users/jdoe/Desktop/plugins/data/hg19.fasta");
		
		File bedFile = new File("/Users/jdoe/HSMv12.1_reqions_NO_JAK2_NODUP.bed");
		
		TRIMP trimp = new TRIMP(inputFile, outputFile, referenceFile, bedFile, 25, 25);
		
		trimp.run();
	}
}
