/*
 * Writes a BED with a browser line, a track line, a comment and a blank line before one six-column
 * data line, and checks that only the data line yields a region.
 */
package org.welvonix.variant.utils.io.BED;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BEDReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testOnlyDataLinesGiveRegions() throws Exception
	{
		File bed = tmp.newFile("regions.bed");
		Files.write(bed.toPath(), "browser position chr1:1-200\ntrack name=amplicons\n# comment\n\nchr1\t20\t80\tamp1\t0\t+\n".getBytes());

		Iterator<BEDLine> lines = new BEDReader(bed).iterator();
		BEDLine line = lines.next();
		// Start and end come back as written, 20 and 80, without the name, score and strand
		// columns.
		assertEquals("chr1 20 80", line.getChromosome() + " " + line.getStart() + " " + line.getEnd());
		assertFalse(lines.hasNext());
	}
}
