/*
 * Subtracts each record's mean from its numeric values, leaving categorical values, class labels
 * and metadata unchanged. The mean covers only non-missing numeric values, and missing values stay
 * missing. The inherited createDatasetInfo replays the records through prepareRecord, so the
 * numeric statistics describe the centred values.
 */
package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.IOException;
import java.util.HashMap;

/**
 * RowMeanCentreTransformer instances read datasets from <code>DatasetReader</code> 
 * instances and mean centre each row data values, essentially Vector-Mean 
 * Normalization.
 */
public class RowMeanCentreTransformer
    extends NumericDatasetTransformer
{
    /**
     * Constructs a new {@code RowMeanCentreTransformer} with the
     * given data source reader. 
     *
     * @param srcReader Source {@code DatasetReader} instance.
     */
    public RowMeanCentreTransformer( DatasetReader srcReader ) throws IOException
    {
        super( srcReader );

        // Builds the statistics from the centred records, through this class's prepareRecord.
        this.createDatasetInfo();
    }

    /* (non-Javadoc)
     * @see hk.calvonor.csis.biosphere.datasetreader.RowMeanCentreTransformer#prepareRecord(int[], java.lang.String[], float[], java.lang.String[], java.util.HashMap)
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
        double sum = 0.0d;
        int valCount = 0;

        for( int i = 0; i < attrCount; ++i ) {
            if( attrStatList[ i ] instanceof NumericAttributeStatistics ) {
                if( !Record.isMissNumAttrValue( numAttrValues[ numIndex ] ) ) {
                    sum += numAttrValues[ numIndex ];
                    ++valCount;
                }
                ++numIndex;
            }
        }
        // A record with no non-missing numeric value has no mean and is returned unchanged, which
        // also avoids a division by zero.
        if( valCount == 0 ) {
            return( true );
        }

        // For example, values 2, 4, missing and 9 give a sum of 15 over 3 values, a mean of 5, and
        // become -3, -1, missing and 4.
        float mean = (float)( sum / valCount );
        numIndex = 0;

        for( int i = 0; i < attrCount; ++i ) {
            if( attrStatList[ i ] instanceof NumericAttributeStatistics ) {
                if( !Record.isMissNumAttrValue( numAttrValues[ numIndex ] ) ) {
                    numAttrValues[ numIndex ] -= mean;
                }
                ++numIndex;
            }
        }

        return( true );
    }
}
