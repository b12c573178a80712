package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.IOException;
import java.util.HashMap;

/**
 * RowSqrtSumNormalizationTransformer instances read datasets from <code>DatasetReader</code> 
 * instances and square root sum normalize each row data values.
 */
public class RowSqrtSumNormalizationTransformer
    extends NumericDatasetTransformer
{
    /**
     * Constructs a new {@code RowSqrtSumNormalizationTransformer} with the
     * given data source reader. 
     *
     * @param srcReader Source {@code DatasetReader} instance.
     */
    public RowSqrtSumNormalizationTransformer( DatasetReader srcReader ) throws IOException
    {
        super( srcReader );

        this.createDatasetInfo();
    }

    /* (non-Javadoc)
     * @see hk.calvonor.csis.biosphere.datasetreader.RowSqrtSumNormalizationTransformer#prepareRecord(int[], java.lang.String[], float[], java.lang.String[], java.util.HashMap)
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
        // Accumulates the plain sum of the values present, not their squares.
        double sqrtSum = 0.0d;
        int valCount = 0;

        for( int i = 0; i < attrCount; ++i ) {
            if( attrStatList[ i ] instanceof NumericAttributeStatistics ) {
                if( !Record.isMissNumAttrValue( numAttrValues[ numIndex ] ) ) {
                    sqrtSum += numAttrValues[ numIndex ];
                    ++valCount;
                }
                ++numIndex;
            }
        }
        // A zero sum would make the divisor zero and a negative one its square root NaN, so such a
        // row is returned unchanged, as is a row whose values are all missing.
        if( ( valCount == 0 ) || ( sqrtSum <= 0.0d ) ) {
            return( true );
        }

        numIndex = 0;

        for( int i = 0; i < attrCount; ++i ) {
            if( attrStatList[ i ] instanceof NumericAttributeStatistics ) {
                if( !Record.isMissNumAttrValue( numAttrValues[ numIndex ] ) ) {
                    // The divisor is sqrt(sum / count). For example, values 3 and 5 give sqrt(8 /
                    // 2) = 2 and become 1.5 and 2.5.
                    numAttrValues[ numIndex ] = (float)( numAttrValues[ numIndex ] / Math.pow( sqrtSum / valCount, 0.5d ) );
                }
                ++numIndex;
            }
        }

        return( true );
    }
}
