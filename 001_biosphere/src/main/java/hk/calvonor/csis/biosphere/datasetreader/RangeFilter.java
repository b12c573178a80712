/*
 * Passes on only those source records whose numeric values span at least rangeThreshold, measured
 * as the maximum minus the minimum of the non-missing values. prepareRecord keeps reading from the
 * source until a record passes or the source ends. createDatasetInfo rebuilds every attribute's
 * statistics and the class statistics from the passing records alone, lowers recordCount to their
 * number, and then calls reset. A source with no numeric attributes is passed through whole.
 */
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
 * RangeFilter instances read datasets from <code>DatasetReader</code> 
 * instances and remove the records out of the range threshold.
 */
public class RangeFilter
    extends NumericDatasetTransformer
{
	/**
	 * Smallest range a record must reach to be kept; it is -1.0 until the constructor sets it.
	 */
	protected float rangeThreshold = ( -1.0f );

	public RangeFilter( float rangeThreshold, DatasetReader srcReader ) throws IOException
	{
		super( srcReader );

        this.rangeThreshold = rangeThreshold;

		// Runs after rangeThreshold is set, because it filters through prepareRecord.
		this.createDatasetInfo();
	}

    /* (non-Javadoc)
     * @see hk.calvonor.csis.biosphere.datasetreader.RangeFilter#createDatasetInfo()
     */
    protected void createDatasetInfo() throws IOException
    {
        if( numAttrCount != 0 ) {
            /** Create attribute statistics */
            for( int i = 0; i < srcDatasetReader.attrCount; ++i ) {
                // All statistics are rebuilt, not only the numeric ones, because filtering changes
                // every count.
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
                // A false result means the source has run out, so recordCount becomes the number
                // of records that passed; for example, 10 source records of which 4 pass stop the
                // loop at i = 4.
                if( !this.prepareRecord( catRecordIndex, catAttrValues, numAttrValues, classLabel, metaData ) ) {
                    recordCount = i;

                    break;
                }

                // numIndex and catIndex walk the two packed value arrays while j walks all
                // attributes.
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

        /** Create filetered dataset info */
        this.dataInfo = new DatasetInfo( dataFile, attrMetaDataList, attrStatList, classStat, recordCount );
        // Resets after the statistics pass so that callers read from the first record.
        this.reset();
    }

	/* (non-Javadoc)
	 * @see hk.calvonor.csis.biosphere.datasetreader.RangeFilter#prepareRecord(int[], java.lang.String[], float[], java.lang.String[], java.util.HashMap)
	 */
	protected boolean prepareRecord( int[] catRecordIndex, String[] catAttrValues, float[] numAttrValues, String[] classLabel, HashMap metaData ) throws DataFormatException, IOException
	{
		// Loops until a record passes the threshold or the source returns false.
		for( ;; ) {
		if( !srcDatasetReader.prepareRecord( catRecordIndex, catAttrValues, numAttrValues, classLabel, metaData ) ) {
			return( false );
		}

		if( numAttrCount == 0 ) {
			return( true );
		}
		else {
			int numIndex = 0;
			// When every numeric value is missing, these bounds stay unchanged and max - min
			// overflows to negative infinity, so such a record falls below any finite threshold
			// and is dropped.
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
					// Advances for every numeric attribute, missing or not, to stay aligned with
					// numAttrValues.
					++numIndex;
				}
			}

			// For example, min 1.5 and max 4 give a range of 2.5, which is dropped at threshold 3.
			// A dropped record is skipped by reading the next one in the enclosing loop.
			if( ( max - min ) < rangeThreshold ) {
				continue;
			}
			else {
				return( true );
			}
		}
		}
	}
}
