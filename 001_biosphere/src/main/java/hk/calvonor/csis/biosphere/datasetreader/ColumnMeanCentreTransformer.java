package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.IOException;
import java.util.HashMap;

/** For each column <i>j</i> of the numeric attribute values, this class subtracts the mean over
 *  column <i>j</i> from each numeric attribute value in column <i>j</i>. Missing attribute 
 *  values remain missing after conversion.
 */
public class ColumnMeanCentreTransformer extends NumericDatasetTransformer {

   //-------------------------------------------------------------------------------
   // Constructors
   //-------------------------------------------------------------------------------
   
   /** Creates a dataset reader to mean-centre the columns of the 
    *  specified source dataset reader.
    *  @param srcDatasetReader source dataset reader
    */
   public ColumnMeanCentreTransformer(DatasetReader srcDatasetReader) throws IOException {
      super(srcDatasetReader);
      createDatasetInfo();
   }
      
   //-------------------------------------------------------------------------------
   // Protected methods -- required by superclass DatasetReader
   //-------------------------------------------------------------------------------

   // Computes the statistics of each numeric column after subtracting its mean.
   protected void createDatasetInfo() throws IOException {
      // After centring, the sum becomes 0 and the sum of squares becomes the sum of squared
      // deviations. Example: values 1, 2, 3 have sum 6 and sum of squares 14, giving 14 - 36/3 =
      // 2, min -1 and max 1.
      int attrIndex = 0;
      NumericAttributeStatistics numAttrStatInfo = null;
      int attrValidDataCount = 0;
      double attrSum = 0;
      double attrSumSq = 0;
      
      for (attrIndex = 0; attrIndex < attrCount; attrIndex++) {
         if (!(attrStatList[attrIndex] instanceof NumericAttributeStatistics)) {          
            // Skip to next attribute
         } else {
            numAttrStatInfo = (NumericAttributeStatistics)attrStatList[attrIndex];
            attrValidDataCount = numAttrStatInfo.getAttrValidDataCount();
            // Columns with no valid values keep their source statistics, which also avoids
            // dividing by a zero count.
            if (attrValidDataCount != 0) {
               
               // Get sample sum and sum of squares for current numeric attribute.
               attrSum = numAttrStatInfo.getAttrSum();
               attrSumSq = numAttrStatInfo.getAttrSumSq();
               
               // Create statistics object after converting numeric attribute values.
               attrStatList[attrIndex] = new NumericAttributeStatistics(
                  missValueSymbol, attrValidDataCount, 0, attrSumSq - attrSum*attrSum/attrValidDataCount, 
                  numAttrStatInfo.getAttrMinValue() - numAttrStatInfo.getAttrMean(), numAttrStatInfo.getAttrMaxValue() - numAttrStatInfo.getAttrMean()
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
      
      if (!srcDatasetReader.prepareRecord(recordID, catAttrValueList, numAttrValueList, classLabel, numAttrSymbolList)) {
         // The end of the source records is passed through as is.
         return false;
      } else if (numAttrCount == 0) {
         return true;
      }
      
      // numAttrIndex counts only numeric attributes and advances for missing values too, keeping
      // it aligned with the packed value array.
      for (attrIndex = 0; attrIndex < attrCount; attrIndex++) {
         if (attrStatList[attrIndex] instanceof NumericAttributeStatistics) {                        
           
            // Subtract attribute mean from non-missing numeric attribute values
            if (!Record.isMissNumAttrValue(numAttrValueList[numAttrIndex])
               && attrStatList[attrIndex].getAttrValidDataCount() != 0) {
               // The mean comes from the source reader's statistics because this reader's entry
               // was replaced with centred ones whose mean is 0. The replacement leaves the source
               // untouched, since the copy constructor gave this reader its own array.
               numAttrValueList[numAttrIndex] -= ((NumericAttributeStatistics)srcDatasetReader.attrStatList[attrIndex]).getAttrMean();
            }  
            numAttrIndex++;
         }
      }           
      return true;
   }
}
