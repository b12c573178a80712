/*
 * Base for transformers that change only numeric values. A subclass overrides prepareRecord and
 * calls createDatasetInfo once its own parameters are set. createDatasetInfo replaces each numeric
 * attribute's statistics with new ones and replays every record through the subclass's
 * prepareRecord to fill them. It then builds the DatasetInfo and calls reset.
 */
package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;

import java.io.IOException;
import java.util.HashMap;

/**
 * NumericDatasetTransformer instances read datasets from <code>DatasetReader</code> 
 * instances and remove, normalize or transform the numeric values.
 */
public abstract class NumericDatasetTransformer
    extends DatasetTransformer
{
	public NumericDatasetTransformer(DatasetReader srcReader) throws IOException
    {
        super( srcReader );
    }

    /*
	 * (non-Javadoc)
	 * @see hk.calvonor.csis.biosphere.datasetreader.DatasetTransformer#createDatasetInfo()
	 */
	protected void createDatasetInfo() throws IOException
    {
        // With no numeric attributes, no record is read and the existing statistics are kept.
        if( numAttrCount != 0 ) {
            /** Create attribute statistics */
            for( int i = 0; i < srcDatasetReader.attrCount; ++i ) {
                // Only numeric entries are replaced; the other entries of attrStatList keep what
                // they already held.
                if( srcDatasetReader.attrStatList[ i ] instanceof NumericAttributeStatistics ) {
                    attrStatList[ i ] = new NumericAttributeStatistics( srcDatasetReader.missValueSymbol );
                }
            }

            /** Collect dataset statistics */
            int[] catRecordIndex = new int[ 1 ];
            String[] catAttrValues = new String[ catAttrCount ];
            float[] numAttrValues = new float[ numAttrCount ];
            String[] classLabel = new String[ 1 ];
            HashMap metaData = new HashMap( 5 );

            int numIndex;

            for( int i = 0; i < recordCount; ++i ) {
                metaData.clear();
                // Dispatches to the subclass override, so the statistics see transformed values.
                this.prepareRecord( catRecordIndex, catAttrValues, numAttrValues, classLabel, metaData );

                numIndex = 0;
                // numIndex walks the packed numeric array while j walks all attributes.
                for( int j = 0; j < attrCount; ++j ) {
                    if( attrStatList[ j ] instanceof NumericAttributeStatistics ) {
                        ( (NumericAttributeStatistics)attrStatList[ j ] ).addData( numAttrValues[ numIndex++ ] );
                    }
                }
            }
        }

        /** Create transformed dataset info */
        dataInfo = new DatasetInfo( dataFile, attrMetaDataList, attrStatList, classStat, recordCount );
        // Resets after the statistics pass so that callers start reading at the first record.
        this.reset();
	}
}
