package hk.calvonor.csis.biosphere.data;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.BitSet;
import java.util.LinkedHashMap;

/**
 * The data of a record (a gene or a condition).
 * <ul>
 * <li><b>id</b>: an integer <i>id</i> identifying the record.</li>
 * <li><b>catAttrDomainIndices</b>: the array of categorical attribute values. Each value 
 *     is an index of a domain value of that attribute. For example, if an attribute has the 
 *     domain of {a,b,c,d,e}, then 0 for a, 1 for b, 2 for c, 3 for d, and 4 for e.</li>
 * <li><b>numAttrValues</b>: the array of numerical attribute values.</li>
 * <li><b>classLabelIndex</b>: the index to the class label domain in the DatasetInfo object.</li>
 * <li><b>metaData</b>: The meta data for extra information of a Record object, for example 
 * the original id in a file, and the original position of a record in a file.</li>
 * <li><b>dataInfo</b>: the object contain auxiliary data shared by all records in the 
 *     dataset.</li>
 * </ul>
 * 
 * @see DatasetInfo
 */
public class Record implements Serializable
{
  // ******************************** Attributes Definition. ******************************

  /**
   * When the index (of a Record object's member) for a categorical attribute is -1, this value 
   * indicates that the value is the missing value of that categorical attribute.
   */
  public final static int MISS_CAT_INDEX = -1;
  
  /**
   * When the value (of a Record object's member) for a numerical attribute is NaN, this value 
   * indicates that the value is the missing value of that numerical attribute.
   */
  public final static float MISS_NUM_VALUE = Float.NaN;
  
  /**
   * The id of the record.
   */
  protected int id;

  
  /**
   * Each integer is an index to a categorical attribute's domain. For example, if the {@link DatasetInfo} 
   * object in the record has shuffled {@link DatasetInfo#attrIndices}={2, 0, 1}, {@link DatasetInfo#catAttrNames} 
   * = {colorAttr, DNAAttr} and {@link DatasetInfo#numAttrNames} = {smellAttr}, then {1, 2} indicates the 1st value 
   * of colorAttr (RED) and the 2nd value of DNAAttr (TUVC). A missing value is represented as {@link Record#MISS_CAT_INDEX}.
   */
  protected int[] catAttrDomainIndices;

  
  /**
   * The list of numerical attribute values. For example, if the {@link DatasetInfo} object in the 
   * record has shuffled {@link DatasetInfo#attrIndices}={0, 2, 1}, {@link DatasetInfo#catAttrNames} = {FishColorAttr} 
   * and {@link DatasetInfo#numAttrNames} = {WeightAttr, HeightAttr}, then {0.5, 0.7} indicates the weight (0.5 kg)
   * and height (0.7 m). A missing value (in an original Float.NaN) is represented as {@link Record#MISS_NUM_VALUE}. 
   */
  protected float[] numAttrValues;

  
  /**
   * The index of the class label in the {@link DatasetInfo} object.
   */
  protected int classLabelIndex;

  
  /**
   * The meta data for extra information of a Record object, for example the original 
   * id in a file, and the position of a record in a file.
   */
  protected LinkedHashMap metaData;

  
  /**
   * The object contain auxiliary data shared by all records in the dataset, such as the 
   * attribute types, the missing value symbols and the class labels.
   */
  protected DatasetInfo dataInfo;


  
  // ******************************** Constructor Definition. ******************************
  /**
   * The constructor.
   * 
   * @param id The id of the <code>Record</code> object.
   * @param catAttrDomainIndices positions of value of each categorical attributes in its domain,
   *   with -1 if the attribute has missing value.
   * @param numAttrValues a float for each numerical attribute, with Float.NaN for missing values.
   * @param classLabelID The index of the class label in the dataset.
   * @param metaData The meta data for extra information of a Record object, for example the original 
   * id in a file, and the position of a record in a file.
   * @param dataInfo The <code>DatasetInfo</code> object of that dataset.
   */
  public Record(int id, int[] catAttrDomainIndices, float[] numAttrValues, int classLabelID,
                LinkedHashMap metaData, DatasetInfo dataInfo)
  {
    // The arrays and the map are kept by reference, not copied. adjustPattern later changes
    // numAttrValues in place.
    this.id = id;
    this.catAttrDomainIndices = catAttrDomainIndices;
    this.numAttrValues = numAttrValues;
    this.classLabelIndex = classLabelID;
    this.metaData = metaData;
    this.dataInfo = dataInfo;
  }    
  
  /**
   * Shift all numerical values of the record by the average of the non-missing values at the 
   * attribute positions set in <i>ctxCondPos</i>, so that this average becomes 0. Nothing is 
   * changed when no position or every position is set.
   * @param ctxCondPos The attributes whose values determine the shift.
   */
  public void adjustPattern( BitSet ctxCondPos )
  {
    int nAttr = dataInfo.getAttrCount();
    int numOfTrendDimensions = ctxCondPos.cardinality();
    if( numOfTrendDimensions == nAttr || numOfTrendDimensions == 0 )
      return; // All attributes or no attribute selected
    
    // Start adjusting
    float sum = 0;
    int validNum = 0;
    // Values at positions not set in ctxCondPos are left out of the average, and so are NaNs.
    for( int i = 0; i < nAttr; ++i )
    {
      if( !ctxCondPos.get( i ) ) continue;
      if( Float.isNaN(this.numAttrValues[i]) ) 
        continue; // Skip missing values
      sum += this.numAttrValues[i];
      validNum++;
    }
    // Without this, 0/0 would give a NaN average and turn every value into NaN.
    if( validNum == 0 )
      return;
    
    // Selected values 2 and 4 give an average of 3, so every value moves down by 3. NaN values
    // stay NaN.
    float average = sum / validNum;
    for( int i = 0; i < nAttr; ++i )
    {
      numAttrValues[i] -= average;
    }
  }
  

  
  // ******************************** Basic Method Definition. ********************************

  /**
   * Check whether two <code>Record</code> objects are identical.
   * 
   * @param obj The <code>Record</code> object (if not the same as this one) to be compared to.
   * @return <code>true</code> if the two points are identical; <code>false</code> otherwise.
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // instanceof is false for null, so null compares unequal.
    if (!(obj instanceof Record))
    {
      return false;
    }
    
    Record anotherRecord = (Record) obj;
    if (anotherRecord.id != id)
    {
      return false;
    }
    if (anotherRecord.classLabelIndex != classLabelIndex)
    {
      return false;
    }
    
      // Both arrays are assumed to have the same length.
    for (int i = 0; i < catAttrDomainIndices.length; i++)
    {
      if (anotherRecord.catAttrDomainIndices[i] != catAttrDomainIndices[i])
      {
        return false;
      }
    }
    
      // Both arrays are assumed to have the same length.
    for (int i = 0; i < numAttrValues.length; i++)
    {
      if (anotherRecord.numAttrValues[i] != numAttrValues[i]
          && !(Float.isNaN(anotherRecord.numAttrValues[i]) && Float.isNaN(numAttrValues[i])))      // Two missing values count as a match
      {
        return false;
      }
    }
    
    return true;
  }


  /**
   * Get the domain index of a value of a categorical attribute.
   * @param attrIndex The index of the attribute in the original attribute order.
   * @return The index of the value in an attribute's domain. For example, if a categorical attribute A
   * has the domain of {AA, AT, TC, CG}, then:
   * <table cellpadding=3 cellspacing=0 border=0>
   * <tr align="center"><th>value</th><td>MISS_CAT_INDEX</td><td>AA</td><td>AT</td><td>TC</td><td>CG</td></tr>
   * <tr align="center"><th>returned integer</th><td>Record.MISS_CAT_INDEX</td><td>0</td><td>1</td><td>2</td><td>3</td></tr>
   * </table>
   */
  public int getCatAttrDomainIndex(int attrIndex)
    throws AttributeTypeException
  {
    // Only categorical attributes have a slot in catAttrDomainIndices, so other types throw before
    // indexing.
    if (!dataInfo.getAttrType(attrIndex).equals(AttributeType.CAT_TYPE))
    {
      throw new AttributeTypeException("This method cannot be used on a non-categorical attribute.");    
    }
    
    // attrIndex is in the original order. getCompressedIndex maps it to the position among
    // attributes of the same type.
    return catAttrDomainIndices[dataInfo.getCompressedIndex(attrIndex)];
  }

  
  /**
   * Get a value of a categorical attribute.
   * @param attrIndex The index of the attribute in the original attribute order.
   * @return The value of the categorical attribute, or the pre-defined symbol for missing value
   * in {@link DatasetInfo#missingValues} when the value is missing value.
   */
  public String getCatAttrValue(int attrIndex)
    throws AttributeTypeException
  {
    if (!dataInfo.getAttrType(attrIndex).equals(AttributeType.CAT_TYPE))
    {
      throw new AttributeTypeException("This method cannot be used on a non-categorical attribute.");
    }
    
    String str;
    int index = catAttrDomainIndices[dataInfo.getCompressedIndex(attrIndex)];
    // A missing value has no domain entry, so the dataset's missing symbol is returned instead.
    if (isMissCatAttrIndex(index))
    {
      str = dataInfo.getMissValueSymbol(attrIndex);
    }
    else
    {
      str = dataInfo.getCatAttrValue(attrIndex, index);
    }

    return str;
  }


  /**
   * Get the class label of the <code>Record</code> object.
   * @return The class label of the <code>Record</code> object.
   */
  public String getClassLabel()
  {
    return dataInfo.getClassLabel(classLabelIndex);
  }

  /**
   * Get the index in the domain of the class attribute of the <code>Record</code> object.
   * @return The index in the domain of the class attribute.
   */
  public int getClassLabelIndex()
  {
    return classLabelIndex;
  }

  /**
   * Get the id of the <code>Record</code> object.
   * 
   * @return The id of the <code>Record</code> object.
   */
  public int getId()
  {
    return this.id;
  }


  /**
   * Get the meta data for extra information on a record, for example the original 
   * id in a file, and the position of the record in a file.
   * @return a copy of the meta data, or null if there is none.
   */
  public LinkedHashMap getMetaData()
  {
    // This is a shallow copy: callers can change the returned map without affecting the record,
    // but the values are shared.
    return (metaData == null ? null : (LinkedHashMap) metaData.clone() );
  }


  /**
   * Get the string value for a key from the meta data.
   * @param key the name of the meta data.
   * @return a <code>String</code> objects for the given key.
   */
  public String getMetaData( String key )
  {
    // Returns null when there is no metadata or the key is absent. A non-String value under the
    // key raises ClassCastException.
    return (metaData == null ? null: (String)metaData.get(key) );
  }


  /**
   * Get the numeric value of a numeric attribute.
   * @param attrIndex The index of the attribute in the original attribute order.
   * @return The numeric value of the attribute, or Float.NaN if it is a missing value.
   */
  public float getNumAttrValue(int attrIndex)
    throws AttributeTypeException
  {
    if (!dataInfo.getAttrType(attrIndex).equals(AttributeType.NUM_TYPE))
    {
      throw new AttributeTypeException("This method cannot be used on a non-numerical attribute.");
    }
    
    return numAttrValues[dataInfo.getCompressedIndex(attrIndex)];
  }


  /**
   * Check if the attribute value is a missing value.
   * @param attrIndex The index of the attribute in the original attribute order.
   */
  public boolean hasMissValue(int attrIndex)
  {
    // Any non-categorical attribute takes the numerical branch, which throws
    // AttributeTypeException if the attribute is not numerical.
    if (dataInfo.getAttrType(attrIndex).equals(AttributeType.CAT_TYPE))
    {
      return isMissCatAttrIndex( getCatAttrDomainIndex(attrIndex) );
    }
    else
    {
      return isMissNumAttrValue( getNumAttrValue(attrIndex) );
    }
  }


  /**
   * Check whether a categorical attribute value is missing.
   * @param index The index of the categorical attribute value in its domain.
   * @return true if a categorical attribute value is missing by comparing it to the constant
   *   <code>MISS_CAT_INDEX</code>; false otherwise.
   */
  public static boolean isMissCatAttrIndex(int index)
  {
    return (index == MISS_CAT_INDEX);
  }
    
    
  /**
   * Check whether a numerical attribute value is missing.
   * @param numValue The numerical value of the attribute.
   * @return true if a numerical attribute value is missing by using the method Float.isNaN;
   *   false otherwise.
   */
  public static boolean isMissNumAttrValue(float numValue)
  {
    return Float.isNaN(numValue);
  }


  /**
   * Get the display string of the <code>Record</code> object, with its attribute values in 
   * the original attribute order.
   * @return The <code>String</code> version of the <code>Record</code> object.
   */
  public String toString()
  {
    StringWriter sw = new StringWriter();
    PrintWriter out = new PrintWriter( sw );

    // The name comes from the "NAME" metadata key and prints as "null" when absent.
    out.print( "Record " + id + ",\tclass label: " + getClassLabel() + ",\tname: " + getMetaData("NAME") + ",\tdata: ");
    for (int i = 0; i < dataInfo.getAttrCount(); i++)
    {
      // Tested first, so a missing numerical value prints the dataset's symbol instead of "NaN".
      if (hasMissValue(i))
      {
        out.print( dataInfo.getMissValueSymbol(i) );
      }
      else if (dataInfo.getAttrType(i).equals(AttributeType.CAT_TYPE))
      {
        out.print( getCatAttrValue(i) + "" );
      }
      else
      {
        out.print( getNumAttrValue(i) + "" );
      }
      
      // No separator after the last attribute.
      if (i != dataInfo.getAttrCount() - 1)
      {
        out.print( ",\t" );
      }
    }
 
    return sw.toString();
  }
} // Record
