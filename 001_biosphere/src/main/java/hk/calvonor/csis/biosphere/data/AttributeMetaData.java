package hk.calvonor.csis.biosphere.data;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pairs an attribute type with optional name-to-value meta data. The map stays null until a value
 * is set or a non-null map is given, so the getters can return null.
 */
public class AttributeMetaData implements Serializable
{
  private AttributeType attrType = null;
  private LinkedHashMap metaData = null;

  /**
   * Constructs an AttributeMetaData object based on an AttributeType Object.
   * @param attrType the AttributeType Object
   */

  public AttributeMetaData( AttributeType attrType )
  {
    this.attrType = attrType;
  }


  /**
   * Constructs an AttributeMetaData object based on an AttributeType Object
   * and a meta data Map.
   * @param attrType the AttributeType Object
   * @param map the meta data map
   */
  public AttributeMetaData( AttributeType attrType, Map map )
  {
    this.attrType = attrType;
    // Copying keeps later changes to the caller's map out of this object and keeps the source's
    // iteration order.
    metaData = ( map == null ) ? null : new LinkedHashMap( map );
  }


  /**
   * Returns the AttributeType Object of this AttributeMetaData object.
   * @return the AttributeType Object
   */
  public AttributeType getAttrType()
  {
    return attrType;
  }


  /**
   * Returns a copy of this AttributeMetaData object.
   * @return a copied AttributeMetaData object
   */
  public Object clone()
  {
    // The constructor copies the cloned map again. Values and attrType are shared, not duplicated.
    return new AttributeMetaData(
      attrType,
      ( metaData == null ? null : ( LinkedHashMap )metaData.clone() ) );
  }


  /**
   * Returns the meta data as a linked hash map.
   * @return the meta data map
   */
  public LinkedHashMap getMetaData()
  {
    // Returns a shallow copy, so callers cannot change the stored entries through it.
    return ( metaData == null ? null : ( LinkedHashMap )metaData.clone() );
  }


  /**
   * Returns the meta data value with the specified name.
   * @param name the meta data name
   * @return the meta data value or null
   */
  public String getMetaData( String name )
  {
    // A non-String value given through the Map constructor makes this cast throw
    // ClassCastException.
    return ( String )( metaData == null ? null : metaData.get( name ) );
  }


  /**
   * Returns an iterator of meta data names.
   * @return an iterator
   */
  public Iterator getMetaDataNames()
  {
    // Returns null, not an empty iterator, when nothing is set. The iterator runs over the live
    // key set, so its remove deletes stored entries.
    return ( metaData == null ? null : metaData.keySet().iterator() );
  }


  /**
   * Sets a meta data value with a name.
   * @param name the meta data name
   * @param value the meta data value
   */
  public void setMetaData( String name, String value )
  {
    if ( metaData == null )
    {
      metaData = new LinkedHashMap();
    }
    // Names keep insertion order. Setting an existing name replaces its value without moving it.
    metaData.put( name, value );
  }
}
