package hk.calvonor.csis.biosphere.data;

import java.util.Comparator;

/**
 * Defines the ordering for clusters based on the ID order in the clusters.
 */
public class ClusterRecordIDComparator implements Comparator {
    public int compare(Object obj0, Object obj1) {
        Cluster cluSRC0 = (Cluster) obj0; //cluster A 
        Cluster cluSRC1 = (Cluster) obj1; //cluster B
        
        // Empty clusters order after non-empty ones. Other clusters are ordered by the id of their
        // first record.
        if (cluSRC0.getRecordCount() == 0) {
            return cluSRC1.getRecordCount() == 0 ? 0 : 1;
        }
        if (cluSRC1.getRecordCount() == 0) {
            return -1;
        }
        
        return cluSRC0.getRecord(0).getId() - cluSRC1.getRecord(0).getId();
    }
}
