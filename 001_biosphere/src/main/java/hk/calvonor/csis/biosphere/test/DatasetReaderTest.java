/*
 * Reads a HARP dataset through a chain of readers and writes the records back out in HARP format
 * under a derived name. A HARPDatasetReader is wrapped by a ColumnMeanCentreTransformer, which is
 * in turn wrapped by a ColumnStandardizer. Records are pulled from the outermost reader until it
 * returns null, and that reader's DatasetInfo is handed to the writer.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.ColumnMeanCentreTransformer;
import hk.calvonor.csis.biosphere.datasetreader.ColumnStandardizer;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReader;
import hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader;
import hk.calvonor.csis.biosphere.datasetwriter.DatasetWriter;
import hk.calvonor.csis.biosphere.datasetwriter.HARPDatasetWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Tests the datasetreader facility
 */
public class DatasetReaderTest
{
    public static void main( String[] args ) throws IOException
    {
        File inputFile = new File( args[ 0 ] );
        DatasetReader hdr = new ColumnStandardizer( new ColumnMeanCentreTransformer( new HARPDatasetReader( inputFile ) ) );
        DatasetInfo di = hdr.getDatasetInfo();
        
        List recordList = new ArrayList();
        
        Record record = hdr.readRecord();
        while ( record != null )
        {
            recordList.add( record );
            record = hdr.readRecord();
        }
        hdr.close();
        
        // Drops the last five characters and appends ".std.data", so "yeast.data" becomes
        // "yeast.std.data". The suffix is not checked and only the bare name is kept, so the file
        // lands in the working directory, and a name shorter than five characters throws.
        File outputFile = new File( inputFile.getName().substring( 0, inputFile.getName().length() - ".data".length() ) + ".std.data" );
        
        DatasetWriter dw = new HARPDatasetWriter( outputFile, di );
        dw.writeDataset( recordList );        
        dw.close();
    }
}
