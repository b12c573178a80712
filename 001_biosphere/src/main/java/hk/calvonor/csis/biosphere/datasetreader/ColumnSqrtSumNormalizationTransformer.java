package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.IOException;
import java.util.HashMap;

/** For each column <i>j</i> of the numeric attribute values, this class divides each non-missing
 *  attriubte value in column <i>j</i> by the sqaure root of the sum over column <i>j</i>.
 *  Missing attribute values remain missing after conversion.
 */
public class ColumnSqrtSumNormalizationTransformer extends NumericDatasetTransformer {

   //-------------------------------------------------------------------------------
   // Constructors
   //-------------------------------------------------------------------------------
   
   /** Creates a dataset reader to normalize the columns of the 
    *  specified source dataset reader.
    *  @param srcDatasetReader source dataset reader
    */
   public ColumnSqrtSumNormalizationTransformer(DatasetReader srcDatasetReader) throws IOException {
      super(srcDatasetReader);
      createDatasetInfo();
   }
      
   //-------------------------------------------------------------------------------
   // Protected methods -- required by superclass DatasetReader
   //-------------------------------------------------------------------------------

   // Divides each column j of numeric attribute values by the sqaure root of the sum over column j.
   protected void createDatasetInfo() throws IOException {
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
            // Dividing every value by sqrt(S), where S is the column sum, makes the new sum
            // S/sqrt(S) = sqrt(S) and the new sum of squares attrSumSq/S. Example: values 1 and 3
            // give S = 4, new values 0.5 and 1.5, sum 2, sum of squares 2.5 = 10/4, min 0.5 and
            // max 1.5.
            if (attrValidDataCount != 0) {
               
               // Get sample sum and sum of squares for current numeric attribute.
               attrSum = numAttrStatInfo.getAttrSum();
               attrSumSq = numAttrStatInfo.getAttrSumSq();
               
               // A column whose sum is 0 or negative has no square root to divide by: it keeps its
               // source statistics, and prepareRecord tests the same condition on the source, so its
               // values pass through unchanged.
               if(attrSum > 0) {
               // Create statistics object after converting numeric attribute values.
               attrStatList[attrIndex] = new NumericAttributeStatistics(
                  missValueSymbol, attrValidDataCount, (float) Math.pow(attrSum,0.5), (float)(attrSumSq/attrSum), 
                  (float)(numAttrStatInfo.getAttrMinValue()/Math.pow(attrSum,0.5)), (float)(numAttrStatInfo.getAttrMaxValue()/Math.pow(attrSum,0.5))
               );
               }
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
         return false;
      } else if (numAttrCount == 0) {
         return true;
      }
      
      // numAttrIndex advances only on numeric attributes, missing values included, so it stays
      // aligned with the packed value array.
      for (attrIndex = 0; attrIndex < attrCount; attrIndex++) {
         if (attrStatList[attrIndex] instanceof NumericAttributeStatistics) {                        
           
            // divides attribute value by sqaur root of sum of each attribute value
            if (!Record.isMissNumAttrValue(numAttrValueList[numAttrIndex])
               && attrStatList[attrIndex].getAttrValidDataCount() != 0&& ((NumericAttributeStatistics)srcDatasetReader.attrStatList[attrIndex]).getAttrSum()>0) {
               // Divides by the source reader's sum, since this reader's own statistics already
               // hold the transformed sum.
               numAttrValueList[numAttrIndex] = (float) (numAttrValueList[numAttrIndex]/Math.pow(((NumericAttributeStatistics)srcDatasetReader.attrStatList[attrIndex]).getAttrSum(),0.5));
            }  
            numAttrIndex++;
         }
      }           
      return true;
   }
}
