package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.IOException;
import java.util.HashMap;

/** For each column <i>j</i> of the numeric attribute values, this class divides each non-missing
 *  attriubte value in column <i>j</i> by the square root of the sum of squares over column <i>j</i>.
 *  Missing attribute values remain missing after conversion.
 */
public class ColumnSumSquareNormalizationTransformer extends NumericDatasetTransformer {
  
   /** Creates a dataset reader to normalize the columns of the 
    *  specified source dataset reader.
    *  @param srcDatasetReader source dataset reader
    */
   public ColumnSumSquareNormalizationTransformer(DatasetReader srcDatasetReader) throws IOException {
      super(srcDatasetReader);
      createDatasetInfo();
   }
      
   //-------------------------------------------------------------------------------
   // Protected methods -- required by superclass DatasetReader
   //-------------------------------------------------------------------------------

   // Divides each column j of numeric attribute values by the square root of the sum of squares over column j.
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
            // Dividing by sqrt(SS), where SS is the column sum of squares, makes the new sum of
            // squares exactly 1 and the new sum sum/sqrt(SS). Example: values 3 and 4 give SS =
            // 25, new values 0.6 and 0.8, sum 1.4, sum of squares 1, min 0.6 and max 0.8.
            if (attrValidDataCount != 0) {
               
               // Get sample sum and sum of squares for current numeric attribute.
               attrSum = numAttrStatInfo.getAttrSum();
               attrSumSq = numAttrStatInfo.getAttrSumSq();
               
               // A zero sum of squares means every valid value is 0. Such a column keeps its
               // source statistics, and prepareRecord skips it by the same test on the source.
               if(attrSumSq != 0) {
               // Create statistics object after converting numeric attribute values.
               attrStatList[attrIndex] = new NumericAttributeStatistics(
                  missValueSymbol, attrValidDataCount, (float)(attrSum/Math.pow(attrSumSq,0.5)), 1, 
                  (float)(numAttrStatInfo.getAttrMinValue()/Math.pow(attrSumSq,0.5)), (float)(numAttrStatInfo.getAttrMaxValue()/Math.pow(attrSumSq,0.5))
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
           
            // divides attribute value by square root of the sum of squares of the column
            if (!Record.isMissNumAttrValue(numAttrValueList[numAttrIndex])
               && attrStatList[attrIndex].getAttrValidDataCount() != 0 && ((NumericAttributeStatistics)srcDatasetReader.attrStatList[attrIndex]).getAttrSumSq()!=0) {
               // The divisor comes from the source statistics, because this reader's own entry
               // already has a sum of squares of 1.
               numAttrValueList[numAttrIndex] = (float)(numAttrValueList[numAttrIndex]/Math.pow(((NumericAttributeStatistics)srcDatasetReader.attrStatList[attrIndex]).getAttrSumSq(),0.5));
               
            }  
            numAttrIndex++;
         }
      }           
      return true;
   }
}
