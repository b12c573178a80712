/*
 * A mutable integer tally that starts at zero or a given value, can be raised or lowered by one or
 * by any amount, reset, copied, and compared or ordered by its current value.
 */
package hk.calvonor.csis.biosphere.util;

public class Counter implements Comparable {
  
  private int count;
  
  
  public Counter() {
    count = 0;
  }
  
  
  public Counter(int i) {
    count = i;
  }
  
  
  public Object clone() {
    Counter counter = new Counter();
    counter.count = this.count;
    return counter;
  }
  
  
  /**
   * Orders counters by their counts. For counts 3 and 5 the result is -2, so the smaller count
   * sorts first. An argument that is not a Counter fails the cast.
   */
  public int compareTo(Object o) {
    Counter otherObj = (Counter) o;
    return this.count - otherObj.count;
  }
  
  
  public void decCount() {
    count--;
  }
  
  
  public void decCount(int dec_val) {
    count -= dec_val;
  }
  
  
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    } else if (o instanceof Counter) {
      return (this.count == ((Counter) o).count);
    } else {
      return false;
    }
  }
  
  
  public void incCount() {
    count++;
  }
  
  
  public void incCount(int inc_val) {
    count += inc_val;
  }
  
  
  public int getCount() {
    return count;
  }
  
  
  public void resetCount() {
    count = 0;
  }
  
  
  public String toString() {
    return "" + this.count;
  }
  
}
