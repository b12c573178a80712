/*
 * Tags each record of a HARP dataset with the classes listed for its gene in a separate text file.
 * Records are read in order, and their uppercased NAME values are mapped to record positions. The
 * class file is then scanned line by line, keeping the latest group and subgroup header lines.
 * Each gene line whose name is in the map appends "group - subGroup" to that record's entry, and
 * the result is printed as one line per record index.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReader;
import hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Links the gene names in the dataset with their class, given an input file of the gene name
 * to class mapping. Prints the classes of each gene in the dataset
 * 
 */
public class GeneClassMatcher
{
    public static void main( String[] args ) throws Exception
    {
        File datasetFile = new File( args[ 0 ] );
        DatasetReader reader = new HARPDatasetReader( datasetFile );
        reader.getDatasetInfo();
        
        List dataset = new ArrayList();
        Map geneNameMap = new HashMap();
        
        Record record = reader.readRecord();
        int count = 0;
        while ( record != null )
        {
            dataset.add( record );
            // A duplicated name keeps only its last position, so its classes attach to the last
            // record carrying that name.
            geneNameMap.put( record.getMetaData( "NAME" ).toUpperCase(), new Integer( count ) );
            record = reader.readRecord();
            count++;
        }
        reader.close();
        
        File classFile = new File( args[ 1 ] );
        LineNumberReader classListLNR = new LineNumberReader( new FileReader( classFile ) );
        
        String group = null;
        String subGroup = null;
        Object geneClass = null;
        String[] classList = new String[ count ];
        Arrays.fill( classList, "" );
        
        String line = classListLNR.readLine();
        while ( line != null )
        {
            // Group header lines start with "(" and lose that character plus their last seven;
            // subgroup lines start with "." and lose their first two characters, so ". Foo" gives
            // "Foo".
            if ( line.length() == 0 || line.equalsIgnoreCase( "none" ) )
            {
                // skip empty and "none" lines
            }
            // top-level class
            else if ( line.startsWith( "(" ) )
                group = line.substring( 1, line.length() - 7 );
            else if ( line.startsWith( "." ) )
                subGroup = line.substring( 2 );
            else
            {
                // The gene name is the text before the first space; on a line with no space,
                // indexOf returns -1 and substring throws. Gene lines that come before any header
                // append "null - null".
                String name = line.substring( 0, line.indexOf( " " ) ).toUpperCase();
                Integer index = ( Integer ) geneNameMap.get( name );
                
                // Genes absent from the dataset are ignored; a further match is joined with ", ",
                // giving for example "A - B, C - D".
                if ( index != null )
                    classList[ index.intValue() ] += ( classList[ index.intValue() ].length() > 0 ? ", " : "" ) + ( group + " - " + subGroup );
            }
            
            line = classListLNR.readLine();
        }
        classListLNR.close();

        // output the classes of the genes
        for ( int i = 0; i < count; i++ )
            System.out.println( i + "\t" + classList[ i ] );
    }
}
