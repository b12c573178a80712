package hk.calvonor.csis.biosphere.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Counts records per class label. classLabelList[0..classCount) stays sorted by String.compareTo
 * without duplicates, and classSizeList[i] is the size of classLabelList[i]. Both arrays start
 * with 5 slots and double when full. largestClassIndex -1 means the cached value must be
 * recomputed. There is no missing-value symbol, so every label counts.
 */
public class ClassStatistics implements Serializable
{
  // The total number of data values in this statistics object.
  protected int dataCount = 0;
  // The list of class labels.
  protected String classLabelList[] = null;
  // The number of classes.
  protected int classCount = 0;
  // The sizes of each class.
  protected int classSizeList[] = null;
  // The index of the largest class.
  protected int largestClassIndex = -1;


  /**
   * Constructs a ClassStatistics Object with an empty class label list and an
   * empty class size list.
   *
   **/

  public ClassStatistics()
  {
    // Construct the class label list.
    classLabelList = new String[ 5 ];

    // Construct the class size list.
    classSizeList = new int[ 5 ];
  }


  /**
   * Constructs a copy of the current ClassStatistics Object.
   *
   *  @param classStat the source ClassStatistics Object.
   *
   **/

  public ClassStatistics( ClassStatistics classStat )
  {
    // Copy the labels into an array of the same capacity.
    classLabelList = classStat.classLabelList.clone();
    // The copy has its own label array, but dataCount and every size start at zero.
    classCount = classStat.classCount;

    // Construct the class size list.
    classSizeList = new int[ classLabelList.length ];
    // classSizeList has the same capacity as classLabelList.
    Arrays.fill( classSizeList, 0 );
  }


  /**
   * Adds a valid data value to this ClassStatistics Object.
   * The total number of data values is incremented by 1.
   * If the data value is an unseen class label in the class label list, then
   * this label is added to the list, and the corresponding class size is set
   * to one.
   *
   *  @param classLabel the class label.
   *  @exception NullPointerException if <b>classLabel</b> is null.
   **/

  public void addData( String classLabel )
    throws NullPointerException
  {
    // Precondition:
    if ( classLabel == null )
    {
      // dataCount changes only after this check, so a null leaves every count untouched.
      throw new NullPointerException( "null class labels are not permitted." );
    }

    // The data count is incremented.
    dataCount++;

    // Slot in the class label in the class label list to the proper place.
    int index = searchClassLabelList( classLabel );
    // If the data value is not found in the domain, a new entry must be
    // added for it. Let insertIndex denote the index that the data value
    // should be placed at.
    if ( index < 0 )
    {
      // Decodes the search result. For example, -1 (a label sorting before all others) gives
      // position 0.
      int insertIndex = -1 * index - 1;

      // If the domain is full, a new array with twice the size of the current
      // array must be created.
      if ( classCount >= classLabelList.length )
      {
        // Capacity doubles: 5, 10, 20 and so on. The new label is placed during the copy.
        String newLabelList[] = new String[ classLabelList.length * 2 ];
        int newSizeList[] = new int[ classSizeList.length * 2 ];
        Arrays.fill( newSizeList, 0 );
        // Copy data to the new arrays with the new value inserted.
        for ( int i = 0; i < insertIndex; i++ )
        {
          newLabelList[ i ] = classLabelList[ i ];
          newSizeList[ i ] = classSizeList[ i ];
        }
        newLabelList[ insertIndex ] = classLabel;
        newSizeList[ insertIndex ] = 1;
        for ( int i = insertIndex; i < classCount; i++ )
        {
          newLabelList[ i + 1 ] = classLabelList[ i ];
          newSizeList[ i + 1 ] = classSizeList[ i ];
        }
        classLabelList = newLabelList;
        classSizeList = newSizeList;
      }

      // If the domain is not full, just shift each entry behind to the
      // insertIndex position to the right if the entry is not an empty entry.
      else
      {
        // Moves from the end backward so no entry is overwritten before it is moved. Slot
        // classCount exists because the list is not full here.
        for ( int i = classCount - 1; i >= insertIndex; i-- )
        {
          classLabelList[ i + 1 ] = classLabelList[ i ];
          classSizeList[ i + 1 ] = classSizeList[ i ];
        }
        classLabelList[ insertIndex ] = classLabel;
        classSizeList[ insertIndex ] = 1;
      }

      // The class count is increased by one.
      classCount++;
    }
    // Else the entry corresponding to the data value is updated.
    else
    {
      // For a known label only its size changes.
      classSizeList[ index ]++;
    }

    // Since the largest class is changed, the reference to the largest class
    // cannot be trusted anymore.
    largestClassIndex = -1;
  }


  /**
   * Adds the data in another ClassStatistics Object into this
   * ClassStatistics Object.
   * The data will be counted only if the two objects are of the same class
   * labels.
   *
   *  @param classStat another ClassStatistics Object.
   *  @exception DataFormatException if <b>classStat</b> contains a
   *             different set of class labels.
   **/

  public void addData( ClassStatistics classStat )
    throws DataFormatException
  {
    // Check if the two objects are of the same domain.
    if ( classLabelList != classStat.classLabelList )
    {
      // This check is skipped when both objects share one array.
      // Only this object's first classCount labels are compared.
      if ( classCount != classStat.classCount )
      {
        throw new DataFormatException(
            "The two sets of class labels are different." );
      }
      for ( int i = 0; i < classCount; i++ )
      {
        if ( !classLabelList[ i ].equals( classStat.classLabelList[ i ] ) )
        {
          throw new DataFormatException(
              "The two sets of class labels are different." );
        }
      }
    }

    // Updates the valid data count and the frequencies.
    this.dataCount += classStat.dataCount;
    for ( int i = 0; i < classCount; i++ )
    {
      // Sizes are added slot by slot, so the labels must line up position for position.
      this.classSizeList[ i ] += classStat.classSizeList[ i ];
    }

    // Since the largest class is changed, the reference to the largest class
    // cannot be trusted anymore.
    largestClassIndex = -1;
  }


  /**
   *  Adds the data value of an attribute in a record to this ClassStatistics
   *  Object.
   *
   *  @param record the record.
   *  @exception NullPointerException if <b>record</b> is null.
   */

  public void addData( Record record )
    throws NullPointerException
  {
    // Precondition:
    if ( record == null )
    {
      throw new NullPointerException( "A null record." );
    }

    // The data count is incremented.
    dataCount++;
    // The corresponding class size is updated.
    classSizeList[ record.getClassLabelIndex() ]++;

    // Since the largest class is changed, the reference to the largest class
    // cannot be trusted anymore.
    largestClassIndex = -1;
  }


  /**
   *  Adds the data values of an attribute in a collection of records to
   *  this ClassStatistics Object.
   *
   *  @param records the collection of records.
   *  @exception NullPointerException if <b>records</b> or any record is null.
   */

  public void addData( Record records[] )
    throws NullPointerException
  {
    // Precondition:
    if ( records == null )
    {
      throw new NullPointerException( "A null list of records." );
    }

    // As in addData(Record), the record's class label index is used directly as a slot and the
    // list never grows. A null record stops the loop with earlier records already counted.
    for ( int i = 0; i < records.length; i++ )
    {
      if ( records[ i ] == null )
      {
        throw new NullPointerException( "A null record at index " + i + "." );
      }

      // The data count is incremented.
      dataCount++;
      // The corresponding class size is updated.
      classSizeList[ records[ i ].getClassLabelIndex() ]++;
    }

    // Since the largest class is changed, the reference to the largest class
    // cannot be trusted anymore.
    largestClassIndex = -1;
  }

  /**
   * Returns a copy of this ClassStatistics Object.
   *
   * @result a copy of this ClassStatistics Object.
   **/

  public Object clone()
  {
    // The clone gets its own arrays of the same capacity and keeps the cached largest index,
    // unlike the copy constructor.
    ClassStatistics classStat = new ClassStatistics();

    // Update the easy fields.
    classStat.dataCount = dataCount;

    // Copy the class label list.
    classStat.classLabelList = new String[ classLabelList.length ];
    for ( int i = 0; i < classCount; i++ )
    {
      classStat.classLabelList[ i ] = classLabelList[ i ];
    }
    classStat.classCount = classCount;

    // Copy the class size list.
    classStat.classSizeList = new int[ classSizeList.length ];
    for ( int i = 0; i < classCount; i++ )
    {
      classStat.classSizeList[ i ] = classSizeList[ i ];
    }

    // Copy the reference to the largest class.
    classStat.largestClassIndex = largestClassIndex;

    return classStat;
  }


  /**
   * Returns the number of classes in this ClassStatistics Object.
   *
   * @result the number of classes in this ClassStatistics Object.
   **/

  public int getClassCount()
  {
    return classCount;
  }


  /**
   * Returns the class label corresponding to a particular index in the class
   * label list.
   *
   *  @param index the index in the class label list.
   *  @return the class label corresponding to a particular index in the class
   *          label list.
   **/

  public String getClassLabel( int index )
  {
    return classLabelList[ index ];
  }


  /**
   * Returns the index of a particular class label in the list of class labels.
   *
   *  @return the index of a particular class label in the list of class labels,
   *          -1 if the value cannot be found.
   **/

  public int getClassLabelIndex( String label )
  {
    int index = searchClassLabelList( label );
    // Every not-found code becomes -1.
    return ( index >= 0 ? index : -1 );
  }


  /**
   * Returns the number of data values of a particular class as a ratio of
   * the total number of data values.
   *
   * @param index the index of the class label.
   *
   * @return the frequency ratio.
   **/

  public float getClassRatio( int index )
  {
    // If no valid data is counted, then return 0.
    if ( dataCount == 0 )
    {
      return 0;
    }

    // For example, sizes {2,6} with dataCount 8 give 0.75 for index 1.
    return ( float )getClassSize( index ) / ( float )dataCount;
  }


  /**
   * Returns the number of data values of a particular class as a ratio of
   * the total number of data values.
   *
   * @param label the class label.
   *
   * @return the frequency ratio, or 0 if the attribute value is not in domain.
   **/

  public float getClassRatio( String label )
  {
    // If no valid data is counted, then return 0.
    if ( dataCount == 0 )
    {
      return 0;
    }

    return ( float )getClassSize( label ) / ( float )dataCount;
  }


  /**
   * Returns the number of data values of a particular class.
   *
   * @param index the index of the class label.
   *
   * @return the number of data values of a particular class.
   **/

  public int getClassSize( int index )
  {
    return classSizeList[ index ];
  }


  /**
   * Returns the number of data values of a particular class.
   *
   * @param label the class label.
   *
   * @return the number of data values of a particular class.
   **/

  public int getClassSize( String label )
  {
    int index = getClassLabelIndex( label );
    // An unknown label counts as 0.
    return ( index == -1 ? 0 : classSizeList[ index ] );
  }


  /**
   * Returns the total number of data values in this ClassStatistics Object.
   *
   * @result the total number of data values in this ClassStatistics Object.
   **/

  public int getDataCount()
  {
    return dataCount;
  }


  /**
   * Returns the index of the largest class.
   *
   * @result the index of the largest class.
   **/

  public int getLargestClassIndex()
  {
    // If no valid data is counted, then return -1.
    if ( dataCount == 0 )
    {
      // Guarded because with no data computeLargestClassIndex leaves -1, and the lookups in the
      // related getters would throw.
      return -1;
    }

    // If the largest class is not correctly set, then recompute it.
    if ( largestClassIndex == -1 )
    {
      computeLargestClassIndex();
    }

    // Returns the index of the largest class.
    return largestClassIndex;
  }


  /**
   * Returns the mode value of this ClassStatistics Object.
   *
   * @result the mode value.
   **/

  public String getLargestClassLabel()
  {
    // If no valid data is counted, then return null.
    if ( dataCount == 0 )
    {
      return null;
    }

    // If the largest class is not correctly set, then recompute it.
    if ( largestClassIndex == -1 )
    {
      computeLargestClassIndex();
    }

    // Returns the label of the largest class.
    return classLabelList[ largestClassIndex ];
  }


  /**
   * Returns the number of data values in the largest class as a ratio of the
   * total number of data values.
   *
   * @result the number of data values in the larges class divide by the
   *         total number of data values.
   **/

  public float getLargestClassRatio()
  {
    // If no valid data is counted, then return 0.
    if ( dataCount == 0 )
    {
      return 0;
    }

    float ratio = ( float )getLargestClassSize() / ( float )dataCount;

    return ratio;
  }


  /**
   * Returns the number of data values in the largest class.
   *
   * @result the number of data values in the largest class.
   **/

  public int getLargestClassSize()
  {
    // If no valid data is counted, then return 0.
    if ( dataCount == 0 )
    {
      return 0;
    }

    // If the largest class is not correctly set, then recompute it.
    if ( largestClassIndex == -1 )
    {
      computeLargestClassIndex();
    }

    // Returns the size of the largest class.
    return classSizeList[ largestClassIndex ];
  }


  /**
   * Removes all data records in this ClassStatisticsClass Object.
   * The total number of records and the class sizes are all set to zeros.
   * The class labels are unchanged.
   *
   **/

  public void removeData()
  {
    // Reset the data count to 0.
    dataCount = 0;

    // Reset all the entries in the class size list to 0.
    Arrays.fill( classSizeList, 0 );

    // Reset the largest class index.
    largestClassIndex = -1;
  }


  /**
   * Removes a data record which belongs to the particular class label from
   * this ClassStatistics Object.
   *
   *  @param classLabel the class label.
   *  @exception DataFormatException if the <b>classLabel</b> cannot be found.
   *  @exception NullPointerException if <b>classLabel</b> is null.
   **/

  public void removeData( String classLabel )
    throws DataFormatException, NullPointerException
  {
    // The data value must be non-null.
    if ( classLabel == null )
    {
      throw new NullPointerException( "A null data value." );
    }

    // The ClassStatistics object must contain data values.
    if ( dataCount <= 0 )
    {
      throw new DataFormatException( "The statistics object contains no value." );
    }

    // Find the index of the value in the labels.
    int index = getClassLabelIndex( classLabel );

    // If the value cannot be found in the labels, then throw a
    // DataFormatException.
    if ( index == -1 )
    {
      throw new DataFormatException( "The data value cannot be found" );
    }

    // @pattern Coordinator
    // Updates the valid data count and the frequencies.
    dataCount--;
    // A label whose size reaches 0 stays in the list, which never shrinks.
    classSizeList[ index ]--;

    // Reset the reference to the largest class because it is
    // no longer trustworthy.
    largestClassIndex = -1;
  }


  /**
   * Removes the data values in a record from this ClassStatistics Object.
   * The total number of data values is decremented by 1.
   *
   *  @param record the record.
   *  @exception DataFormatException if any situations described in the actual
   *             class.
   *  @exception NullPointerException if <b>record</b> is null.
   **/

  public void removeData( Record record )
    throws DataFormatException, NullPointerException
  {
    // Precondition:
    if ( record == null )
    {
      throw new NullPointerException( "A null record." );
    }

    // Remove the class label of the record.
    removeData( record.getClassLabel() );
  }


  /**
   * Finds the index of the largest class of this ClassStatistics Object.
   *
   **/

  private void computeLargestClassIndex()
  {
    int maxSize = 0;
    // Reset first so that all-zero sizes leave -1. The strict comparison keeps the first of equal
    // sizes, so {4,4,1} gives 0.
    largestClassIndex = -1;
    for ( int i = 0; i < classCount; i++ )
    {
      if ( classSizeList[ i ] > maxSize )
      {
        maxSize = classSizeList[ i ];
        largestClassIndex = i;
      }
    }
  }


  /**
   *  Searches the current class label list for a value, returns the index of
   *  value if it is found in the domain. Otherwise, a negative value index
   *  is returned. The index entry is equals to:<br>
   *  -1 * ( the index of the first entry that is greater than
   *         or equals to <b>value</b> ) - 1
   *
   *  @param label the label of the class to be searched.
   *  @return the index of the matched value if the search is found, or
   *          a negative index as defined above.
   *  @exception NullPointerException if <b>label</b> is null.
   **/

  private int searchClassLabelList( String label )
  {
    // If the value is null, then throw a NullPointerException.
    if ( label == null )
    {
      // Without this, an empty list would return -1 for null instead of throwing, because the loop
      // would not run.
      throw new NullPointerException( "Cannot search a null value" );
    }

    // Search the domain in an binary search manner.
    int l = 0;
    int u = classCount - 1;
    // Only [0, classCount) is searched. For example, with labels {"a","c"}, searching "b" ends
    // with l=1 and returns -2.
    while ( l <= u )
    {
      // l <= u, so that l and u are valid indices of the array.
      int i = ( l + u ) / 2;
      int result = label.compareTo( classLabelList[ i ] );
      if ( result == 0 )
      {
        // Returns the index if the label is found.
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
    //   <b>value</b>, then l = classCount;
    // @postcondition: -l - 1 is the index prior to the index that the search
    //       result should be inserted.
    return -1 * l - 1;
  }


}
