/*
 * Builds a clustering algorithm by reflection from a class name and a String array of parameters.
 * Construction failures are sorted into input errors and system errors for the web service layer.
 */
package hk.calvonor.csis.biosphere.webservices.server;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithm;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporterInstantiationException;
import hk.calvonor.csis.biosphere.config.IllegalConfigurationException;
import hk.calvonor.csis.biosphere.config.MissingConfigurationException;
import hk.calvonor.csis.biosphere.data.AttributeTypeException;
import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.InvalidLinkTypeException;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScoreInstantiationException;
import hk.calvonor.csis.biosphere.webservices.exception.InputException;
import hk.calvonor.csis.biosphere.webservices.exception.SystemException;

import java.io.IOException;
import java.lang.reflect.Constructor;

public class GeneClusterAlgorithmFactory {
  public static ClusteringAlgorithm getClusteringAlgorithm(String className,
      String[] algorithmParameters) throws InputException, hk.calvonor.csis.biosphere.webservices.exception.SecurityException, SystemException{

    Class c = null;
    Class[] cArg = new Class[1];
    ClusteringAlgorithm geneClusterAlgo = null;
    // The argument's runtime class selects the constructor, so for a String[] the class needs a
    // public constructor taking one String[]. algorithmParameters must therefore be non-null.
    cArg[0] = algorithmParameters.getClass();

    try{
      c = Class.forName(className);
      Constructor constructor = c.getConstructor(cArg);
      // The array is wrapped in an Object[] so that newInstance receives it as one argument rather
      // than as the argument list.
      geneClusterAlgo = (ClusteringAlgorithm) constructor.newInstance(new Object[]{algorithmParameters});
      return geneClusterAlgo;
    }
    catch(Exception e){
      // Exceptions thrown inside the constructor arrive wrapped in InvocationTargetException, so
      // the cause is what gets classified. For example, a NumberFormatException from parsing a
      // parameter becomes an InputException.
      Throwable cause = e.getCause();
      if(cause != null){
        if( cause instanceof AttributeTypeException ||
            cause instanceof DataFormatException ||
            cause instanceof DatasetReaderInstantiationException ||
            cause instanceof IllegalArgumentException ||
            cause instanceof IllegalConfigurationException ||
            cause instanceof InvalidLinkTypeException ||
            cause instanceof MissingConfigurationException ||
            cause instanceof NumberFormatException ||
            cause instanceof SimilarityScoreInstantiationException ){
          throw new InputException(e);
        }
        else if(cause instanceof ClusteringResultReporterInstantiationException ||
                cause instanceof IOException ){
          throw new SystemException(e);
        }
        else{
          throw new SystemException(e);
        }
      }
      else{
        // Failures with no cause, such as NoSuchMethodException when the constructor is absent,
        // are treated as system errors.
        throw new SystemException(e);
      }
    }
  }
}
