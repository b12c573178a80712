package hk.calvonor.csis.biosphere.data;

import hk.calvonor.csis.biosphere.datasetreader.DatasetReader;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Represents useful information of a dataset.
 */
public class DatasetInfo implements Serializable{

  protected File dataFile = null;
  protected AttributeMetaData[] attrMetaDataList = null;
  protected AttributeStatistics[] attrStatList = null;

  protected int attrCount = -1;
  protected int catAttrCount = -1;
  protected int numAttrCount = -1;

  protected int[] compressedIndices = null;

  protected ClassStatistics classStat = null;

  protected int recordCount = -1;

  // Cached values

  protected float[] catAttrEntropy = null;
  /**
   * All cat* arrays hold catAttrCount entries and all num* arrays hold numAttrCount entries,
   * indexed by compressedIndices and not by the attribute's position in the file.
   */
  protected int[] catAttrModeValueCount = null;
  protected int[] catAttrModeValueDomainIndex = null;
  protected float[] catAttrModeValueRatio = null;
  protected int[][] catAttrValueCount = null;
  protected float[][] catAttrValueRatio = null;
  protected float[] numAttrMean = null;
  protected float[] numAttrMinValue = null;
  protected float[] numAttrMaxValue = null;
  protected float[] numAttrPopStdDev = null;
  protected float[] numAttrPopVariance = null;
  protected float[] numAttrSampleStdDev = null;
  protected float[] numAttrSampleVariance = null;

  /**
   * Reads a data file with the given dataset reader class and prints its information.
   * @param args
   */
  public static void main(String[] args) {
    DatasetReader datasetReader = null;

    // Exactly two arguments are required; anything else exits with status -1.
    if (args.length != 2) {
      System.err.println("Usage: java clustering.algorithm.DatasetInfo <data file path> <dataset reader class>");
      System.exit( -1);
    }

    try {
      File dataFile = new File(args[0]);

      Class readerClass = Class.forName(args[1]);
      // The reader class must have a public constructor that takes a single File.
      Constructor constructor = readerClass.getConstructor(new Class[]{File.class});
      datasetReader = (DatasetReader) constructor.newInstance(new Object[]{dataFile});

      DatasetInfo di = datasetReader.getDatasetInfo();
      // The reader is closed before printing. The DatasetInfo keeps no reference to it.
      datasetReader.close();

      System.out.print(di.toString(2));
    }
    catch (Exception e) {
      System.err.println("An exception has been raised, the information retrieval process is interrupted.");
      e.printStackTrace(System.err);
      if (datasetReader != null) {
        try {
          datasetReader.close();
        }
        catch (Exception closeException) {
          // The original exception has already been reported.
        }
      }
    }
  }

  /**
   * Constructor.
   * @param mdl an array of attribute meta data listed in the same order as in the data file
   * @param asl an array of attribute statistics listed in the same order as in the data file
   * @param classStat
   * @param recordCount
   * @throws DataFormatException
   */
  public DatasetInfo(AttributeMetaData[] mdl,
                     AttributeStatistics[] asl,
                     ClassStatistics classStat,
                     int recordCount) throws DataFormatException {
    this(null, mdl, asl, classStat, recordCount);
  }

  /**
   * Constructor.
   * @param mdl an array of attribute meta data listed in the same order as in the data file
   * @param asl an array of attribute statistics listed in the same order as in the data file
   * @param classStat
   * @param recordCount
   * @throws DataFormatException
   */
  public DatasetInfo(File dataFile,
                     AttributeMetaData[] mdl,
                     AttributeStatistics[] asl,
                     ClassStatistics classStat,
                     int recordCount) throws DataFormatException {
    // A dataset needs at least one attribute. The two lists must be parallel, one meta data entry
    // and one statistics entry per attribute, in file order.
    if (mdl == null || mdl.length == 0) {
      throw new DataFormatException("Missing attribute meta data list");
    }

    if (asl == null || asl.length == 0) {
      throw new DataFormatException("Missing attribute statistics list");
    }

    if (mdl.length != asl.length) {
      throw new DataFormatException(
          "Inconsistent attribute meta data list and statistics list lengths");
    }

    this.dataFile = dataFile;
    this.attrCount = mdl.length;
    // The arrays are kept as given, not copied, so the caller must not modify them afterwards.
    this.attrMetaDataList = mdl;
    this.attrStatList = asl;
    this.catAttrCount = 0;
    this.numAttrCount = 0;
    // Maps each attribute's position in the file to its position among attributes of the same
    // type. For example, types CAT, NUM, CAT, NUM give [0, 0, 1, 1], with catAttrCount 2 and
    // numAttrCount 2. The per-type cache arrays are indexed by these values.
    this.compressedIndices = new int[this.attrCount];

    for (int i = 0; i < this.attrCount; i++) {
      if (mdl[i].getAttrType().equals(AttributeType.CAT_TYPE)) {
        this.compressedIndices[i] = this.catAttrCount++;
      }
      else {
        this.compressedIndices[i] = this.numAttrCount++;
      }
    }

    this.classStat = classStat;
    this.recordCount = recordCount;

    // Must run last, because it sizes the caches from catAttrCount and numAttrCount and indexes
    // them through compressedIndices. It picks the cast from the meta data type, so each
    // statistics object must be the matching Categorical or Numeric subclass, or a
    // ClassCastException is thrown here.
    this.cacheValues();
  }

  public int getAttrCount() {
    return this.attrCount;
  }

  public HashMap getAttrMetaData(int attrIndex) {
    return this.attrMetaDataList[attrIndex].getMetaData();
  }

  /**
   * Returns the meta data value of an attribute for a tag.
   * @param attrIndex
   * @param tag
   * @return String
   */
  public String getAttrMetaData(int attrIndex, String tag) {
    return this.attrMetaDataList[attrIndex].getMetaData(tag);
  }

  /**
   * Returns the statistics of an attribute.
   * @param attrIndex
   * @return AttributeStatistics
   */
  public AttributeStatistics getAttrStat(int attrIndex) {
    // Returns a clone, so callers cannot change the stored statistics.
    return (AttributeStatistics) this.attrStatList[attrIndex].clone();
  }

  /**
   * Returns the type of an attribute.
   * @param attrIndex
   * @return AttributeType
   */
  public AttributeType getAttrType(int attrIndex) {
    return this.attrMetaDataList[attrIndex].getAttrType();
  }

  public int getCatAttrCount() {
    return this.catAttrCount;
  }

  /**
   * Returns the compressed index of an attribute.
   * @param attrIndex
   * @return int
   */
  public int getCompressedIndex(int attrIndex) {
    return this.compressedIndices[attrIndex];
  }

  /**
   * Returns the symbol used to denote a missing attribute value.
   * @param attrIndex
   * @return String symbol used to denote a missing value
   */
  public String getMissValueSymbol(int attrIndex) {
    return this.attrStatList[attrIndex].getMissValueSymbol();
  }

  /**
   * Returns a newly created attribute statistics list configured like the one stored in this DatasetInfo object.
   * @return AttributeStatistics[]
   */
  public AttributeStatistics[] getNewAttrStatList() {
    AttributeStatistics[] asl = new AttributeStatistics[this.attrCount];
    for (int i = 0; i < this.attrCount; i++) {
      if (this.attrStatList[i] instanceof CategoricalAttributeStatistics) {
        asl[i] = new CategoricalAttributeStatistics( (CategoricalAttributeStatistics) this.
            attrStatList[i]);
      }
      else {
        asl[i] = new NumericAttributeStatistics(this.attrStatList[i].getMissValueSymbol());
      }
    }
    return asl;
  }

  /**
   * Returns a new object of ClassStatistics with the same configurations as those stored in this DatasetInfo object.
   * A ClassStatistics object is for storing statistics of class labels.
   * @return ClassStatistics
   */
  public ClassStatistics getNewClassStat() {
    // Builds a fresh ClassStatistics from the stored one through its copy constructor.
    return new ClassStatistics(this.classStat);
  }

  public int getNumAttrCount() {
    return this.numAttrCount;
  }

  /**
   *
   * @param attrIndex
   * @return int number of valid values in an attribute
   */
  public int getAttrValidDataCount(int attrIndex) {
    return this.attrStatList[attrIndex].getAttrValidDataCount();
  }

  /**
   *
   * @param attrIndex attribute index
   * @throws AttributeTypeException
   * @param value attribute value
   * @return int
   */
  public int getCatAttrDomainIndex(int attrIndex, String value) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.CAT_TYPE);

    return ( (CategoricalAttributeStatistics) this.attrStatList[attrIndex]).getAttrDomainIndex(
        value);
  }

  public int getCatAttrDomainSize(int attrIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.CAT_TYPE);

    return ( (CategoricalAttributeStatistics) this.attrStatList[attrIndex]).getAttrDomainSize();
  }

  public float getCatAttrEntropy(int attrIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.CAT_TYPE);

    return this.catAttrEntropy[this.compressedIndices[attrIndex]];
  }

  /**
   *
   * @param attrIndex
   * @return int the number of occurrences of the most frequent value of an attribute
   * @throws AttributeTypeException
   */
  public int getCatAttrModeValueCount(int attrIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.CAT_TYPE);

    return this.catAttrModeValueCount[this.compressedIndices[attrIndex]];
  }

  /**
   * Returns the index of the domain for the most frequent value of the attribute.
   * @param attrIndex
   * @return int the index of the domain for the most frequent value of the attribute
   * @throws AttributeTypeException
   */
  public int getCatAttrModeValueDomainIndex(int attrIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.CAT_TYPE);

    return this.catAttrModeValueDomainIndex[this.compressedIndices[attrIndex]];
  }

  /**
   * Returns the occurrence ratio of the most frequent value of an attribute.
   * @param attrIndex
   * @return float occurrence ratio of the most frequent value of the attribute
   * @throws AttributeTypeException
   */
  public float getCatAttrModeValueRatio(int attrIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.CAT_TYPE);

    return this.catAttrModeValueRatio[this.compressedIndices[attrIndex]];
  }

  /**
   * Returns the value at domain[valueIndex].
   * @param attrIndex
   * @param valueIndex
   * @return String
   * @throws AttributeTypeException
   */
  public String getCatAttrValue(int attrIndex, int valueIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.CAT_TYPE);

    return ( (CategoricalAttributeStatistics) this.attrStatList[attrIndex]).getAttrValue(
        valueIndex);
  }

  /**
   * Returns the occurrence count of the value at domain[valueIndex].
   * @param attrIndex
   * @param valueIndex
   * @return int value occurrence count
   * @throws AttributeTypeException
   */
  public int getCatAttrValueCount(int attrIndex, int valueIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.CAT_TYPE);

    // valueIndex must lie in [0, domain size). Outside that range, the cached row throws
    // ArrayIndexOutOfBoundsException.
    return this.catAttrValueCount[this.compressedIndices[attrIndex]][valueIndex];
  }

  /**
   * Unlike the index overload, this one is answered by the statistics object, not by the cache.
   */
  public int getCatAttrValueCount(int attrIndex, String value) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.CAT_TYPE);

    return ( (CategoricalAttributeStatistics) this.attrStatList[attrIndex]).getAttrValueCount(
        value);
  }

  /**
   * Returns the occurrence ratio of the value at domain[valueIndex].
   * @param attrIndex
   * @param valueIndex
   * @throws AttributeTypeException
   * @return float value occurrence ratio
   */
  public float getCatAttrValueRatio(int attrIndex, int valueIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.CAT_TYPE);

    return this.catAttrValueRatio[this.compressedIndices[attrIndex]][valueIndex];
  }

  public float getCatAttrValueRatio(int attrIndex, String value) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.CAT_TYPE);

    return ( (CategoricalAttributeStatistics) this.attrStatList[attrIndex]).getAttrValueRatio(
        value);
  }

  public float getNumAttrMaxValue(int attrIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.NUM_TYPE);

    return this.numAttrMaxValue[this.compressedIndices[attrIndex]];
  }

  public float getNumAttrMinValue(int attrIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.NUM_TYPE);

    return this.numAttrMinValue[this.compressedIndices[attrIndex]];
  }

  /**
   * Returns the mean of a numeric attribute.
   * @param attrIndex
   * @throws AttributeTypeException
   * @return float
   */
  public float getNumAttrMean(int attrIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.NUM_TYPE);

    return this.numAttrMean[this.compressedIndices[attrIndex]];
  }

  /**
   * Returns the population standard deviation of a numeric attribute.
   * @param attrIndex
   * @throws AttributeTypeException
   * @return float
   */
  public float getNumAttrPopStdDev(int attrIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.NUM_TYPE);

    return this.numAttrPopStdDev[this.compressedIndices[attrIndex]];
  }

  /**
   * Returns the population variance of a numeric attribute.
   * @param attrIndex
   * @throws AttributeTypeException
   * @return float
   */
  public float getNumAttrPopVariance(int attrIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.NUM_TYPE);

    return this.numAttrPopVariance[this.compressedIndices[attrIndex]];
  }

  /**
   * Returns the sample standard deviation of a numeric attribute.
   * @param attrIndex
   * @throws AttributeTypeException
   * @return float
   */
  public float getNumAttrSampleStdDev(int attrIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.NUM_TYPE);

    return this.numAttrSampleStdDev[this.compressedIndices[attrIndex]];
  }

  /**
   * Returns the sample variance of a numeric attribute.
   * @param attrIndex
   * @throws AttributeTypeException
   * @return float
   */
  public float getNumAttrSampleVariance(int attrIndex) throws AttributeTypeException {
    this.checkType(attrIndex, AttributeType.NUM_TYPE);

    return this.numAttrSampleVariance[this.compressedIndices[attrIndex]];
  }

  public int getClassCount() {
    return this.classStat.getClassCount();
  }

  public String getClassLabel(int classIndex) {
    return this.classStat.getClassLabel(classIndex);
  }

  public int getClassLabelIndex(String label) {
    return this.classStat.getClassLabelIndex(label);
  }

  /**
   * Returns the ratio of occurrences of a class in a dataset.
   * @param classIndex
   * @return float ratio of occurrences of a class in a dataset
   */
  public float getClassRatio(int classIndex) {
    return this.classStat.getClassRatio(classIndex);
  }

  public float getClassRatio(String label) {
    return this.classStat.getClassRatio(label);
  }

  public int getClassSize(int classIndex) {
    return this.classStat.getClassSize(classIndex);
  }

  /**
   * Returns a duplicate of the statistics of the classes stored in this DatasetInfo.
   * @return ClassStatistics
   */
  public ClassStatistics getClassStat() {
    // Returns a clone, so callers cannot change the stored class statistics.
    return (ClassStatistics) this.classStat.clone();
  }

  public int getLargestClassIndex() {
    return this.classStat.getLargestClassIndex();
  }

  public int getClassSize(String label) {
    return this.classStat.getClassSize(label);
  }

  /**
   * Returns the number of records in the largest class.
   * @return int
   */
  public int getLargestClassSize() {
    return this.classStat.getLargestClassSize();
  }

  /**
   * Returns the ratio of the largest class to all records in the dataset.
   * @return float
   */
  public float getLargestClassRatio() {
    return this.classStat.getLargestClassRatio();
  }

  /**
   * Returns the data file.
   * @return File
   */
  public File getDataFile() {
    return this.dataFile;
  }

  /**
   * Returns the total number of records stored in this dataset.
   * @return int
   */
  public int getRecordCount() {
    return this.recordCount;
  }

  /**
   * @param detailLevel the greater the integer, the more details would be included in the return string.
   * @return String
   */
  public String toString(int detailLevel) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    DecimalFormat df = new DecimalFormat();
    // Ratios are printed as percentages with at most two fraction digits. For example, a ratio of
    // 0.1234 prints as 12.34.
    df.setMaximumFractionDigits(2);
    int i = -1;

    if (detailLevel >= 1) {
      // A DatasetInfo built without a data file reports it as "Unknown".
      pw.println("Data file: " + (this.getDataFile() == null ? "Unknown" : this.getDataFile().
                                   getAbsolutePath()));
      pw.println("Number of records: " + this.getRecordCount());
      pw.println("Number of classes: " + this.getClassCount());
    }

    if (detailLevel >= 2) {
      // The longest class label decides the column width. One is added because the leading quote
      // is part of the padded text.
      int classLabelMaxLength = -1;
      for (int j = 0; j < this.getClassCount(); j++) {
        if (this.getClassLabel(j).length() > classLabelMaxLength) {
          classLabelMaxLength = this.getClassLabel(j).length();
        }
      }
      for (int j = 0; j < this.getClassCount(); j++) {
        pw.print(Util.padLeft("\"" + this.getClassLabel(j), ' ', classLabelMaxLength + 1) +
                 "\": ");
        pw.print(this.getClassSize(j));
        pw.println("(" + df.format(this.getClassRatio(j) * 100) + "%)");
      }
      pw.println();
    }

    if (detailLevel >= 1) {
      pw.print("Number of attributes: " + this.getAttrCount());
      pw.print(" (" + this.getCatAttrCount() + " categorical, ");
      pw.println(this.getNumAttrCount() + " numeric)");
    }

    if (detailLevel >= 2) {
      // Attribute indices and valid counts are padded to the digit count of the record total. For
      // example, 1500 records give a width of 4.
      int attrRecordCountMaxLength = String.valueOf(this.getRecordCount()).length();
      for (i = 0; i < this.getAttrCount(); i++) {
        pw.print("Attr " + Util.padLeft("" + i, ' ', attrRecordCountMaxLength));
        pw.print(" (" +
                 Util.padLeft("" + this.getAttrValidDataCount(i), ' ',
                              attrRecordCountMaxLength) + " valid records, ");

        if (this.getAttrType(i).equals(AttributeType.CAT_TYPE)) {
          pw.print("categorical): " + this.getCatAttrDomainSize(i) + " distinct values - \t{");
          for (int j = 0; j < this.getCatAttrDomainSize(i); j++) {
            pw.print("\"" + this.getCatAttrValue(i, j) + "\": ");
            int count = this.getCatAttrValueCount(i, j);
            pw.print(count);
            pw.print("(" + df.format(this.getCatAttrValueRatio(i, j) * 100) + "%)");
            // The closing brace is printed only after the last domain value.
            if (j != this.getCatAttrDomainSize(i) - 1) {
              pw.print(",\t");
            }
            else {
              pw.print("}");
            }
          }
        }
        else {
          pw.print("numeric  ):\t");
          pw.print("mean=" + this.getNumAttrMean(i) + ",\t");
          pw.print("population variance=" + this.getNumAttrPopVariance(i) + ",\t");
          pw.print("min=" + this.getNumAttrMinValue(i) + ",\t");
          pw.print("max=" + this.getNumAttrMaxValue(i));
        }

        HashMap metaDataMap = this.getAttrMetaData(i);
        if (metaDataMap != null) {
          // HashMap key order is unspecified, so tags may appear in any order.
          Iterator it = metaDataMap.keySet().iterator();
          while (it.hasNext()) {
            String tag = (String) it.next();
            pw.print(",\t" + tag + ": " + metaDataMap.get(tag));
          }
        }

        pw.println();
      }
    }

    return sw.toString();
  }

  /**
   * Every typed getter calls this before indexing a cache. Without it, a numeric attribute's
   * compressed index would silently read some categorical attribute's slot, or go out of bounds.
   */
  private void checkType(int attrIndex, AttributeType type) throws AttributeTypeException {
    if (!this.getAttrType(attrIndex).equals(type)) {
      throw new AttributeTypeException("Attribute " + attrIndex + " is not a " + type + ".");
    }
  }

  /**
   * Copies every statistic once into arrays indexed by compressed index, so the index-based
   * getters read plain arrays instead of calling into the statistics objects. The String-valued
   * lookups still go through attrStatList.
   */
  private void cacheValues() {
    this.catAttrEntropy = new float[this.catAttrCount];
    this.catAttrModeValueCount = new int[this.catAttrCount];
    this.catAttrModeValueDomainIndex = new int[this.catAttrCount];
    this.catAttrModeValueRatio = new float[this.catAttrCount];
    this.catAttrValueCount = new int[this.catAttrCount][];
    this.catAttrValueRatio = new float[this.catAttrCount][];
    this.numAttrMinValue = new float[this.numAttrCount];
    this.numAttrMaxValue = new float[this.numAttrCount];
    this.numAttrMean = new float[this.numAttrCount];
    this.numAttrPopStdDev = new float[this.numAttrCount];
    this.numAttrPopVariance = new float[this.numAttrCount];
    this.numAttrSampleStdDev = new float[this.numAttrCount];
    this.numAttrSampleVariance = new float[this.numAttrCount];

    for (int i = 0; i < this.attrCount; i++) {
      int index = this.compressedIndices[i];

      if (this.attrMetaDataList[i].getAttrType().equals(AttributeType.CAT_TYPE)) {
        CategoricalAttributeStatistics cas = (CategoricalAttributeStatistics) this.attrStatList[i];
        this.catAttrEntropy[index] = cas.getAttrEntropy();
        this.catAttrModeValueCount[index] = cas.getAttrModeValueCount();
        this.catAttrModeValueDomainIndex[index] = (cas.getAttrModeValueDomainIndex());
        this.catAttrModeValueRatio[index] = (cas.getAttrModeValueRatio());

        int domainSize = cas.getAttrDomainSize();
        this.catAttrValueCount[index] = new int[domainSize];
        this.catAttrValueRatio[index] = new float[domainSize];

        for (int j = 0; j < domainSize; j++) {
          this.catAttrValueCount[index][j] = cas.getAttrValueCount(j);
          this.catAttrValueRatio[index][j] = cas.getAttrValueRatio(j);

        }
      }
      else {
        NumericAttributeStatistics nas = (NumericAttributeStatistics) this.attrStatList[i];
        this.numAttrMinValue[index] = nas.getAttrMinValue();
        this.numAttrMaxValue[index] = nas.getAttrMaxValue();
        this.numAttrMean[index] = nas.getAttrMean();
        this.numAttrPopStdDev[index] = nas.getAttrPopStdDev();
        this.numAttrPopVariance[index] = nas.getAttrPopVariance();
        this.numAttrSampleStdDev[index] = nas.getAttrSampleStdDev();
        this.numAttrSampleVariance[index] = nas.getAttrSampleVariance();
      }
    }
  }
}
