/*
 * Prints a text report of every clustering result stored in one serialized file named by the first
 * argument. The file must hold a ClusteringResult array, and each element is wrapped in a
 * ClusteringResultInfo. That wrapper supplies the adjusted Rand index, the cluster list and the
 * dataset description used to size each attribute row. For each cluster it prints how many
 * attributes are selected, then one 0 or 1 per attribute.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultInfo;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.BitSet;
import java.util.List;

/**
 * 
 * This class reports the clusters found by the algorithm in a input dataset.
 * Requires a file of serialized clustering results as input
 * 
 *
 */
public class ClustersReporter
{
    public static void main( String[] args ) throws Exception
    {
        // get the .obj file
        File objFile = new File( args[ 0 ] );
        
        // unserialize the clustering result
        ObjectInputStream objIS = new ObjectInputStream( new FileInputStream( objFile ) );
        // The cast throws ClassCastException if the file holds anything other than a
        // ClusteringResult array, and the stream is closed only after a successful read.
        ClusteringResult[] clusteringResult = ( ClusteringResult[] ) objIS.readObject();
        objIS.close();

        for ( int j = 0; j < clusteringResult.length; j++ )
        {
            ClusteringResult result = clusteringResult[ j ];
            ClusteringResultInfo cri = new ClusteringResultInfo( result );
            System.out.println( "Result " + j ); 
            System.out.println( "Adjusted Rand Index: " + cri.getAdjustedRandIndex() );
            System.out.println();
            List clusterList = cri.getClusterList();

            // A result without a cluster list prints a marker line instead of clusters, and the
            // loop moves on to the next result.
            if ( clusterList != null )
            {  
                int clusterSize = clusterList.size();
                DatasetInfo di = cri.getDatasetInfo();
                
                for ( int i = 0; i < clusterSize; i++ )
                {
                    Cluster c = ( Cluster ) clusterList.get( i );
                    System.out.println( "Cluster " + i );
                    System.out.println( "----------" );
                    System.out.println();
                    
                    BitSet selectedAttrs = c.getSelectedAttrs();
                    System.out.println( "(" + selectedAttrs.cardinality() + " selected attributes)" );
                    
                    System.out.println( "Bit vector format: " );
                    // The row has exactly getAttrCount entries, so set bits at or beyond that
                    // count are left out even though cardinality above counts them; for four
                    // attributes with bits 1 and 3 set, the row is 0 1 0 1.
                    for ( int k = 0; k < di.getAttrCount(); k++ )
                        System.out.print( ( selectedAttrs.get( k ) ? "1" : "0" ) + "\t" );
                    System.out.println();
                    System.out.println();
                }
             }
             else
                System.out.println( "null cluster list" );
         }
    }
}
