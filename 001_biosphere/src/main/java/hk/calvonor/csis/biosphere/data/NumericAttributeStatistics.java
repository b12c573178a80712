package hk.calvonor.csis.biosphere.data;

/**
 * The statistics for a numerical attribute's values. The ordinary statistics
 * value are: sum, sum squared, average, variance, and standard deviation.
 * A numerical value is recognized as a missing value when it is not a number
 * or equals the missing value symbol.<br><br>
 * 
 * Assume there are <i>d</i> data points in all with values <i>x<sub>1</sub></i>, 
 * <i>x<sub>2</sub></i>, ..., <i>x<sub>d</sub></i>.<br><br>
 * 
 * Average: <i>a</i> = (<i>x<sub>1</sub></i> + <i>x<sub>2</sub></i> + ... + 
 * <i>x<sub>d</sub></i>)/<i>d</i><br>
 * Population Variance: <i>v<sub>p</sub></i> = (<i>x<sub>1</sub><sup>2</sup></i> 
 * + <i>x<sub>2</sub><sup>2</sup></i> + ... + <i>x<sub>d</sub><sup>2</sup></i>)/<i>d</i>
 * - <i>a</i><sup>2</sup> <br>
 * Population Standard Deviation: <i>s<sub>p</sub></i> = 
 * <i>v<sub>p</sub></i><sup>1/2</sup> <br>
 * Sample Variance: <i>v<sub>s</sub></i> = (<i>x<sub>1</sub><sup>2</sup></i> 
 * + <i>x<sub>2</sub><sup>2</sup></i> + ... + <i>x<sub>d</sub><sup>2</sup></i>
 * - <i>d</i>*<i>a</i><sup>2</sup>)/(<i>d</i>-1) <br>
 * Sample Standard Deviation: <i>s<sub>s</sub></i> = <i>v<sub>s</sub></i><sup>1/2</sup> 
 * 
 * @see AttributeStatistics
 */
public class NumericAttributeStatistics extends AttributeStatistics
{
  // ******************************** Attributes Definition. ******************************

  /**
   * The sum of attribute values.
   */
  protected double valueSum;

  /**
   * The squared sum of attribute values.
   */
  protected double valueSumSq;

  /**
   * The sample standard deviation for a attribute value.
   */
  protected float sampleStdDev;

  /**
   * The sample variance for a attribute value.
   */
  protected float sampleVariance;
  
  /**
   * The minimum value among the valid attribute values.
   */
  protected float minValue;

  /**
   * The maximum value among the valid attribute values.
   */
  protected float maxValue;
  
  
  
  // ******************************** Constructor Definition. ******************************

  /**
   * The constructor.
   * 
   * @param missValSymbol The String representing which is a missing value.
   */
  public NumericAttributeStatistics(String missValSymbol)
  {
    super(missValSymbol);
    
    // Start from empty sums. Both sample caches use NaN to mean "not yet computed".
    valueSum = 0.0;
    valueSumSq = 0.0;
    sampleStdDev = Float.NaN;
    sampleVariance = Float.NaN;
    // The minimum starts at the largest float and the maximum at its negative, so the first value
    // replaces both; adding 5 first sets min and max to 5. With no data the getters return these
    // two bounds, not NaN.
    minValue = Float.MAX_VALUE;
    maxValue = -Float.MAX_VALUE;
  }

  /**
   * The constructor which set the member values by values in arguments. This is used 
   * by clone().
   * 
   * @param missValSymbol The String representing which is a missing value.
   * @param valueCount The number of valid attribute values.
   * @param valueSum The sum of attribute values.
   * @param valueSumSq The squared sum of attribute values.
   * @param minValue The mininum value among the valid attribute values.
   * @param maxValue The maximum value among the valid attribute values.
   */
  public NumericAttributeStatistics(String missValSymbol, int valueCount,
                                    double valueSum, double valueSumSq,
                                    float minValue, float maxValue)
  {
    super(missValSymbol);
    
    // validDataCount is inherited. The sample caches stay NaN so they are computed again on first
    // request.
    this.validDataCount = valueCount;
    this.valueSum = valueSum;
    this.valueSumSq = valueSumSq;
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.sampleStdDev = Float.NaN;
    this.sampleVariance = Float.NaN;
  }  



  // ******************************** Basic Method Definition. ********************************

  /**
   * Accept a numerical attribute value without <code>NullPointerException</code>
   * and <code>DataFormatException</code> exception.
   * 
   * @param value The numerical attribute value. 
   */
  public void addData(float value) throws DataFormatException, NullPointerException
  {
    // NaN is the missing value for a float, so it changes neither the count nor the sums.
    if (!Float.isNaN(value))
    {
      validDataCount++;
      valueSum += value;
      valueSumSq += value * value;

      // A NaN minimum means min and max are unknown after a removal. They stay NaN and are not
      // updated here.
      if (!Float.isNaN(minValue))
      {
        if (value < minValue)
          minValue = value;
        if (value > maxValue)
          maxValue = value;
      }
  
      // Reset sampleStdDev and sampleVariance
      sampleStdDev = Float.NaN;
      sampleVariance = Float.NaN;
    }
  }


  /**
   * Accept a string value of a numerical attribute.
   * 
   * @param value The string value of a numerical attribute.
   * @exception NullPointerException If <i>value</i> is null. 
   * @exception DataFormatException If <i>value</i> cannot be parsed to a numerical value. 
   */
  public void addData(String value) throws DataFormatException, NullPointerException
  {
    if (value == null)
      throw new NullPointerException("null attribute values are not accepted.");

    // Only the exact missing-value symbol is skipped; any other text must parse as a float.
    if (!(value.equals(missValueSymbol)))
    {
      try
      {
        float valFloat = Float.parseFloat(value);
        validDataCount++;
        valueSum += valFloat;
        valueSumSq += valFloat * valFloat;

        if (!Float.isNaN(minValue))
        {
          if (valFloat < minValue)
            minValue = valFloat;
          if (valFloat > maxValue)
            maxValue = valFloat;
        }
  
        // Reset sampleStdDev and sampleVariance
        sampleStdDev = Float.NaN;
        sampleVariance = Float.NaN;        
      }
      catch (NumberFormatException e)
      {
        throw new DataFormatException("[" + value + "] is not a numeric attribute value.", e);
      }
    }
  }
  
  
  /**
   * Accept the data of a numerical attribute in another <code>NumericAttributeStatistics</code> 
   * object. The minimum value and maximum value are updated as well.
   * 
   * @param attrStat The statistics to be merged into this one.
   * @exception NullPointerException If <i>attrStat</i> is null. 
   * @exception DataFormatException If <i>attrStat</i> is not a <code>NumericAttributeStatistics</code> 
   * object. 
   */
  public void addData(AttributeStatistics attrStat)
    throws DataFormatException, NullPointerException
  {
    // A null argument also fails instanceof, so it raises DataFormatException rather than
    // NullPointerException.
    if (!(attrStat instanceof NumericAttributeStatistics))
      throw new DataFormatException("The input AttributeStatistics object is of a different class.");
    
    NumericAttributeStatistics numAttrStat = (NumericAttributeStatistics) attrStat;
    // Counts and sums simply add, so merging gives the same sums as adding the other object's
    // values one by one.
    validDataCount += numAttrStat.validDataCount;
    valueSum += numAttrStat.valueSum;
    valueSumSq += numAttrStat.valueSumSq;

    // If either side has unknown extremes, the merged ones are unknown too. An empty other side
    // still holds its initial bounds, so it changes nothing here.
    if (Float.isNaN(minValue) || Float.isNaN(numAttrStat.minValue))
    {
      minValue = Float.NaN;
      maxValue = Float.NaN;
    }
    else
    {
      if (numAttrStat.minValue < minValue)
        minValue = numAttrStat.minValue;
      if (numAttrStat.maxValue > maxValue)
        maxValue = numAttrStat.maxValue;
    }

    // Reset sampleStdDev and sampleVariance
    sampleStdDev = Float.NaN;
    sampleVariance = Float.NaN;
  }
  

  /**
   * Accept the data of a numerical attribute in the numAttrIndex-th position in a single 
   * <code>Record</code> object.
   * 
   * @param rec The record contains the data.
   * @param numAttrIndex The position of a numerical attribute whose data is considered.
   * @exception NullPointerException If <i>rec</i> is null. 
   * @exception DataFormatException If the data in the numAttrIndex-th position of <i>rec</i> 
   * cannot be parsed to a numerical value. 
   */
  public void addData(Record rec, int numAttrIndex)
    throws DataFormatException, NullPointerException
  { 
    if (rec == null)
      throw new NullPointerException("A null record.");
    
    // The missing check comes first so NaN never reaches the string overload. A float's string
    // form parses back to the same float, so the round trip loses nothing.
    if (!rec.hasMissValue(numAttrIndex))
      addData(rec.getNumAttrValue(numAttrIndex) + "");
  }
  
  
  /**
   * Accept the data of a numerical attribute in the numAttrIndex-th position in an array of 
   * <code>Record</code> objects.
   * 
   * @param recs The array of records contain the data.
   * @param numAttrIndex The position of the numerical attributes in the records.
   * @exception NullPointerException If <i>recs</i> is null or one of the member is null. 
   * @exception DataFormatException If the data in the numAttrIndex-th position of one of 
   * the members of <i>recs</i> cannot be parsed to a numerical value. 
   */
  public void addData(Record[] recs, int numAttrIndex)
    throws DataFormatException, NullPointerException
  { 
    if (recs == null)
      throw new NullPointerException("A null list of records.");
    
    for (int i = 0; i < recs.length; i++)
    {
      if (recs[i] == null)
        throw new NullPointerException("A null record at index " + i + ".");

      // A null element throws only after the earlier records were added, so those values stay in
      // the statistics.
      if (!recs[i].hasMissValue(numAttrIndex))
        addData(recs[i].getNumAttrValue(numAttrIndex) + "");
    }
  }  
  
  
  /**
   * Create a new AttributeStatics instance with the same content.
   */
  public Object clone()
  {
    // The full constructor resets the sample caches to NaN, so the cached values are copied after
    // it.
    NumericAttributeStatistics attrStat = new NumericAttributeStatistics(missValueSymbol,
      validDataCount, valueSum, valueSumSq, minValue, maxValue);
    attrStat.sampleStdDev = sampleStdDev;
    attrStat.sampleVariance = sampleVariance;

    return attrStat;
  }


  /**
   * Return the maximum value among the valid attribute values.
   */
  public float getAttrMaxValue()
  {
    return maxValue;
  }
  

  /**
   * Return the minimum value among the valid attribute values.
   */
  public float getAttrMinValue()
  {
    return minValue;
  }
  
  
  /**
   * Return the population mean of attribute values.
   */
  public float getAttrMean()
  {
    // An empty set has no mean, and this avoids dividing by zero.
    if (validDataCount == 0)
      return Float.NaN;

    return (float) (valueSum / validDataCount);
  }


  /**
   * Return the population standard deviation of attribute values.
   */
  public float getAttrPopStdDev()
  {
    if (validDataCount == 0)
      return Float.NaN;

    return (float) Math.pow(getAttrPopVariance(), 0.5);
  }
  

  /**
   * Return the population variance of attribute values.
   */
  public float getAttrPopVariance()
  {
    if (validDataCount == 0)
      return Float.NaN;

    // Mean of squares minus squared mean. For values 1, 2, 3: sumSq 14, count 3, mean 2, so 14/3 -
    // 4 = 0.667. Rounding below 0 for equal values gives 0.
    return (float) Math.max(0, valueSumSq / validDataCount - getAttrMean() * getAttrMean());
  }


  /**
   * Return the sample's standard deviation of attribute values.
   */
  public float getAttrSampleStdDev()
  {
    // At least two values are needed, since the sample formula divides by count - 1.
    if (validDataCount <= 1)
      return Float.NaN;

    // NaN means stale or not yet computed. Every add or remove resets it.
    if (Float.isNaN(sampleStdDev))
      sampleStdDev = (float) Math.pow(getAttrSampleVariance(), 0.5);
    
    return sampleStdDev;
  }


  /**
   * Return the sample's variance of attribute values.
   */
  public float getAttrSampleVariance()
  {
    if (validDataCount <= 1)
      return Float.NaN;

    // Scales the population variance by n/(n-1). For 1, 2, 3 this is 0.667 * 3 / 2 = 1.0, so the
    // sample standard deviation is 1.0.
    if (Float.isNaN(sampleVariance))
      sampleVariance = getAttrPopVariance() * validDataCount / (validDataCount - 1);    
    
    return sampleVariance;
  }

    
  /**
   * Return the sum of the values of a numerical attribute.
   */
  public double getAttrSum()
  {
    // An empty set reports NaN even though valueSum is 0.
    if (validDataCount == 0)
      return Double.NaN;
    else
      return valueSum;
  }
    

  /**
   * Return the sum squared of the values of a numerical attribute.
   */
  public double getAttrSumSq()
  {
    if (validDataCount == 0)
      return Double.NaN;
    else
      return valueSumSq;
  }
  
  
  /**
   * Reset the statistics value and remove all the info of all data.
   */
  public void removeData()
  {
    super.removeData();
    valueSum = 0.0;
    valueSumSq = 0.0;
    // After a reset, min and max return to the constructor's bounds.
    minValue = Float.MAX_VALUE;
    maxValue = -Float.MAX_VALUE;
    sampleStdDev = Float.NaN;
    sampleVariance = Float.NaN;
  }    

  
  /**
   * Remove a string value of a numerical attribute.
   * 
   * @param value The string value of a numerical attribute.
   * @exception NullPointerException If <i>value</i> is null. 
   * @exception DataFormatException If <i>value</i> cannot be parsed to a numerical value, or
   * the <code>validDataCount</code> is 0. 
   */
  public void removeData(String value) throws DataFormatException, NullPointerException
  {
    if (value == null)
      throw new NullPointerException("null attribute values are not accepted.");
    // This is checked before the missing-symbol test, so even removing a missing value from an
    // empty set throws.
    if (validDataCount <= 0)
      throw new DataFormatException("The statistics object contains no value.");

    if (!(value.equals(missValueSymbol)))
    {
      // Only values that were added should be removed; the sums cannot tell the difference.
      try
      {
        float valFloat = Float.parseFloat(value);
        validDataCount--;
        valueSum -= valFloat;
        valueSumSq -= valFloat * valFloat;
        // The removed value may have been the min or max, which the sums cannot recover, so both
        // become unknown.
        minValue = Float.NaN;
        maxValue = Float.NaN;
        
        // Reset sampleStdDev and sampleVariance
        sampleStdDev = Float.NaN;
        sampleVariance = Float.NaN;
      }
      catch (NumberFormatException e)
      {
        throw new DataFormatException("[" + value + "] is not a numeric attribute value.", e);
      }
    }
  }


  /**
   * Remove the data of the numerical attribute in the numAttrIndex-th position of a 
   * <code>Record</code> object.
   * 
   * @param rec The record to be removed.
   * @param numAttrIndex The position of the numerical attribute whose data is to be removed.
   * @exception NullPointerException If <i>rec</i> is null. 
   * @exception DataFormatException If the data in the numAttrIndex-th member of <i>rec</i> 
   * cannot be parsed to a numerical value. 
   */
  public void removeData(Record rec, int numAttrIndex)
    throws DataFormatException, NullPointerException
  { 
    if (rec == null)
      throw new NullPointerException("A null record.");
    
    if (!rec.hasMissValue(numAttrIndex))
      removeData(rec.getNumAttrValue(numAttrIndex) + "");
  }
  
  
  /**
   * Reset the statistics value from the value in another <code>AttributeStatistics</code> object.
   * @param attrStat The AttributeStatistics whose class is the same as the calling object.
   */
  public void setData(AttributeStatistics attrStat)
  {
    if (!(attrStat instanceof NumericAttributeStatistics))
      throw new DataFormatException("The input AttributeStatistics object is of a different class.");
    
    NumericAttributeStatistics numAttrStat = (NumericAttributeStatistics) attrStat;
    // Every field is copied, including the cached sample values, so nothing needs recomputing. The
    // exception is unchecked, since this method declares none.
    validDataCount = numAttrStat.validDataCount;
    valueSum = numAttrStat.valueSum;
    valueSumSq = numAttrStat.valueSumSq;
    minValue = numAttrStat.minValue;
    maxValue = numAttrStat.maxValue;
    sampleStdDev = numAttrStat.sampleStdDev;
    sampleVariance = numAttrStat.sampleVariance;
  }
  
  
} // NumericAttributeStatistics
