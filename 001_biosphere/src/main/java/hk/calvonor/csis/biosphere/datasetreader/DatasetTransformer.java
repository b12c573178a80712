package hk.calvonor.csis.biosphere.datasetreader;

import java.io.IOException;

/** Creates a reader to specify operations needed in a biodatabase preprocessing pipeline.
 */
public abstract class DatasetTransformer extends DatasetReader {

   //-------------------------------------------------------------------------------
   // Non-static variables
   //-------------------------------------------------------------------------------
   
   protected DatasetReader srcDatasetReader = null;
        
   //-------------------------------------------------------------------------------
   // Constructors
   //-------------------------------------------------------------------------------
   
   /** Creates a dataset reader from the preprocessor object.*/
   public DatasetTransformer(DatasetReader srcDatasetReader) throws IOException {
      // The copy has no file reader of its own, so close and reset below must delegate.
      super(srcDatasetReader); // Creates a copy of source dataset reader
      this.srcDatasetReader = srcDatasetReader;
   }

   //-------------------------------------------------------------------------------
   // Public methods
   //-------------------------------------------------------------------------------

   /** Closes this dataset reader. */
   public void close() throws IOException {
      // The call is passed down the chain, so closing the last transformer reaches the first
      // reader.
      srcDatasetReader.close();
   }

   /** Resets this reader to point to the begining of the biodatabase file. */
   public void reset() throws IOException {
      // Rewinds the source, since this reader holds no read position of its own.
      srcDatasetReader.reset();
   }
}
