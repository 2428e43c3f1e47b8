package org.welvonix.variant.utils.io.BED;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the regions of a BED file: one BEDLine per data line, from its first three tab-separated
 * columns. Further columns are ignored; track, browser, comment and blank lines give no region.
 */
public class BEDReader
{
    private List<BEDLine> lines = new ArrayList<BEDLine>();

    public BEDReader(File bed) throws IOException
    {
        for (String line : Files.readAllLines(bed.toPath()))
        {
            if (line.trim().isEmpty() || line.startsWith("track") || line.startsWith("browser") || line.startsWith("#"))
                continue;
            String[] columns = line.split("\t");
            lines.add(new BEDLine.Builder(columns[0], Integer.parseInt(columns[1]), Integer.parseInt(columns[2])).build());
        }
    }

    public Iterator<BEDLine> iterator()
    {
        return lines.iterator();
    }
}
