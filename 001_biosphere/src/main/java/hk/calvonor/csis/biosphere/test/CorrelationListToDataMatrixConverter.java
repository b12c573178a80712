package hk.calvonor.csis.biosphere.test;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * 
 *
 * Creates a HARP dataset file from a given correlation list file
 */
public class CorrelationListToDataMatrixConverter
{
    /**
     * Creates a HARP dataset file from a given correlation list file
     * 
     */
    public static void main( String[] args )
    {
        try
        {    
            File correlationListFile = new File( args[ 0 ] );
            
            // read the file and find all the unique genes
            LineNumberReader lnr = new LineNumberReader( new FileReader( correlationListFile ) );
            HashSet uniqueGenes = new HashSet();
            try
            {
            String line = lnr.readLine();
            while ( line != null )
            {
                // Each line is split on single spaces. Only the first two tokens are gene names
                // and the rest are ignored. A line with fewer than two tokens throws before any
                // output file is opened.
                StringTokenizer st = new StringTokenizer( line, " ", false );
                // The HashSet keeps a gene that appears on many lines only once.
                uniqueGenes.add( st.nextToken() );
                uniqueGenes.add( st.nextToken() );
                
                line = lnr.readLine();
            }
            }
            finally
            {
                lnr.close();
            }
            
            // write all the unique genes to HARP format
            File harpDatasetFile = new File( args[ 1 ] );
            PrintWriter harpDatasetPW = new PrintWriter( new FileWriter( harpDatasetFile ) );

            // output header only
            harpDatasetPW.println( "HEADER\tNAME\tn" );
            
            // HashSet iteration order is unspecified, so the gene rows do not follow the input
            // order.
            for ( Iterator i = uniqueGenes.iterator(); i.hasNext(); )
                harpDatasetPW.println( "\t" + i.next() + "\t0" );

            harpDatasetPW.close();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
}
