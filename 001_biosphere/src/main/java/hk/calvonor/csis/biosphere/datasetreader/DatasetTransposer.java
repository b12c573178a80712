/*
 * Turns a source dataset whose attributes are all categorical or all numeric into its transpose,
 * so each source record becomes an attribute and each source attribute becomes a record. The
 * constructor swaps the counts and calls createDatasetInfo. That method caches every source record
 * through cacheRecords, builds the attribute metadata and fresh statistics, replays all new
 * records through prepareRecord, and then calls reset. prepareRecord serves the new records one at
 * a time from the cache, counting with newRecordCount, and reset rewinds that counter. Class
 * labels move the other way: a source record's label becomes its new attribute's CLASS metadata,
 * and a source attribute's CLASS metadata becomes the new record's label.
 */
package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.AttributeMetaData;
import hk.calvonor.csis.biosphere.data.AttributeStatistics;
import hk.calvonor.csis.biosphere.data.AttributeType;
import hk.calvonor.csis.biosphere.data.CategoricalAttributeStatistics;
import hk.calvonor.csis.biosphere.data.ClassStatistics;
import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.IOException;
import java.util.HashMap;

/**
 * DatasetTransposer instances read datasets from <code>DatasetReader</code> 
 * instances and transpose them by swapping rows and columns.
 */
public class DatasetTransposer
    extends DatasetTransformer
{
    /**
     * Holds every source record, indexed by source record number; prepareRecord reads all values
     * from it.
     */
    private Record[] cachedRecords = null;
    private int newRecordCount = 0;

    public DatasetTransposer( DatasetReader srcReader ) throws DataFormatException, IOException
    {
        super( srcReader );

        // Each transposed record takes one value from every source record at a single attribute
        // index, so all those values must come from the same typed array; a source with both kinds
        // of attribute is refused.
        if( ( srcReader.catAttrCount != 0 ) && ( srcReader.numAttrCount != 0 ) ) {
            throw new DataFormatException( "A dataset with mixed types of attributes cannot be flipped." );
        }

        /** Swap row number and column number in source dataset */
        attrCount = srcReader.recordCount;
        // Only one of the two counts is nonzero, and it equals the number of source records; for
        // example, 3 source records with 2 numeric attributes give 2 records with 3 numeric
        // attributes.
        catAttrCount = ( srcReader.catAttrCount == 0 ) ? 0 : attrCount;
        numAttrCount = ( srcReader.numAttrCount == 0 ) ? 0 : attrCount;
        recordCount = srcReader.attrCount;

        createDatasetInfo();
    }

    public void close() throws IOException
    {
        super.close();

        cachedRecords = null;
    }

    public void reset() throws IOException
    {
        super.reset();

        newRecordCount = 0;
    }
    
    /**
     * Cache the records as arrays to simulate the transpose operation
     *
     */
    protected void cacheRecords() throws IOException
    {
        // Reads as many records as the source holds, because attrCount now equals the source
        // record count.
        cachedRecords = new Record[ attrCount ];

        for( int i = 0; i < attrCount; ++i ) {
            cachedRecords[ i ] = srcDatasetReader.readRecord();
        }
    }

    /* (non-Javadoc)
     * @see hk.calvonor.csis.biosphere.datasetreader.DatasetTransformer#createDatasetInfo()
     */
    protected void createDatasetInfo() throws IOException
    {
        // The cache must be filled first, because both the metadata loop and prepareRecord read
        // from it.
        cacheRecords();

        /** Create transposed attribute meta data */
        attrMetaDataList = new AttributeMetaData[ attrCount ];

        for( int i = 0; i < attrCount; ++i ) {
            if( catAttrCount != 0 ) {
                attrMetaDataList[ i ] = new AttributeMetaData( AttributeType.CAT_TYPE, cachedRecords[ i ].getMetaData() );
            } 
            else {
                attrMetaDataList[ i ] = new AttributeMetaData( AttributeType.NUM_TYPE, cachedRecords[ i ].getMetaData() );
            }
            // The source record's class label is kept as CLASS metadata on the attribute it
            // became.
            attrMetaDataList[ i ].setMetaData( "CLASS", cachedRecords[ i ].getClassLabel() );
        }

        /** Create transposed dataset statistics */
        attrStatList = new AttributeStatistics[ attrCount ];
        classStat = new ClassStatistics();

        for( int i = 0; i < attrCount; ++i ) {
            if( catAttrCount != 0 ) {
                attrStatList[ i ] = new CategoricalAttributeStatistics( missValueSymbol );
            } 
            else {
                attrStatList[ i ] = new NumericAttributeStatistics( missValueSymbol );
            }
        }

        /** Collect dataset statistics */
        int[] catRecordIndex = new int[ 1 ];
        // One of these two arrays has length zero, matching the attribute type that is absent.
        String[] catAttrValues = new String[ catAttrCount ];
        float[] numAttrValues = new float[ numAttrCount ];
        String[] classLabel = new String[ 1 ];
        HashMap metaData = new HashMap( 5 );

        for( int i = 0; i < recordCount; ++i ) {
            metaData.clear();
            // The loop runs recordCount times, exactly as many records as prepareRecord serves
            // before it returns false.
            this.prepareRecord( catRecordIndex, catAttrValues, numAttrValues, classLabel, metaData );

            if( catAttrCount != 0 ) {
                for( int j = 0; j < attrCount; ++j ) {
                    ( (CategoricalAttributeStatistics)attrStatList[ j ] ).addData( catAttrValues[ j ] );
                }
            } 
            else {
                for( int j = 0; j < attrCount; ++j ) {
                    ( (NumericAttributeStatistics)attrStatList[ j ] ).addData( numAttrValues[ j ] );
                }
            }

            classStat.addData( classLabel[ 0 ] );
        }

        /** Create transposed dataset info */
        this.dataInfo = new DatasetInfo( dataFile, attrMetaDataList, attrStatList, classStat, recordCount );
        // Sets newRecordCount back to zero so the first read after construction starts again at
        // record 0.
        this.reset();
    }

    /* (non-Javadoc)
     * @see hk.calvonor.csis.biosphere.datasetreader.DatasetTransposer#prepareRecord(int[], java.lang.String[], float[], java.lang.String[], java.util.HashMap)
     */
    protected boolean prepareRecord( int[] catRecordIndex, String[] catAttrValues, float[] numAttrValues, String[] classLabel, HashMap metaData ) throws DataFormatException, IOException
    {
        if( newRecordCount == recordCount ) {
            return( false );
        }

        // The new record's index equals the source attribute index it is built from.
        catRecordIndex[ 0 ] = newRecordCount++;

        if( catAttrCount != 0 ) {
            for( int j = 0; j < catAttrCount; ++j ) {
                // Value j of new record i is attribute i of source record j; for example, new
                // record 1 built from 3 source records takes attribute 1 of records 0, 1 and 2.
                catAttrValues[ j ] = cachedRecords[ j ].getCatAttrValue( catRecordIndex[ 0 ] );
            }
        } 
        else {
            for( int j = 0; j < numAttrCount; ++j ) {
                numAttrValues[ j ] = cachedRecords[ j ].getNumAttrValue( catRecordIndex[ 0 ] );
            }
        }

        // The new record's metadata is copied from the source attribute's metadata, and a null map
        // is skipped.
        if( srcDatasetReader.attrMetaDataList[ catRecordIndex[ 0 ] ].getMetaData() != null ) {
            metaData.putAll( srcDatasetReader.attrMetaDataList[ catRecordIndex[ 0 ] ].getMetaData() );
        }

        if( metaData.containsKey( "CLASS" ) ) {
            // A CLASS entry on the source attribute becomes the class label and is removed so it
            // does not remain in the metadata; without such an entry the label is empty.
            classLabel[ 0 ] = (String)( metaData.remove( "CLASS" ) );
        } 
        else {
            classLabel[ 0 ] = "";
        }

        return( true );
    }
}
