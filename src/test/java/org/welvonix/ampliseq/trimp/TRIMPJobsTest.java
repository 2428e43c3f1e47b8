/*
 * Runs TRIMP on the example reads, reference and amplicon BED, both directly and through main in a
 * child JVM. testTrim reads the output back and compares each record's name, start, CIGAR and MD
 * tag in file order. The two main tests inspect what runMain captured from stderr, and runMain
 * also requires exit status 0.
 */
package org.welvonix.ampliseq.trimp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.samtools.SAMFileReader;
import net.sf.samtools.SAMRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TRIMPJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File reads = new File("example/reads.sam");
	File reference = new File("example/reference.fasta");
	File bed = new File("example/amplicons.bed");

	@Test
	public void testTrim() throws Exception
	{
		File output = new File(tmp.getRoot(), "out.bam");
		new TRIMP(reads, output, reference, bed, 25, 25).run();

		List<String> written = new ArrayList<String>();
		// Reading back in file order makes the list check record order too; an absent MD tag
		// concatenates as null.
		for (SAMRecord r : new SAMFileReader(output))
			written.add(r.getReadName() + " " + r.getAlignmentStart() + " " + r.getCigarString() + " " + r.getAttribute("MD"));
		// Clipped bases show as S, and each MD covers only the M and D part: 10T39 is 10+1+39 = 50
		// bases for 50M, and 45^AGTGT0 spans 45M5D.
		assertEquals(Arrays.asList(
				"deletion_right_trimmed 31 45M5D13S 45^AGTGT0",
				"right_trimmed 31 50M10S 10T39",
				"left_trimmed 61 10S50M 50",
				"no_md_left_trimmed 61 10S50M null",
				"single_amplicon 145 40M 40",
				"single_amplicon_2 145 40M 40"), written);
	}

	@Test
	public void testWrongArgumentCountPrintsUsage() throws Exception
	{
		// Three arguments is neither 4 nor 6, yet main must still exit 0 after printing its usage.
		String err = runMain("a", "b", "c");
		assertTrue(err.contains(TRIMP.getVersion()));
		assertTrue(err.contains("Required 4 or 6 parameters"));
	}

	@Test
	public void testInputThatCannotBeOpenedIsCopied() throws Exception
	{
		File input = tmp.newFile("input.bam");
		// Text under a .bam name cannot be opened as SAM/BAM, which leads main to the copy path.
		Files.write(input.toPath(), "not a BAM file\n".getBytes());
		File output = new File(tmp.getRoot(), "out.bam");

		String err = runMain(input.getPath(), output.getPath(), reference.getPath(), bed.getPath());
		assertTrue(err.contains("Trim Failure. Unable to create IO to this bam."));
		assertTrue(err.contains("Trim copied original BAM file as output."));
		// The output must be a byte-for-byte copy of the input.
		assertArrayEquals(Files.readAllBytes(input.toPath()), Files.readAllBytes(output.toPath()));
	}

	/**
	 * Runs TRIMP's main in a child JVM, since it ends in System.exit; checks the exit status is 0
	 * and returns what it printed on stderr.
	 */
	private String runMain(String... args) throws Exception
	{
		// Uses this JVM's java binary and class path, so the child finds TRIMP and its libraries.
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), TRIMP.class.getName()));
		command.addAll(Arrays.asList(args));
		File err = new File(tmp.getRoot(), "stderr");
		Process process = new ProcessBuilder(command).redirectOutput(new File(tmp.getRoot(), "stdout")).redirectError(err).start();
		assertEquals(0, process.waitFor());
		return new String(Files.readAllBytes(err.toPath()));
	}
}
