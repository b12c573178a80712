package hk.calvonor.csis.biosphere.data;

import java.io.Serializable;

/**
 * Base for per-attribute statistics. Subclasses maintain validDataCount themselves; the
 * categorical subclass counts only values different from missValueSymbol. A subclass that keeps
 * extra counts must reset them when it overrides removeData() and also call this version.
 */
public abstract class AttributeStatistics implements Serializable
{
  // The total number of valid data values in this statistics object.
  protected int validDataCount = 0;
  // The symbol that represents a missing data value.
  protected String missValueSymbol = null;


  /**
   * Constructs an empty AttributeStatistics object.
   *
   * @param missValueSymbol the symbol that represents missing data values.
   */

  public AttributeStatistics( String missValueSymbol )
  {
    // The symbol may be null. The categorical subclass then compares with equals(null), which is
    // always false, so no value is treated as missing.
    this.missValueSymbol = missValueSymbol;
  }


  /**
   * Adds a valid data value to this Statistics Object.
   *
   * @param dataValue the data value.
   * @exception DataFormatException if any situations described in
   *            the actual class.
   * @exception NullPointerException if <b>dataValue</b> is null.
   */

  public abstract void addData( String dataValue )
    throws DataFormatException, NullPointerException;


  /**
   * Adds the data in another Statistics Object with the same attribute
   * type to this Statistics Object.
   *
   * @param stat another Statistics Object.
   * @exception DataFormatException if any situations described in
   *            the actual class.
   * @exception NullPointerException if <b>stat</b> is null.
   */

  public abstract void addData( AttributeStatistics stat )
    throws DataFormatException, NullPointerException;


  /**
   *  Adds the data value of an attribute in a record to this Statistics
   *  Object.
   *
   *  @param record the record.
   *  @param attrIndex the attribute index.
   *  @exception DataFormatException if any situations described in the actual
   *             class.
   *  @exception NullPointerException if <b>record</b> is null.
   */

  public abstract void addData( Record record, int attrIndex )
    throws DataFormatException, NullPointerException;


  /**
   *  Adds the data values of an attribute in a collection of records to
   *  this Statistics Object.
   *
   *  @param records the collection of records.
   *  @param attrIndex the index of the attribute.
   *  @exception DataFormatException if any situations described in the actual
   *             class.
   *  @exception NullPointerException if <b>records</b> or any record is null.
   */

  public abstract void addData( Record records[], int attrIndex )
    throws DataFormatException, NullPointerException;


  /**
   * Returns a copy of this Statistics Object.
   *
   * @return a copy of this Statistics Object.
   **/

  public abstract Object clone();


  /**
   * Returns the symbol that represent missing values for this Statistics Object.
   *
   * @return the symbol that represent missing values for this Statistics Object.
   **/

  public String getMissValueSymbol()
  {
    return missValueSymbol;
  }


  /**
   * Removes a data value from this Statistics Object.
   *
   * @param dataValue the data value.
   * @exception DataFormatException if any situations described in
   *            the actual class.
   * @exception NullPointerException if <b>dataValue</b> is null.
   */

  public abstract void removeData( String dataValue )
    throws DataFormatException, NullPointerException;


  /**
   *  Removes the data value of an attribute of a record from
   *  this Statistics Object.
   *
   *  @param record the record.
   *  @param attrIndex the attribute index.
   *  @exception DataFormatException if any situations described in the actual
   *             class.
   *  @exception NullPointerException if <b>record</b> is null.
   */

  public abstract void removeData( Record record, int attrIndex )
    throws DataFormatException, NullPointerException;


  /**
   *  Sets this Statistics Object to be equivalent to the income
   *  Statistics Object.
   *
   *  @param stat a collection of data values in the form of a Statistics
   *              Object.
   */

  public abstract void setData( AttributeStatistics stat );


  /**
   * Returns the total number of Data values in this Statistics Object.
   *
   * @return the total number of Data values in this Statistics Object.
   **/

  public int getAttrValidDataCount()
  {
    // Counts valid values only, so it can be smaller than the number of values passed to addData.
    return validDataCount;
  }


  /**
   * Removes all data records in this Statistics Object.
   */

  public void removeData()
  {
    // Reset all corresponding fields to zero.
    validDataCount = 0;
  }

}
