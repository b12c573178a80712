package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.IOException;
import java.util.HashMap;

/** For each column <i>j</i> of the numeric attribute values, this class subtracts the mean over
 *  column <i>j</i> and divides each non-missing data entry by the sample standard deviation over column <i>j</i>.
 *  Missing attribute values remain missing after conversion.
 */
public class ColumnStandardizer extends NumericDatasetTransformer {

   //-------------------------------------------------------------------------------
   // Constructors
   //-------------------------------------------------------------------------------
   
   /** Creates a dataset reader to stanardize the columns of the 
    *  specified source dataset reader.
    *  @param srcDatasetReader source dataset reader
    */
   public ColumnStandardizer(DatasetReader srcDatasetReader) throws IOException {
      super(srcDatasetReader);
      createDatasetInfo();
   }
      
   //-------------------------------------------------------------------------------
   // Protected methods -- required by superclass DatasetReader
   //-------------------------------------------------------------------------------

   // Subtracts the mean of each column and divides each non-missing data entry by the sample standard deviation.
   protected void createDatasetInfo() throws IOException {
      int attrIndex = 0;
      NumericAttributeStatistics numAttrStatInfo = null;
      int attrValidDataCount = 0;
      double attrSum = 0;
      double attrSumSq = 0;
      float attrMean = 0;
      
      for (attrIndex = 0; attrIndex < attrCount; attrIndex++) {
         if (!(attrStatList[attrIndex] instanceof NumericAttributeStatistics)) {          
            // Skip to next attribute
         } else {
            numAttrStatInfo = (NumericAttributeStatistics)attrStatList[attrIndex];
            attrValidDataCount = numAttrStatInfo.getAttrValidDataCount();
            // The recorded statistics are those of each value less the mean, divided by the sample
            // standard deviation. Example: values 1, 3, 5 and 7 (mean 4, variance 20/3) give sum 0,
            // sum of squares 3, min -1.16 and max 1.16. A column whose sd is 0, or undefined with
            // one value, keeps its source statistics, as prepareRecord leaves its values unchanged.
            if (attrValidDataCount != 0 && numAttrStatInfo.getAttrSampleStdDev() > 0) {
               
               // Get sample sum and sum of squares for current numeric attribute.
               attrSum = numAttrStatInfo.getAttrSum();
               attrSumSq = numAttrStatInfo.getAttrSumSq();
               attrMean = numAttrStatInfo.getAttrMean();

               // Create statistics object after converting numeric attribute values.
               attrStatList[attrIndex] = new NumericAttributeStatistics(
                  missValueSymbol, attrValidDataCount, (attrSum - attrValidDataCount*attrMean)/numAttrStatInfo.getAttrSampleStdDev(), (attrSumSq - attrValidDataCount*attrMean*attrMean)/numAttrStatInfo.getAttrSampleVariance(), 
                  (numAttrStatInfo.getAttrMinValue() - attrMean)/numAttrStatInfo.getAttrSampleStdDev(), (numAttrStatInfo.getAttrMaxValue() - attrMean)/numAttrStatInfo.getAttrSampleStdDev()
               );
               
            }
         }
      }
      
      // Create info for dataset with converted attribute values.
      dataInfo = new DatasetInfo(dataFile, attrMetaDataList, attrStatList, classStat, recordCount);
      
      // Reset this reader to point to the first record.
      reset();
   }

   // Converts numeric attribute values.
   protected boolean prepareRecord(int[] recordID, String[] catAttrValueList, float[] numAttrValueList, 
      String[] classLabel, HashMap numAttrSymbolList) throws DataFormatException, IOException {
      int attrIndex = 0;
      int numAttrIndex = 0;
      NumericAttributeStatistics statInfo;
      
      if (!srcDatasetReader.prepareRecord(recordID, catAttrValueList, numAttrValueList, classLabel, numAttrSymbolList)) {
         return false;
      } else if (numAttrCount == 0) {
         return true;
      }
      
      // numAttrIndex advances only on numeric attributes, missing values included, keeping it
      // aligned with the packed value array.
      for (attrIndex = 0; attrIndex < attrCount; attrIndex++) {
         if (attrStatList[attrIndex] instanceof NumericAttributeStatistics) {                        
           // Source statistics are read because this reader's entry for the column was replaced in
           // createDatasetInfo.
           statInfo =(NumericAttributeStatistics)srcDatasetReader.attrStatList[attrIndex];
            // standardizes attribute value
            if (!Record.isMissNumAttrValue(numAttrValueList[numAttrIndex])
               && attrStatList[attrIndex].getAttrValidDataCount() != 0&& statInfo.getAttrSampleStdDev()>0) {
               // Example: mean 5, sd 2 and v = 9 give (9 - 5)/2 = 2. A zero sd, or the NaN sd of a
               // column with one value, leaves the value unchanged.
               numAttrValueList[numAttrIndex] = (numAttrValueList[numAttrIndex] - statInfo.getAttrMean() )/ statInfo.getAttrSampleStdDev();
            }  
            numAttrIndex++;
         }
      }           
      return true;
   }
}
