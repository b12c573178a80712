package hk.calvonor.csis.biosphere.datasetreader;

/** Signals an exception in the creation of a dataset reader. */
public class DatasetReaderInstantiationException extends Exception {

   /**
        Constructs a <code>DatasetReaderInstantiationException</code> with no
        detail message. 
   */
   public DatasetReaderInstantiationException() {
        // Message and cause both stay null, and the cause can still be set once through initCause.
        super();
   }

   /**
        Constructs a <code>DatasetReaderInstantiationException</code> with the
        specified detail message. 
        
        @param s the detail message 
   */
   public DatasetReaderInstantiationException(String s) {
        // The cause remains unset here.
        super(s);
   }

   /**
        Constructs a <code>DatasetReaderInstantiationException</code> with the
        specified cause.
        
        @param cause the cause (which is saved for later retrieval by the 
                <code>{@link #getCause()}</code> method). (A 
                <code>null</code> value is permitted, and indicates that the 
                cause is nonexistent or unknown.) 
   */
   public DatasetReaderInstantiationException(Throwable cause) {
        // As in Throwable, the detail message becomes the cause's toString(), or null when the
        // cause is null.
        super(cause);
   }

   /**
        Constructs a <code>DatasetReaderInstantiationException</code> with the
        specified detail message and cause.
        
        <p> Note that the detail message associated with <code>cause</code> 
        is <i>not</i> automatically incorporated into this exception's detail
        message. 
        
        @param message the detail message (which is saved for later retrieval by 
                the <code>{@link #getMessage()}</code> method). 
        @param cause the cause (which is saved for later retrieval by the 
                <code>{@link #getCause()}</code> method). (A 
                <code>null</code> value is permitted, and indicates that the 
                cause is nonexistent or unknown.) 
   */
   public DatasetReaderInstantiationException(String message, Throwable cause) {
        super(message, cause);
   }

}
