/*
 * Checks that SAMRecordIO's constructor refuses a reference dictionary that disagrees with the
 * input's header.
 */
package org.welvonix.sam2fs.io;

import static org.junit.Assert.assertThrows;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.sf.samtools.SAMSequenceDictionary;
import net.sf.samtools.SAMSequenceRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SAMRecordIOTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testRefusesReferenceOfOtherSequences()
	{
		final List<File> input = Arrays.asList(new File("example/reads.sam"));
		final List<File> output = Arrays.asList(new File(tmp.getRoot(), "out.bam"));
		// The example's header holds chr1 of length 200: another name or another length is refused.
		for (final SAMSequenceRecord other : Arrays.asList(new SAMSequenceRecord("chr2", 200), new SAMSequenceRecord("chr1", 201)))
		{
			// Each dictionary differs from the header in name alone or in length alone, so either
			// field by itself must make the constructor throw; the other arguments are what TRIMP
			// passes.
			assertThrows(IllegalArgumentException.class,
					() -> new SAMRecordIO(input, output, null, "0.0", false, new SAMSequenceDictionary(Arrays.asList(other))));
		}
	}
}
