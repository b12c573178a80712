package hk.calvonor.csis.biosphere.data;

import java.util.Comparator;

/**
 * The comparator comparing the <code>id</code>'s of two <code>Record</code> objects.
 * 
 * @see Record#id
 */
public class RecordIDComparator implements Comparator
{
  /**
   * Compare the <code>id</code>'s of two <code>Record</code> objects.
   * @param obj1 The first <code>Record</code> object to compare.
   * @param obj2 The second <code>Record</code> object to compare.
   * @return 0 when the <code>id</code>'s of the two <code>Record</code> objects are the same;
   * <0 when obj1's is smaller than obj2's; >0 otherwise.
   */
  public int compare( Object obj1, Object obj2 )
  {
    // Gives ascending id order. Arguments that are not Record objects raise ClassCastException.
    return ((Record)obj1).getId() - ((Record)obj2).getId();
  }
  
} // RecordIDComparator
