package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultInfo;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.similarityscore.EuclideanScore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;

/**
 * 
 * This class analyses the ClusteringResultInfo of a set of clustering results
 * 
 * @usage args[0] path specifies the path of the directory the data files are in
 */
public class ClusteringResultInfoAnalyzer
{
    public static void main( String[] args ) throws Exception
    {
        // get all the .obj files
        File dir = new File( args[ 0 ] );
        FilenameFilter objFilenameFilter = new ObjectFilenameFilter();
        // args[0] must name an existing directory, since listFiles returns null for anything else
        // and the loop reads its length.
        File[] objFiles = dir.listFiles( objFilenameFilter );
        
        System.out.println( "Filename\tARI\tGeneral Objective Function" );
        
        for ( int i = 0; i < objFiles.length; i++ )
        {
            File objFile = objFiles[ i ];
            
            // unserialize the clustering result
            ObjectInputStream objIS = new ObjectInputStream( new FileInputStream( objFile ) );
            // Each file must hold a serialized ClusteringResult array with at least one entry; the
            // cast fails on any other object.
            ClusteringResult[] clusteringResult = ( ClusteringResult[] ) objIS.readObject();
            objIS.close();
            
            // only the first clustering result of each file is analysed
            ClusteringResult result = clusteringResult[ 0 ];
            ClusteringResultInfo cri = new ClusteringResultInfo( result );
            DatasetInfo di = cri.getDatasetInfo();
            
            // The similarity score is built from the dataset info of this result, so each file is
            // scored against its own dataset.
            EuclideanScore sim = new EuclideanScore( di );
            
            // One tab-separated row per file, in the column order of the header above.
            System.out.println( objFile.getName() + "\t" + cri.getAdjustedRandIndex() + "\t" + cri.getGeneralObjectiveFunctionScore( sim ) );
        }
    }
    
    static class ObjectFilenameFilter implements FilenameFilter
    {
        public boolean accept( File dir, String name )
        {
            // The suffix match is case-sensitive, so files ending in ".OBJ" are skipped.
            return name.endsWith( ".obj" );
        }
    }
}
