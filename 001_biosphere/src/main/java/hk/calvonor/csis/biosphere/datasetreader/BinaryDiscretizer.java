package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.IOException;
import java.util.HashMap;

/** Converts each non-missing numeric attribute value <i>v</i> to either 1 - alpha^(-|v|) or -1 plus alpha^(-|v|).
 *  Missing attribute values remain missing after conversion. Categorical and class attribute values are left untouched.
 */
public class BinaryDiscretizer extends NumericDatasetTransformer {
  
        /**
         * Holds -1 only until the constructor assigns the caller's base.
         */
        protected double alpha = -1;
 
        /** Creates a dataset reader to discretize the attributes of the 
         *  specified source dataset reader.
         *  @param alpha base of the exponential used in the conversion
         *  @param srcDatasetReader source dataset reader
         */
        public BinaryDiscretizer(double alpha,DatasetReader srcDatasetReader) throws IOException {
                super(srcDatasetReader);
                // Assigned after super() has copied the source reader's fields and before the
                // dataset info is built, so that step runs with the caller's base.
                this.alpha = alpha;
                createDatasetInfo();
        }

        
        //-------------------------------------------------------------------------------
        // Protected methods -- required by superclass DatasetReader
        //-------------------------------------------------------------------------------

        // Applies binary discretization to the numeric attribute values specified.
        protected boolean prepareRecord(int[] recordID, String[] catAttrValueList, float[] numAttrValueList, 
               String[] classLabel, HashMap numAttrSymbolList) throws DataFormatException, IOException {
   int attrIndex = 0;
   int numAttrIndex = 0;
   if (!srcDatasetReader.prepareRecord(recordID, catAttrValueList, numAttrValueList, classLabel, numAttrSymbolList)) {
      return false;
   } else if (numAttrCount == 0) {
      return true;
   }
   // attrIndex walks every attribute, while numAttrIndex moves only on numeric ones and indexes
   // the packed numeric value array. It advances for missing values too, so later columns stay
   // aligned.
   for (attrIndex = 0; attrIndex < attrCount; attrIndex++) {
      if (attrStatList[attrIndex] instanceof NumericAttributeStatistics) {
         if (!Record.isMissNumAttrValue(numAttrValueList[numAttrIndex])) {
                            
                            // The sign is kept and zero maps to 0. Example with alpha 2: v = 3
                            // gives 1 - 2^-3 = 0.875, and v = -3 gives -0.875.
                            if (numAttrValueList[numAttrIndex] >= 0) {
                                    numAttrValueList[numAttrIndex] = (float) (1 - Math.pow(alpha,-1*Math.abs(numAttrValueList[numAttrIndex])));
                            }
                            else {
                                    numAttrValueList[numAttrIndex] = (float) (-1 + Math.pow(alpha,-1*Math.abs(numAttrValueList[numAttrIndex])));       
                            }
                            
         }
         numAttrIndex++;
      }
   }           
   return true;
        }
}
