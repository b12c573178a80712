package hk.calvonor.csis.biosphere.algorithm;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The base class for all partitional clustering algorithms. */
public abstract class PartitionalClusteringAlgorithm extends ClusteringAlgorithm
{
    /**
     * Draws size items at random without replacement, with size clamped to [0, set.size()]. When
     * doRemove is true, the drawn items leave set. For more than half the items it removes the
     * l-size undrawn ones instead. Example: l=10, size 8 takes 2 removals.
     */
    public static ArrayList drawRandomObjects(List set, int size, boolean doRemove)
    {
        int l = set.size();
        if(size < 0) size = 0;
        else if(size > l) size = l;

        // Default-seeded, so each call gets a distinct seed even within the same millisecond.
        Random r = new Random();
        if(size <= l/2){
            //set1 is the set to do drawing from
            List set1 = ((doRemove == true) ? set : new ArrayList(set));
            //set2 is the drawn set
            ArrayList set2 = new ArrayList(size);
            for(int i = 0 ; i < size ; i++){
                int pos = r.nextInt(set1.size());
                set2.add(set1.remove(pos));
            }//end for-i

            return set2;
        }
        else{
            //set1 is a copy of the input set; the items left in it are the drawn set
            ArrayList set1 = new ArrayList(set);
            //if doRemove is true, the input set is cleared and receives
            //the items that are not drawn.
            if(doRemove == true) set.clear();
            for(int i = 0 ; i < l-size ; i++){
                int pos = r.nextInt(set1.size());
                Object o = set1.remove(pos);
                if(doRemove == true) set.add(o);
            }//end for-i

            return set1;
        }
    }
}
