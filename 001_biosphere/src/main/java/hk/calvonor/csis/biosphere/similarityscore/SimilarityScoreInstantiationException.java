package hk.calvonor.csis.biosphere.similarityscore;

/**
 * An exception thrown by the construction of some similarity scorings, which indicates the similarity scoring instance
 * is not compatible with the dataset.
 *
 */
public class SimilarityScoreInstantiationException extends RuntimeException {
    /**
     * This exception is unchecked, so the throws clauses on constructors only document it and
     * callers are not forced to catch it.
     */
    public SimilarityScoreInstantiationException() {
        super();
    }

    public SimilarityScoreInstantiationException(String message) {
        super(message);
    }

    public SimilarityScoreInstantiationException(Throwable cause) {
        super(cause);
    }

    public SimilarityScoreInstantiationException(String message, Throwable cause) {
        super(message, cause);
    }
}
