package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.AttributeMetaData;
import hk.calvonor.csis.biosphere.data.AttributeStatistics;
import hk.calvonor.csis.biosphere.data.AttributeType;
import hk.calvonor.csis.biosphere.data.CategoricalAttributeStatistics;
import hk.calvonor.csis.biosphere.data.ClassStatistics;
import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * HARPDatasetReader instances read pre-labeled biological datasets,
 * which are extended from the HARP format, and provide abstractions for 
 * data-mining algorithm implementers' convenient use.
 * <ul>
 * <li>File table flag (in the header row)</li>
 * <li>User defined meta data (in the header column)</li>
 * </ul>
 * <pre>
 * Data flag row (the first row):<br>
 * &lt;data flag&gt; &lt;TAB&gt; ... &lt;TAB&gt; &lt;data flag&gt; &lt;TAB&gt; &lt;class flag&gt;
 * 
 * Data rows:<br>[
 * &lt;UID&gt; &lt;TAB&gt; &lt;value&gt; &lt;TAB&gt; ... &lt;TAB&gt; &lt;value&gt; &lt;TAB&gt; &lt;class label&gt;
 * ] ...
 * </pre>
 * <pre>
 * Data flag:  Numerical attribute "N", categorical attribute "C" or the metadata tagname<br>
 * Class flag: Class label "CLASS"<br>
 * UID:        Unique record identifier<br>
 * value:      Numerical or categorical attribute value, or metadata value<br>
 * class label:Class label
 * </pre>
 * <pre>
 * Example: [example data]
 * Gene	EnablingGene	JobClass	JobContext	JobControl	C	C	C	C	N	N	N	CLASS
 * Accession	Symbol	Name	Germ_Layer	Stem_Cell	day0	day2	day4	day6	cd15_C1	mFlt3_C2	LIn-Sca1_C3	
 * NM_009192_confirmed	Cd19	CD19 antigen	B;	Lymphoid;	3.688998837	5.589998997	5.459999165	"14,116,053,589"	1.421749817	1.077249774	1	Immune System
 * NM_008760	Osteocalcin	Osteocalcin	B;M;	Osteoblast;	15.67299818	"4,358,000"	22.13999787	-2.319200241	13.23699771	13.54400136
 * 	cell attach	/GO:0009986;/GO:0007155;	/GO:0003674;/GO:0005515;/GO:0008083;/GO:0005125;/GO:0005102;	molecular function	/GO:0003700;/GO:0044212;/GO:0003687;/GO:0016563;/GO:0003677;/GO:0016564;/GO:0003690;		disulfide bond	signal peptide	transit peptide	repeat	atlas	blast	probe
 * 8.319299698	1.805800081	?	11588430108.81689	1454331567.54053	-2.892499924
 * 118.448997	296800	295200	"144,216,000"
 * NM_013571_confirmed	Rab7	"RAB7, member RAS oncogene family"	B;	Wall;	11.61800003	10.12699986	"6,850,000"	3.571500063	15.17399979	13.77800274
 * 	/GO:0005680;/GO:0006506;/GO:0015031;/GO:0000902;/GO:0051434;/GO:0006484;	/GO:0003924;/GO:0003924;/GO:0005525;/GO:0003924;/GO:0005515;/GO:0016740;/GO:0005515;	biological process;		disulfide bond	glycosylation site	transmembrane helix	cytoplasm	golgi membrane	endosome membrane	atlas	trfpath	blasthp2		rab7
 * 2737.650391	2137.420166	3221.036133	6295.017578	2303.474609
 * 2.5625	2.09375	12.71875
 * </pre>
 */
public class HARPDatasetReader
    extends DatasetReader
{
    protected String[] columnNames = null;
    protected int headerRowCount = 0;
    protected int nextId = 0;

    public HARPDatasetReader( File dataFile ) throws DataFormatException, IOException
    {
        super( dataFile );

        // Must be set before createDatasetInfo, which builds the statistics with this symbol.
        missValueSymbol = "?";

        this.createDatasetInfo();
    }

    /** (non-Javadoc)
     * @see hk.calvonor.csis.biosphere.datasetreader.DatasetReader#reset()
     */
	public void reset() throws IOException
    {
	    super.reset();

        // Skips the flag row and every HEADER metadata row so the next read returns the first data
        // record.
        for( int i = 0; i < headerRowCount; ++i ) {
            dataFileReader.readLine();
        }
	    nextId = 0;
    }

    /* (non-Javadoc)
     * @see hk.calvonor.csis.biosphere.datasetreader.DatasetReader#createDatasetInfo()
     */
    protected void createDatasetInfo() throws DataFormatException, IOException
    {
        /** Prepare the header row */
        DataRowTokenizer tokenizer;
        String line;
        int i = 0;
        int j = 0;

        line = dataFileReader.readLine();
        if( line == null ) {
            throw new DataFormatException( "The dataset does not have the required header row." );
        }

        // Tab-separated fields, with double quotes for quoting and backslash as the escape
        // character.
        tokenizer = new DataRowTokenizer( line, "\t", "\"", "\\", true );
        // One entry per column, including UID, metadata and CLASS columns, not only attributes.
        columnNames = new String[ tokenizer.countTokens() ];

        /** Check for duplicated data tags in header row */
        Set s = new LinkedHashSet( 3 );

        while( tokenizer.hasMoreTokens() ) {
            String t = tokenizer.nextToken();

            // "C" and "N" may repeat and are matched ignoring case. Any other tag must be unique
            // ignoring case.
            if( t.equalsIgnoreCase("C") ) {
                ++catAttrCount;
            } else if( t.equalsIgnoreCase("N") ) {
                ++numAttrCount;
            } else {
                if( s.contains( t.toUpperCase() ) ) {
                    throw new DataFormatException( "The dataset contains duplicated " + t + " column." );
                }
                s.add( t.toUpperCase() );
            }

            // Tags are stored in upper case, so later comparisons against "C", "N", "CLASS" and
            // "HEADER" are exact.
            columnNames[ j++ ] = t.toUpperCase();
        }

        if( ( catAttrCount == 0 ) && ( numAttrCount == 0 ) ) {
            throw new DataFormatException( "The dataset contains no data column." );
        }

        attrCount = catAttrCount + numAttrCount;

        /** Create attributes meta data and statistics */
        attrMetaDataList = new AttributeMetaData[ attrCount ];
        attrStatList = new AttributeStatistics[ attrCount ];

        // i counts attributes and j counts columns, so attribute i is the i-th C or N column in
        // file order.
        for( i = 0, j = 0; j < columnNames.length; ++j ) {
            if( columnNames[ j ].equals("C") ) {
                attrMetaDataList[ i ] = new AttributeMetaData(AttributeType.CAT_TYPE);
                attrStatList[ i++ ] = new CategoricalAttributeStatistics( missValueSymbol );
            } 
            else if (columnNames[j].equals("N")) {
                attrMetaDataList[i] = new AttributeMetaData(AttributeType.NUM_TYPE);
                attrStatList[i++] = new NumericAttributeStatistics(missValueSymbol);
            }
        }

        /** Collect dataset statistics */
        classStat = new ClassStatistics();

        // reset and the header loop assume HEADER is the first column.
        if( ( s.contains( "HEADER" ) ) && ( !columnNames[ 0 ].equals( "HEADER" ) ) ) {
            throw new DataFormatException( "The header column should be the first column." );
        }
        
        // Receives every C and N column as raw text, in attribute order.
        String[] catAttrValues = new String[attrCount];
        String classLabel;
        HashMap  metaData = new HashMap();

        /** Read the first valid record and initialize the header row count */
        classLabel = this.readRow(catAttrValues, metaData);
        headerRowCount = 1;
        if (s.contains("HEADER")) {
            // A row with a non-empty HEADER value is a metadata row. Each one sets that tag on
            // every attribute, and the first row with an empty value is the first data record,
            // already read here.
            for (String headerTag = (String) metaData.get("HEADER"); headerTag != null && headerTag.length() != 0; headerTag = (String) metaData.get("HEADER")) {
                ++headerRowCount;

                for (i = 0; i < attrCount; ++i) {
                    attrMetaDataList[i].setMetaData( headerTag, catAttrValues[i] );
                }

                metaData.clear();
                classLabel = this.readRow(catAttrValues, metaData);
            }
        }

        while( classLabel != null ) {
            for( i = 0; i < attrCount; ++i ) {
                // Empty values are counted as missing.
                attrStatList[i].addData( ( catAttrValues[ i ].length() != 0 ) ? catAttrValues[ i ] : missValueSymbol );
            }

            classStat.addData( classLabel );

            ++recordCount;

            // null metadata makes readRow skip collecting metadata for the statistics pass.
            classLabel = this.readRow( catAttrValues, null );
        }

        dataInfo = new DatasetInfo( dataFile, attrMetaDataList, attrStatList, classStat, recordCount );
        // Repositions the reader at the first data record.
        this.reset();
    }

    /* (non-Javadoc)
     * @see hk.calvonor.csis.biosphere.datasetreader.DatasetReader#prepareRecord(int[], java.lang.String[], float[], java.lang.String[], java.util.HashMap)
     */
    protected boolean prepareRecord( int[] catRecordIndex, String[] catAttrValues, float[] numAttrValues, String[] classLabel, HashMap metaData ) throws DataFormatException, IOException
    {
        String[] raw = new String[ attrCount ];

        classLabel[ 0 ] = this.readRow( raw, metaData );
        // HEADER is taken out so it is not reported as record metadata.
        metaData.remove( "HEADER" );

        if( classLabel[ 0 ] == null ) {
            return( false );
        }

        catRecordIndex[ 0 ] = nextId++;

        for( int i = 0, j = 0, k = 0; i < attrCount; ++i ) {
            // Raw values are split by attribute type into the packed categorical (j) and numeric
            // (k) arrays.
            if( ( dataInfo.getAttrType( i ) ).equals( AttributeType.CAT_TYPE ) ) {
                catAttrValues[ j++ ] = raw[ i ];
            } 
            else if( ( raw[ i ].equals( missValueSymbol ) ) || ( raw[ i ].length() == 0 ) ) {
                numAttrValues[ k++ ] = Float.NaN;
            } 
            else {
                // Non-numeric text makes Float.parseFloat throw NumberFormatException, which is
                // not a DataFormatException.
                numAttrValues[ k++ ] = Float.parseFloat( raw[ i ] );
            }
        }

        return( true );
    }

    /**
     * Reads the column values of a row in the dataset file. 
     * The values are stored in the given {@code String} array.
     * 
     * @param catAttrValues Array to receive the column values of the row in the
     * dataset file.
     * @param metaData Map of meta data to receive the meta data of the row in
     * the dataset file.
     * 
     * @return The class label of the row read, or {@code null} if the 
     * dataset file has reached the end.
     * 
     * @throws DataFormatException if the record is incomplete.
     */
    protected String readRow( String[] catAttrValues, HashMap metaData ) throws DataFormatException, IOException
    {
        String line = dataFileReader.readLine();
        if( line == null ) {
            return( null );
        }

        final DataRowTokenizer tokenizer = new DataRowTokenizer( line, "\t", "\"", "\\", true );
        // Every row must have exactly as many fields as the flag row.
        if( tokenizer.countTokens() != columnNames.length ) {
            // recordCount here is the number of records counted so far.
            throw new DataFormatException("Incorrect number of columns in meta data or record " + recordCount + ": " + tokenizer.countTokens() + " (expected: " + (columnNames.length) + ").");
        }

        String classLabel = null;
        String t;
        int i = 0;

        if (metaData != null) {
            metaData.clear();
        }

        for( int j = 0; j < columnNames.length; ++j ) {
            t = tokenizer.nextToken();
            if( ( columnNames[ j ].equals("C") ) || ( columnNames[ j ].equals("N") ) ) {
                catAttrValues[ i++ ] = t;
            } else if( columnNames[ j ].equals("CLASS") ) {
                classLabel = t;
            } else {
                // Metadata keys are the upper-case column tags.
                if( metaData != null ) metaData.put( columnNames[ j ], t );
            }
        }

        if( i != attrCount ) {
            throw new DataFormatException( "Insufficient data values in record " + ( recordCount ) + "." );
        }

        // A file with no CLASS column gives an empty label, which keeps null reserved for end of
        // file.
        if( classLabel == null ) {
            classLabel = "";
        }

        return( classLabel );
    }
}
