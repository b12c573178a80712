/*
 * Prints rescaled values for a fixed set of clusters from one HARP dataset, one block per cluster.
 * The arrays clusterIds, clusterRecords and clusterAttributes are parallel: entry i names a
 * cluster, the record positions in it and the attribute indices to print. All records are loaded
 * into a list, and the global minimum and maximum across every numeric attribute are taken from
 * DatasetInfo. Each selected value is then rescaled into the range 0 to 1 with those bounds.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReader;
import hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class produces the plots needed for the JBI yeast figure
 */
public class JBIYeastFigurePlotter
{
    public static void main( String[] args ) throws Exception
    {
        // get the .data file
        File dataFile = new File( "D:/someuser/MPhil/Research/OwnWork/HARP/Datasets/MixedDatasets/cc.HARP.rmc.plusinv.data" );
        
        // get all the clusters here: 
        // 6, 54, 216, 214, 211, 3, 35, 5, 72, 209, 7, 230
        int[] clusterIds = new int[] { 6, 54, 216, 214, 211, 3, 35, 5, 72, 209, 7, 230 };
        // Record numbers are zero-based positions in the order the reader returns records, and
        // each must be below the record count or records.get throws.
        int[][] clusterRecords = new int[][] { 
                new int[] { 1226, 2479, 2510, 2540, 2658 },
                new int[] { 243, 282, 1014, 1134, 1218, 1865, 2383, 2754, 2785 },
                new int[] { 958, 1229, 1354, 1375, 1376, 1402, 1644, 2625 },
                new int[] { 2476, 2559, 575, 799, 1371, 1595, 2003, 2582 },
                new int[] { 272, 344, 458, 1375, 1644, 2214, 2606, 2637, 2758 },
                new int[] { 274, 1291, 1373, 2074, 2248, 2475, 2655, 2714 },
                new int[] { 698, 798, 927, 952, 1013, 1027, 1134, 1186, 1254, 1339, 1392, 1770, 1947, 2042, 2188, 2195, 2342, 2383, 2468, 2500, 2754 },
                new int[] { 367, 1152, 1218, 1310, 1673, 2524, 2785 },
                new int[] { 2020, 2164, 2476, 2786, 398, 575, 1075, 1142, 2358, 2417 },
                new int[] { 1230, 300, 543, 1154, 1720 },
                new int[] { 253, 421, 959, 2587, 2817, 1397 },
                new int[] { 227, 593, 1390, 1917, 2320, 2353, 2652, 2653 }
        };
        // Attribute indices are zero-based and must be below getAttrCount; the largest used here
        // is 16. The order within each row sets the column order of the output.
        int[][] clusterAttributes = new int[][] {
                new int[] { 2, 3, 5, 7, 8, 9, 10, 12, 15 },
                new int[] { 3, 4, 5, 8, 9, 13, 15, 16 },
                new int[] { 2, 8, 9, 10, 11, 14 },
                new int[] { 2, 3, 5, 6, 9, 10, 14 },
                new int[] { 2, 3, 9, 12, 14, 15, 16 },
                new int[] { 1, 2, 4, 8, 9, 12, 13, 14, 15 },
                new int[] { 1, 4, 7, 9, 13, 15, 16 },
                new int[] { 0, 2, 3, 7, 8, 9, 11, 14, 16 },
                new int[] { 1, 2, 4, 5, 6, 9, 10, 12 },
                new int[] { 0, 1, 2, 7, 8, 12, 13, 14 },
                new int[] { 2, 4, 5, 6, 7, 9, 10, 12, 14 },
                new int[] { 2, 3, 5, 6, 8, 9, 16 }
        };
        
        // read the dataset
        DatasetReader dr = new HARPDatasetReader( dataFile );
        DatasetInfo di = dr.getDatasetInfo();
        
        List records = new ArrayList();
        Record currentRecord = dr.readRecord();
        while ( currentRecord != null )
        {
            records.add( currentRecord );
            currentRecord = dr.readRecord();
        }
        dr.close();
        
        // then find the global min and max over all attributes (easier to get from a datasetinfo if its not rank-mapped)
        float globalMinVal = Float.MAX_VALUE;
        // Starting from the extreme floats lets the first attribute replace both bounds; with no
        // attributes they stay at these sentinels.
        float globalMaxVal = -Float.MAX_VALUE;
        for ( int i = 0; i < di.getAttrCount(); i++ )
        {
            if ( di.getNumAttrMinValue( i ) < globalMinVal )
                globalMinVal = di.getNumAttrMinValue( i );
            if ( di.getNumAttrMaxValue( i ) > globalMaxVal )
                globalMaxVal = di.getNumAttrMaxValue( i );
        }
        
        // for each cluster
        for ( int i = 0; i < clusterIds.length; i++ )
        {
            System.out.println( "Cluster " + clusterIds[ i ] );
            // for each record
            for ( int j = 0; j < clusterRecords[ i ].length; j++ )
            {
                Record r = ( Record ) records.get( clusterRecords[ i ][ j ] );
                // get the attribute values from this record and print it, normalizing it
                for ( int k = 0; k < clusterAttributes[ i ].length; k++ )
                {
                    // Each value becomes (v - min) / (max - min), so with min -2 and max 3 a value
                    // of 0.5 prints as 0.5 and 3 prints as 1. If the global minimum equals the
                    // maximum, the float division gives NaN or infinity instead of throwing.
                    System.out.print( ( ( k == 0 ) ? "" : "\t" ) + 
                            ( r.getNumAttrValue( clusterAttributes[ i ][ k ] ) - globalMinVal ) / ( globalMaxVal - globalMinVal ) );
                }
                System.out.println();
            }
            // A blank line separates the cluster blocks, each headed by its id and holding one
            // tab-separated row per record.
            System.out.println();
        }
    }
}
