package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.CategoricalAttributeStatistics;
import hk.calvonor.csis.biosphere.data.ClassStatistics;
import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.IOException;
import java.util.HashMap;

/**
 * FoldChangeFilter instances read datasets from <code>DatasetReader</code> 
 * instances and remove the records out of the fold change threshold.
 */
public class FoldChangeFilter
    extends NumericDatasetTransformer
{
    /**
     * Replaced in the constructor before any record is filtered.
     */
    protected float foldThreshold = ( -1.0f );

    public FoldChangeFilter( float foldThreshold, DatasetReader srcReader ) throws IOException
    {
        super( srcReader );

        this.foldThreshold = foldThreshold;

        // Must come after foldThreshold is set, because the statistics pass filters records
        // through prepareRecord.
        this.createDatasetInfo();
    }

    /* (non-Javadoc)
     * @see hk.calvonor.csis.biosphere.datasetreader.FoldChangeFilter#createDatasetInfo()
     */
    protected void createDatasetInfo() throws IOException
    {
        if( numAttrCount != 0 ) {
            /** Create attribute statistics */
            for( int i = 0; i < srcDatasetReader.attrCount; ++i ) {
                // Every statistic is rebuilt, as are the class statistics below, because they must
                // count only the records that pass the filter.
                if( srcDatasetReader.attrStatList[ i ] instanceof NumericAttributeStatistics ) {
                    attrStatList[ i ] = new NumericAttributeStatistics( srcDatasetReader.missValueSymbol );
                }
                else {
                    attrStatList[ i ] = new CategoricalAttributeStatistics( srcDatasetReader.missValueSymbol );
                }
            }
            classStat = new ClassStatistics();

            /** Collect dataset statistics */
            int[] catRecordIndex = new int[ 1 ];
            String[] catAttrValues = new String[ catAttrCount ];
            float[] numAttrValues = new float[ numAttrCount ];
            String[] classLabel = new String[ 1 ];
            HashMap metaData = new HashMap( 5 );

            int numIndex, catIndex;

            for( int i = 0; i < recordCount; ++i ) {
                metaData.clear();
                if( !this.prepareRecord( catRecordIndex, catAttrValues, numAttrValues, classLabel, metaData ) ) {
                    // recordCount starts as the source count and shrinks to the number of records
                    // that pass the filter.
                    recordCount = i;

                    break;
                }

                // numIndex maps each attribute to its slot in the packed numeric array, which
                // skips categorical attributes.
                numIndex = catIndex = 0;
                for( int j = 0; j < attrCount; ++j ) {
                    if( attrStatList[ j ] instanceof NumericAttributeStatistics ) {
                        ( (NumericAttributeStatistics)attrStatList[ j ] ).addData( numAttrValues[ numIndex++ ] );
                    }
                    else {
                        // Empty values are counted as missing, as in HARPDatasetReader.
                        attrStatList[ j ].addData( ( catAttrValues[ catIndex ].length() != 0 ) ? catAttrValues[ catIndex ] : missValueSymbol );
                        ++catIndex;
                    }
                }
                classStat.addData( classLabel[ 0 ] );
            }
        }

        /** Create filtered dataset info */
        this.dataInfo = new DatasetInfo( dataFile, attrMetaDataList, attrStatList, classStat, recordCount );
        this.reset();
    }

    /* (non-Javadoc)
     * @see hk.calvonor.csis.biosphere.datasetreader.FoldChangeFilter#prepareRecord(int[], java.lang.String[], float[], java.lang.String[], java.util.HashMap)
     */
    protected boolean prepareRecord( int[] catRecordIndex, String[] catAttrValues, float[] numAttrValues, String[] classLabel, HashMap metaData ) throws DataFormatException, IOException
    {
        while( true ) {
        if( !srcDatasetReader.prepareRecord( catRecordIndex, catAttrValues, numAttrValues, classLabel, metaData ) ) {
            return( false );
        }

        // With no numeric attributes every record passes.
        if( numAttrCount == 0 ) {
            return( true );
        }
        else {
            int numIndex = 0;
            // If every value is missing, min and max keep these extremes and max / min is -1. The
            // record is then dropped for any threshold above -1.
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;

            for( int i = 0; i < attrCount; ++i ) {
                if( attrStatList[ i ] instanceof NumericAttributeStatistics ) {
                    if( !Record.isMissNumAttrValue( numAttrValues[ numIndex ] ) ) {
                        if( numAttrValues[ numIndex ] < min ) {
                            min = numAttrValues[ numIndex ];
                        }
                        if( numAttrValues[ numIndex ] > max ) {
                            max = numAttrValues[ numIndex ];
                        }
                    }
                    ++numIndex;
                }
            }

            // For example, min 2 and max 8 give a fold of 4, which is kept at threshold 3 and
            // dropped at 5. A dropped record is skipped by reading the next one in the loop.
            if( ( max / min ) < foldThreshold ) {
                continue;
            }
            else {
                return( true );
            }
        }
        }
    }
}
