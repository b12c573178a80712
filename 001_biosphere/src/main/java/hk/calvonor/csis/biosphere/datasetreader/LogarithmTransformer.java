/*
 * Wraps a source reader and replaces each non-missing numeric value of every record with its
 * logarithm in the given base, computed as ln(x) / ln(base); categorical values, class labels and
 * metadata pass through unchanged. The inherited createDatasetInfo replays the records through
 * prepareRecord, so the numeric statistics describe the logged values.
 */
package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.IOException;
import java.util.HashMap;

/**
 * LogarithmTransformer instances transform the dataset into logarithm 
 * format.
 */
public class LogarithmTransformer
    extends NumericDatasetTransformer
{
    protected int base = -1;

    public LogarithmTransformer( int base, DatasetReader srcReader ) throws IOException
    {
        super( srcReader );

        this.base = base;

        // Runs only after base is set, because it calls prepareRecord, which divides by ln(base).
        this.createDatasetInfo();
    }

    /* (non-Javadoc)
     * @see hk.calvonor.csis.biosphere.datasetreader.LogarithmTransformer#prepareRecord(int[], java.lang.String[], float[], java.lang.String[], java.util.HashMap)
     */
    protected boolean prepareRecord( int[] catRecordIndex, String[] catAttrValues, float[] numAttrValues, String[] classLabel, HashMap metaData ) throws DataFormatException, IOException
    {
        if( !srcDatasetReader.prepareRecord( catRecordIndex, catAttrValues, numAttrValues, classLabel, metaData ) ) {
            return( false );
        }

        if( numAttrCount == 0 ) {
            return( true );
        }

        int numIndex = 0;

        for( int i = 0; i < attrCount; ++i ) {
            if( attrStatList[ i ] instanceof NumericAttributeStatistics ) {
                if( !Record.isMissNumAttrValue( numAttrValues[ numIndex ] ) ) {
                    // The logarithm is undefined for zero and negative values, so they become NaN,
                    // the value HARPDatasetReader uses for a missing number.
                    if( numAttrValues[ numIndex ] <= 0 ) {
                        numAttrValues[ numIndex ] = Float.NaN;
                    }
                    else {
                        // For example, base 2 turns 8 into 3 and 0.5 into -1.
                        numAttrValues[ numIndex ] = (float)( Math.log( numAttrValues[ numIndex ] ) / Math.log( base ) );
                    }
                }
                ++numIndex;
            }
        }

        return( true );
    }
}
