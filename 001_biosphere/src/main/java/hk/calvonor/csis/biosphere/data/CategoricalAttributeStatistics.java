package hk.calvonor.csis.biosphere.data;

import hk.calvonor.csis.biosphere.util.Util;

import java.util.Arrays;

/**
 * Frequency table for one categorical attribute. domain[0..domainSize) stays sorted by
 * String.compareTo with no duplicates, and histogram[i] counts domain[i]. Slots past domainSize
 * are unused. modeIndex -1 means the cached mode must be recomputed. Both arrays start with 5
 * slots and double when full.
 */
public class CategoricalAttributeStatistics extends AttributeStatistics
{
  // The corresponding domain, represented as an array of Strings.
  protected String domain[] = null;
  // The domain size.
  protected int domainSize = 0;
  // The histogram.
  protected int histogram[] = null;
  // The mode index.
  protected int modeIndex = -1;


  /**
   * Constructs a CategoricalAttributeStatistics Object with an empty domain and
   *     an empty histogram.
   *
   *  @param missValueSymbol the symbol that represents a missing data value.
   *
   **/

  public CategoricalAttributeStatistics( String missValueSymbol )
  {
    super( missValueSymbol );

    // Construct the domain.
    domain = new String[ 5 ];

    // Construct the histogram.
    histogram = new int[ 5 ];
  }


  /**
   * Constructs a copy of the current CategoricalAttrbiteStatistics Object.
   *
   *  @param stat the source CategoricalAttributeStatistics Object.
   *
   **/

  public CategoricalAttributeStatistics( CategoricalAttributeStatistics stat )
  {
    // The copy shares the missing-value symbol and the domain array but no counts, so
    // validDataCount starts at 0.
    super( stat.missValueSymbol );

    // Since the domain of a CategoricalAttributeStatistics Object is fixed,
    // set their domain to the same array.
    domain = stat.domain;
    domainSize = stat.domainSize;

    // Sized exactly to domainSize, so the copy has no spare histogram slots.
    histogram = new int[ domainSize ];

    // Initialize all entries in the histogram to zeros.
    // Construct the histogram.
    Arrays.fill( histogram, 0 );
  }


  /**
   * Adds a data value to this CategoricalAttributeStatistics Object.
   * The total number of data values is incremented by 1.
   * If the data value is an unseen value in the domain, a new entry is added
   * to the domain of this CategoricalAttributeStatistics Object, and the frequency
   * of the new data value is one.
   * If the data value is not a missing value, it will be treated as a valid
   * data value and is added to the current statistics. In this case, the
   * validDataCount counter is incremented.
   *
   *  @param dataValue the data value.
   *  @exception NullPointerException if <b>dataValue</b> is null.
   **/

  public void addData( String dataValue )
    throws NullPointerException
  {
    // Precondition:
    if ( dataValue == null )
    {
      // Checked first so a null fails with this message instead of inside equals.
      throw new NullPointerException(
          "null attribute values are not permitted." );
    }

    // A missing value leaves every count and the mode cache unchanged. When missValueSymbol is
    // null, no value is missing.
    if ( !dataValue.equals( missValueSymbol ) )
    {
      // @pattern Coordinator
      // Updates the valid data count.
      validDataCount++;

      // Slot in the data value in the domain to the proper place.
      int index = searchDomain( dataValue );
      // If the data value is not found in the domain, a new entry must be
      // added for it. Let insertIndex denote the index that the data value
      // should be placed at.
      if ( index < 0 )
      {
        // Decodes searchDomain's result. For example, -2 gives insert position 1.
        int insertIndex = -1 * index - 1;

        // If the domain is full, or the histogram is shorter than a shared domain
        // array, a new array with twice the size of the current array must be created.
        if ( domainSize >= domain.length || histogram.length < domain.length )
        {
          // Capacity doubles: 5, 10, 20 and so on. The new value is written during the copy, so no
          // shifting is needed.
          String newDomain[] = new String[ domain.length * 2 ];
          int newHistogram[] = new int[ newDomain.length ];
          Arrays.fill( newHistogram, 0 );
          // Copy data to the new arrays with the new value inserted.
          for ( int i = 0; i < insertIndex; i++ )
          {
            newDomain[ i ] = domain[ i ];
            newHistogram[ i ] = histogram[ i ];
          }
          newDomain[ insertIndex ] = dataValue;
          newHistogram[ insertIndex ] = 1;
          // Entries at and after insertIndex land one slot to the right.
          for ( int i = insertIndex; i < domainSize; i++ )
          {
            newDomain[ i + 1 ] = domain[ i ];
            newHistogram[ i + 1 ] = histogram[ i ];
          }
          domain = newDomain;
          histogram = newHistogram;
        }

        // If the domain is not full, just shift each entry behind to the
        // insertIndex position to the right if the enry is not
        // an empty entry.
        else
        {
          // Walks from the end downward so each entry is moved before it is overwritten. Slot
          // domainSize exists because the array is not full here.
          for ( int i = domainSize - 1; i >= insertIndex; i-- )
          {
            domain[ i + 1 ] = domain[ i ];
            histogram[ i + 1 ] = histogram[ i ];
          }
          domain[ insertIndex ] = dataValue;
          histogram[ insertIndex ] = 1;
        }

        // The domain size is increased by one.
        domainSize++;
      }
      // Else the histogram entry corresponding to the data value is updated.
      else
      {
        // For a known value only its count changes, and the domain is untouched.
        histogram[ index ]++;
      }

      // Reset the mode index because it is no longer trustworthy.
      modeIndex = -1;
    }

  }


  /**
   * Adds the data in another AttributeStatistics Object into this
   * AttributeStatistics Object.
   * The data will be counted only if the AttributeStatistics Object is of
   * the same class as this AttributeStatistics Object and the two objects
   * are of the same domain.
   *
   *  @param stat another AttributeStatistics Object to be counted.
   *  @exception DataFormatException if <b>stat</b> is not a CategoricalAttriuteStatistics
   *             Object or contains a different domain.
   *  @exception NullPointerException if <b>stat</b> is null.
   **/

  public void addData( AttributeStatistics stat )
    throws DataFormatException, NullPointerException
  {
    // Precondition:
    if ( !( stat instanceof CategoricalAttributeStatistics ) )
    {
      // Also rejects a null stat, because instanceof is false for null.
      throw new DataFormatException(
          "The input AttributeStatistics object is of a different class." );
    }
    CategoricalAttributeStatistics catStat = ( CategoricalAttributeStatistics )stat;

    // Check if the two objects are of the same domain.
    if ( domain != catStat.domain )
    {
      for ( int i = 0; i < domainSize; i++ )
      {
        // This check is skipped when both objects share one array, as copies from the copy
        // constructor do. Only this object's first domainSize entries are compared.
        if ( !domain[ i ].equals( catStat.domain[ i ] ) )
        {
          throw new DataFormatException(
              "The two domains are different." );
        }
      }
    }

    // @pattern Coordinator
    // Updates the valid data count and the frequencies.
    validDataCount += catStat.validDataCount;
    for ( int i = 0; i < domainSize; i++ )
    {
      // Counts are added slot by slot, which relies on the domains matching position for position.
      histogram[ i ] += catStat.histogram[ i ];
    }

    // Reset the mode index because it is no longer trustworthy.
    modeIndex = -1;
  }


  /**
   * Adds the data value of an attribute in a record to this
   * CategoricalAttributeStatistics Object.
   * If the data value is not a missing value, it will be treated as a valid
   * data value and is added to the current statistics. In this case, the
   * validDataCount counter is incremented.
   *
   *  @param record the record.
   *  @param attrIndex the attribute index.
   *  @exception DataFormatException if the attribute is not found in the
   *             record or has unexpected attribute type.
   *  @exception NullPointerException if <b>record</b> is null.
   **/

  public void addData( Record record, int attrIndex )
    throws DataFormatException, NullPointerException
  {
    // Precondition:
    if ( record == null )
    {
      throw new NullPointerException( "A null record." );
    }

    // Unlike addData(String), this never extends the domain. The record's domain index is used
    // directly as the histogram slot, so it must refer to this object's sorted domain.
    if ( !record.hasMissValue( attrIndex ) )
    {
      // @pattern Coordinator
      // Updates the valid data count and the frequencies.
      validDataCount++;
      histogram[ record.getCatAttrDomainIndex( attrIndex ) ]++;

      // Reset the mode index because it is no longer trustworthy.
      modeIndex = -1;
    }
  }


  /**
   * Adds the data values of an attribute in a collection of records to
   * this AttributeStatistics Object.
   *
   *  @param records the collection of records.
   *  @param attrIndex the index of the attribute.
   *  @exception DataFormatException if the attribute is not found in the
   *             record or has unexpected attribute type.
   *  @exception NullPointerException if <b>records</b> or any record is null.
   **/

  public void addData( Record records[], int attrIndex )
    throws DataFormatException, NullPointerException
  {
    // Precondition:
    if ( records == null )
    {
      throw new NullPointerException( "A null list of records." );
    }

    // @pattern Coordinator
    // Updates the valid data count and the frequencies.
    for ( int i = 0; i < records.length; i++ )
    {
      if ( records[ i ] == null )
      {
        // Records before a null one are already counted when this throws.
        throw new NullPointerException( "A null record at index " + i + "." );
      }

      // The mode cache is cleared once after the loop rather than per record.
      if ( !records[ i ].hasMissValue( attrIndex ) )
      {
        // @pattern Coordinator
        // Updates the valid data count and the frequencies.
        validDataCount++;
        histogram[ records[ i ].getCatAttrDomainIndex( attrIndex ) ]++;
      }
    }

    // Reset the mode index because it is no longer trustworthy.
    modeIndex = -1;
  }


  /**
   * Returns a copy of this CategoricalAttributeStatistics Object.
   *
   * @result a copy of this CategoricalAttributeStatistics Object.
   **/

  public Object clone()
  {
    // Unlike the copy constructor, the clone gets its own domain array of the same capacity, keeps
    // all counts and keeps the cached mode index.
    CategoricalAttributeStatistics stat = new CategoricalAttributeStatistics( missValueSymbol );

    // Update the easy fields.
    stat.validDataCount = validDataCount;

    // Copy the attribute domain.
    stat.domain = new String[ domain.length ];
    for ( int i = 0; i < domainSize; i++ )
    {
      stat.domain[ i ] = domain[ i ];
    }
    stat.domainSize = domainSize;

    // Copy the frequency histogram.
    stat.histogram = new int[ histogram.length ];
    for ( int i = 0; i < domainSize; i++ )
    {
      stat.histogram[ i ] = histogram[ i ];
    }

    // Copy the mode index.
    stat.modeIndex = modeIndex;

    return stat;
  }


  /**
   * Returns the index of a particular data value in the domain of this
   * CategoricalAttributeStatistics Object.
   *
   *  @return the index of a particular data value in the domain of this
   *          CategoricalAttributeStatistics Object, -1 if the value cannot be
   *          found.
   *  @exception NullPointerException if <b>dataValue</b> is null.
   **/

  public int getAttrDomainIndex( String dataValue )
  {
    int index = searchDomain( dataValue );
    // Every not-found code becomes -1.
    return ( index >= 0 ? index : -1 );
  }


  /**
   * Returns the size of the domain of this CategoricalAttributeStatistics Object.
   *
   * @result the size of the domain of this CategoricalAttributeStatistics Object.
   **/

  public int getAttrDomainSize()
  {
    return domainSize;
  }


  /**
   * Returns the entropy of this CategoricalAttributeStatistics Object.
   *
   * @result the entropy of this CategoricalAttributeStatistics Object.
   **/

  public float getAttrEntropy()
  {
    float entropy = 0;
    for ( int i = 0; i < domainSize; i++ )
    {
      // Zero counts are skipped because log(0) is negative infinity and 0 times that is NaN. With
      // no valid data every count is zero, so the result is 0.
      if ( histogram[ i ] != 0 )
      {
        // Probabilities are relative to valid values only, so missing values are excluded.
        float probability = ( float )histogram[ i ] / ( float )validDataCount;
        // Math.log is the natural log, and the result is scaled by Util.LOG2.
        entropy -= probability * Math.log( probability ) / Util.LOG2;
      }
    }
    return entropy;
  }


  /**
   * Returns the frequency of the mode value of this CategoricalAttributeStatistics
   * Object.
   *
   * @result the frequency of the mode value.
   **/

  public int getAttrModeValueCount()
  {
    // If no valid data is counted, then return 0.
    if ( validDataCount == 0 )
    {
      // This guard matters because with all counts at zero computeModeIndex leaves modeIndex at
      // -1, and indexing with -1 would throw.
      return 0;
    }

    // If the mode index is not correctly set, then recompute it.
    if ( modeIndex == -1 )
    {
      computeModeIndex();
    }

    // Find the frequency of the mode value.
    return histogram[ modeIndex ];
  }


  /**
   * Returns the mode value of this CategoricalAttributeStatistics Object.
   *
   * @result the mode value.
   **/

  public String getAttrModeValue()
  {
    // If no valid data is counted, then return null.
    if ( validDataCount == 0 )
    {
      return null;
    }

    // If the mode index is not correctly set, then recompute it.
    if ( modeIndex == -1 )
    {
      computeModeIndex();
    }

    // Return the mode value.
    return domain[ modeIndex ];
  }


  /**
   * Returns the index in the domain of the mode value.
   *
   * @result the index in the domain of the mode value, or -1 if there are no
   *       valid data values.
   **/

  public int getAttrModeValueDomainIndex()
  {
    // If no valid data is counted, then return -1.
    if ( validDataCount == 0 )
    {
      return -1;
    }

    // If the mode index is not correctly set, then recompute it.
    if ( modeIndex == -1 )
    {
      computeModeIndex();
    }

    return modeIndex;
  }


  /**
   * Returns the frequency ratio of the mode value of this CategoricalAttributeStatistics
   * Object.
   *
   * @result the frequency ratio of the mode value.
   **/

  public float getAttrModeValueRatio()
  {
    // If no valid data is counted, then return 0.
    if ( validDataCount == 0 )
    {
      return 0;
    }

    // @pattern Coordinator
    // Find the frequency of the mode value.
    float ratio = ( float )getAttrModeValueCount() / ( float )validDataCount;

    return ratio;
  }


  /**
   * Returns the attribute value corresponding to the specified index in the
   *     domain.
   *
   * @param index the index in the domain.
   * @result the attribute value corresponding to the specified index in the
   *     domain.
   **/

  public String getAttrValue( int index )
  {
    return domain[ index ];
  }


  /**
   * Returns the frequency of the specified attribute value.
   *
   * @return the frequency.
   **/

  public int getAttrValueCount( int index )
  {
    return histogram[ index ];
  }


  /**
   * Returns the frequency of the specified attribute value.
   *
   * @return the frequency, or 0 if the attribute value is not in domain.
   **/

  public int getAttrValueCount( String dataValue )
  {
    int index = getAttrDomainIndex( dataValue );
    // An unseen value counts as 0 instead of throwing.
    return ( index == -1 ? 0 : histogram[ index ] );
  }


  /**
   * Returns the frequency ratio of a particular attribute value in the domain.
   *
   * @param index the index of the attribute value in the domain.
   *
   * @return the frequency ratio.
   **/

  public float getAttrValueRatio( int index )
  {
    // If no valid data is counted, then return 0.
    if ( validDataCount == 0 )
    {
      return 0;
    }

    // @pattern Coordinator
    return ( float )getAttrValueCount( index ) / ( float )validDataCount;
  }


  /**
   * Returns the frequency ratio of a particular attribute value in the domain.
   *
   * @param dataValue the attribute value.
   *
   * @return the frequency ratio, or 0 if the attribute value is not in domain.
   **/

  public float getAttrValueRatio( String dataValue )
  {
    // If no valid data is counted, then return 0.
    if ( validDataCount == 0 )
    {
      return 0;
    }

    // @pattern Coordinator
    return ( float )getAttrValueCount( dataValue ) / ( float )validDataCount;
  }


  /**
   * Removes all data records in this CategoricalAttributeStatistics Object.
   * The total number of records and the frequencies are all set to zeros.
   * The domain is unchanged.
   *
   **/

  public void removeData()
  {
    // @pattern Coordinator
    // Call the corresponding method in the super class.
    super.removeData();

    // Reset all the entries in the histogram to 0.
    Arrays.fill( histogram, 0 );

    // Reset the mode index.
    modeIndex = -1;
  }


  /**
   * Removes a data value from this CategoricalAttributeStatistics Object.
   * This method checks the precondition that the <b>dataValue</b> parameter must
   * be a valid data value.
   * The <b>dataValue</b> will be counted only if it is not a missing value.
   *
   *  @param dataValue the data value.
   *  @exception DataFormatException if the <b>dataValue</b> cannot be found.
   *  @exception NullPointerException if <b>dataValue</b> is null.
   **/

  public void removeData( String dataValue )
    throws DataFormatException, NullPointerException
  {
    // Precondition:
    if ( dataValue == null )
    {
      throw new NullPointerException( "A null data value." );
    }
    // Checked before the missing-value test, so even a missing value is rejected when nothing is
    // counted.
    if ( validDataCount <= 0 )
    {
      throw new DataFormatException( "The statistics object contains no value." );
    }

    if ( !dataValue.equals( missValueSymbol ) )
    {
      // Find the index of the value in the domain.
      int index = getAttrDomainIndex( dataValue );

      // If the value cannot be found in the domain, then throw a
      // DataFormatException.
      if ( index == -1 )
      {
        throw new DataFormatException( "The data value cannot be found" );
      }

      // @pattern Coordinator
      // Updates the valid data count and the frequencies.
      validDataCount--;
      // A value whose count reaches 0 stays in the domain, which never shrinks.
      histogram[ index ]--;

      // Reset the mode index because it is no longer trustworthy.
      modeIndex = -1;
    }
  }


  /**
   * Removes the data value of an attribute in a record from
   * this CategoricalAttributeStatistics Object.
   * The total number of data values is decremented by 1.
   *
   *  @param record the record.
   *  @param attrIndex the attribute index.
   *  @exception DataFormatException if the attribute is not found in the
   *             record or has unexpected attribute type.
   *  @exception NullPointerException if <b>record</b> is null.
   **/

  public void removeData( Record record, int attrIndex )
    throws DataFormatException, NullPointerException
  {
    // Precondition:
    if ( record == null )
    {
      throw new NullPointerException( "A null record." );
    }

    // Removal goes by value rather than by the record's domain index, so the value must be in this
    // domain.
    if ( !record.hasMissValue( attrIndex ) )
    {
      // @pattern Coordinator
      // Updates the valid data count and the frequencies.
      removeData( record.getCatAttrValue( attrIndex ) );
    }
  }


  /**
   *  Sets this CategoricalAttributeStatistics Object to be equivalent to
   *  the income CategoricalAttributeStatistics Object.
   *  This method is useful for re-computation when data value is added to
   *  or removed from a dataset.
   *
   *  @param stat a collection of data values in the form of a Statistics
   *              Object.
   */

  public void setData( AttributeStatistics stat )
  {
    // Precondition:
    if ( !( stat instanceof CategoricalAttributeStatistics ) )
    {
      // Applies the same class and domain checks as addData(AttributeStatistics), but replaces the
      // counts instead of adding to them.
      throw new DataFormatException(
          "The input AttributeStatistics object is of a different class." );
    }
    CategoricalAttributeStatistics catStat = ( CategoricalAttributeStatistics )stat;

    // Check if the two objects are of the same domain.
    if ( domain != catStat.domain )
    {
      for ( int i = 0; i < domainSize; i++ )
      {
        if ( !domain[ i ].equals( catStat.domain[ i ] ) )
        {
          throw new DataFormatException(
              "The two domains are different." );
        }
      }
    }

    // @pattern Coordinator
    this.validDataCount = catStat.validDataCount;
    for ( int i = 0; i < domainSize; i++ )
    {
      // Only counts are copied; this object keeps its own domain array.
      this.histogram[ i ] = catStat.histogram[ i ];
    }

    // Copy the mode index.
    this.modeIndex = catStat.modeIndex;
  }


  /**
   * Finds the mode index of this CategoricalAttributeStatistics Object.
   *
   **/

  private void computeModeIndex()
  {
    int maxCount = 0;
    // Reset first so that all-zero counts leave -1.
    modeIndex = -1;
    for ( int i = 0; i < domainSize; i++ )
    {
      // The strict comparison keeps the first maximum on ties, which is the value that sorts
      // lowest. For example, counts {3,5,5} give index 1.
      if ( histogram[ i ] > maxCount )
      {
        maxCount = histogram[ i ];
        modeIndex = i;
      }
    }
  }


  /**
   *  Searches the current domain for a value, returns the index of the
   *  value if it is found in the domain.
   *  Otherwise, a negative value index is returned. The index entry is
   *  equals to:<br>
   *  -1 * ( the index of the first entry that is greater than
   *         or equals to <b>value</b> ) - 1
   *
   *  @param value the value to be searched.
   *  @return the index of the matched value if the search is found, or
   *          a negative index as defined above.
   *  @exception NullPointerException if <b>value</b> is null.
   **/

  private int searchDomain( String value )
  {
    // If the value is null, then throw a NullPointerException.
    if ( value == null )
    {
      // Without this, an empty domain would return -1 for null instead of throwing, because the
      // loop would not run.
      throw new NullPointerException( "Cannot search a null value" );
    }

    // Search the domain in an binary search manner.
    int l = 0;
    int u = domainSize - 1;
    // Only [0, domainSize) is searched, so unused null slots are never compared. For example, with
    // domain {"b","d"}, searching "c" ends with l=1 and returns -2.
    while ( l <= u )
    {
      // l <= u, so that l and u are valid indices of the array.
      int i = ( l + u ) / 2;
      // Ordering is String.compareTo, which is case-sensitive, so "B" sorts before "a".
      int result = value.compareTo( domain[ i ] );
      if ( result == 0 )
      {
        // Returns the index if the value is found.
        return i;
      }
      else if ( result < 0 )
      {
        u = i - 1;
      }
      else // if (result > 0)
      {
        l = i + 1;
      }
    }

    // @precondition: l is the entry of the first entry that is greater than
    //   <b>value</b>, if there are no entries containing a value greater than
    //   <b>value</b>, then l = domainSize;
    // @postcondition: -l - 1 is the index prior to the index that the search
    //       result should be inserted.
    return -1 * l - 1;
  }


}
