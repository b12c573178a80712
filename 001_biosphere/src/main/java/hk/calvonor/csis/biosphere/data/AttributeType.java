package hk.calvonor.csis.biosphere.data;

import java.io.Serializable;

/**
 * Classes of AttributeType represent all possible attribute types of data
 * attributes that are supported by the system.
 * Currently, only two attribute types are supported, i.e., the numeric
 * attribute and the categorical attribute. Hence, only two AttributeType
 * objects are constructed at the beginning.
 *
 **/

public class AttributeType implements Serializable
{
  //  =========== Class fields of the class AttributeType =====================

  public static final AttributeType CAT_TYPE =
      new AttributeType( "Categorical attribute" );

  /**
   * These two constants are the only instances created here, because the constructor is private.
   */
  public static final AttributeType NUM_TYPE =
      new AttributeType( "Numeric attribute" );

  //  =========== Fields of the class AttributeType ===========================

  private String name = null;


  //  =========== Methods of the class AttributeType ==========================

  private AttributeType( String name )
  {
    this.name = name;
  }


  /**
   *  Returns whether two AttributeType objects are equal.
   *
   *  @param object another AttributeType object to be compared with.
   *  @return true iff the name of this AttributeType object equals the name
   *               of another AttributeType object.
   */

  public boolean equals( Object object )
  {
    if ( this == object )
    {
      return true;
    }
    else if ( object instanceof AttributeType )
    {
      // Compares names rather than identity because deserialising produces a new object. name is
      // never null, since only the constants set it.
      return name.equals( ( ( AttributeType )object ).name );
    }
    else
    {
      return false;
    }
  }

  public int hashCode()
  {
    return name.hashCode();
  }

  public String toString()
  {
    // The name is also the display text.
    return name;
  }

}
