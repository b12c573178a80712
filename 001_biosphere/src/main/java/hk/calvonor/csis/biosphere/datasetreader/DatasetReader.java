package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.AttributeMetaData;
import hk.calvonor.csis.biosphere.data.AttributeStatistics;
import hk.calvonor.csis.biosphere.data.CategoricalAttributeStatistics;
import hk.calvonor.csis.biosphere.data.ClassStatistics;
import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** Reads records from a biodatabase and allows for discretization of the data
 *  attribute values. A dataset reader can be created from a biodatabase file 
 *  or from another dataset reader.
 */
public abstract class DatasetReader {

   //-------------------------------------------------------------------------------
   // Non-static variables
   //-------------------------------------------------------------------------------
   
   protected File dataFile = null;
   protected LineNumberReader dataFileReader = null;
   protected AttributeMetaData[] attrMetaDataList = null;
   protected AttributeStatistics[] attrStatList = null;
   protected ClassStatistics classStat = null;
   protected int recordCount = 0;
   protected int attrCount = 0;
   protected int catAttrCount = 0;
   protected int numAttrCount = 0;
   protected String missValueSymbol = null;
   /**
    * Built by createDatasetInfo(). readRecord() and getCatAttrDomainIndices() need it set first.
    */
   protected DatasetInfo dataInfo = null;

        /** Creates a blank reader.
         */
        public DatasetReader() {
                // Leaves every field null or zero, so a subclass must fill them before reading.
                super();
        }

   /** Creates a reader for the specified biodatabase file.
    *  @param dataFile input biodatabase file
    */
   public DatasetReader(File dataFile) throws IOException {
      this.dataFile = dataFile;
      dataFileReader = new LineNumberReader(new FileReader(dataFile));
   }

   // Creates a copy of the specified source dataset reader.
   public DatasetReader(DatasetReader srcDatasetReader) throws IOException {
      // Statistics go into a fresh array so a transformer can replace entries without changing the
      // source, while metadata and class statistics are shared. The file reader and dataset info
      // are not copied and stay null.
      this();
      this.dataFile = srcDatasetReader.dataFile;
      this.attrMetaDataList = srcDatasetReader.attrMetaDataList;
      this.attrStatList = new AttributeStatistics[srcDatasetReader.attrCount];
      for (int i = 0; i < srcDatasetReader.attrCount; i++) {
         this.attrStatList[i] = srcDatasetReader.attrStatList[i];
      }
      this.classStat = srcDatasetReader.classStat;
      this.recordCount = srcDatasetReader.recordCount;
      this.attrCount = srcDatasetReader.attrCount;
      this.catAttrCount = srcDatasetReader.catAttrCount;
      this.numAttrCount = srcDatasetReader.numAttrCount;
      this.missValueSymbol = srcDatasetReader.missValueSymbol;
   }

   //-------------------------------------------------------------------------------
   // Public methods
   //-------------------------------------------------------------------------------

   /** Closes this dataset reader. */
   public void close() throws IOException {
      if (dataFileReader != null) {
         dataFileReader.close();
      }
   }

   /** Retreives the information about the records, attributes, and class in this dataset reader. */
   public DatasetInfo getDatasetInfo() {
      return dataInfo;
   }

   /** Retrieves the next record. Retruns null if there is no record left.*/
   public Record readRecord() throws DataFormatException, IOException {
      // One-element arrays serve as output parameters that prepareRecord fills.
      int[] recordID = new int[1];  
      String[] catAttrValueList = new String[catAttrCount];
      float[] numAttrValueList = new float[numAttrCount];
      String[] classLabel = new String[1];
      // LinkedHashMap keeps the symbols in insertion order.
      LinkedHashMap numAttrSymbolList = new LinkedHashMap(5); 
      
      if (prepareRecord(recordID, catAttrValueList, numAttrValueList, classLabel, numAttrSymbolList)) {
         return new Record(recordID[0], getCatAttrDomainIndices(catAttrValueList), numAttrValueList,
            dataInfo.getClassLabelIndex(classLabel[0]), numAttrSymbolList, dataInfo);
      }  
      return null;
   }

   /** Resets this reader to point to the begining of the biodatabase file. */
   public void reset() throws IOException {
      if (dataFileReader != null) {
         dataFileReader.close();
      }
      // Reopens the file, so the next record read is the first one. This needs dataFile to be set.
      dataFileReader = new LineNumberReader(new FileReader(dataFile));
   }
   
        /** Creates a new <code>DatasetInfo</code> object from this reader's 
         *  data file.
         */
        protected abstract void createDatasetInfo() throws DataFormatException, IOException;        

   //-------------------------------------------------------------------------------
   // Protected methods
   //-------------------------------------------------------------------------------

   // Retreives the domain indices of the string categorical attribute values. 
   protected int[] getCatAttrDomainIndices(String[] catAttrValueList) {
      int[] catAttrDomainIndexList = new int[catAttrValueList.length];
      // attrIndex walks attrStatList to find the attribute of the i-th categorical value. Example:
      // with statistics [numeric, categorical, numeric, categorical], value 0 maps to attribute 1
      // and value 1 to attribute 3. The array must hold no more values than there are categorical
      // attributes, and none may be null.
      int attrIndex = -1;
      
      for (int i = 0; i < catAttrValueList.length; i++) {
         attrIndex++;
         while (true) {
            if (attrStatList[attrIndex] instanceof CategoricalAttributeStatistics) {
               if (catAttrValueList[i].equals(missValueSymbol)) {
                  // The missing-value symbol maps to index -1.
                  catAttrDomainIndexList[i] = -1;
               } else {
                  catAttrDomainIndexList[i] = dataInfo.getCatAttrDomainIndex(attrIndex, catAttrValueList[i]);
               }
               break; // OK, Next record value
            }
            attrIndex++;
         }
      }
      return catAttrDomainIndexList;
   }
   
   //-------------------------------------------------------------------------------
   // Abstract methods to complete in subclasses
   //-------------------------------------------------------------------------------
   
   /** Reads the next record from the biodatabase file. */
   protected abstract boolean prepareRecord(int[] recordID, String[] catAttrValueList, float[] numAttrValueList,
      String[] classLabel, HashMap numAttrSymbolList) throws DataFormatException, IOException;

}
