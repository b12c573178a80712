package hk.calvonor.csis.biosphere.data;

import java.util.Comparator;

/**
 * The comparator comparing the input order info in <code>metaData</code> of two <code>Record</code> objects.
 * 
 * @see Record#metaData
 */
public class RecordInputOrderComparator implements Comparator
{
  /**
   * Metadata key whose value holds the input order as an integer string.
   */
  protected String orderDataName = null;
  
  public RecordInputOrderComparator( String orderDataName )
  {
    this.orderDataName = orderDataName;
  }
  
  /**
   * Compare the input order info in <code>metaData</code> of two <code>Record</code> objects.
   * A missing or unparsable order counts as <code>Integer.MAX_VALUE</code>.
   * @param obj1 The first <code>Record</code> object to compare.
   * @param obj2 The second <code>Record</code> object to compare.
   * @return -1 when obj1's order is larger than obj2's; 1 when it is smaller; otherwise the 
   * difference of the <code>id</code>'s of the two <code>Record</code> objects.
   */
  public int compare( Object obj1, Object obj2 )
  {
    // Records without a usable order compare as having the largest order.
    int order1 = Integer.MAX_VALUE;
    int order2 = Integer.MAX_VALUE;
    try
    {
      // parseInt throws on null as well as on non-numeric text, so a record lacking the key gets
      // Integer.MAX_VALUE.
      order1 = Integer.parseInt( ((Record)obj1).getMetaData( orderDataName ) );
    }
    catch( Exception e ) { order1 = Integer.MAX_VALUE; }
        
    try
    {
      order2 = Integer.parseInt( ((Record)obj2).getMetaData( orderDataName ) );
    }
    catch( Exception e )  { order2 = Integer.MAX_VALUE; }
    
    // The order is reversed: larger orders sort first, so records without an order come before all
    // others.
    if( order1 > order2 )
      return -1;
    if( order1 < order2 )
      return 1;
    
    // Equal orders fall back to ascending id.
    return ((Record)obj1).getId() - ((Record)obj2).getId();
  }
  
} // RecordInputOrderComparator
