package hk.calvonor.csis.biosphere.data;

import java.util.Comparator;

/**
 * Defines the ordering for clusters based on the input order specified by an order meta-data.
 */
public class ClusterRecordInputOrderComparator implements Comparator {
    protected String orderDataName = null;
    
    public ClusterRecordInputOrderComparator(String orderDataName) {
        this.orderDataName = orderDataName;
    }
    
    public int compare(Object obj0, Object obj1) {
        int sum0 = 0, count0 = 0;
        int sum1 = 0, count1 = 0;
        
        Cluster cluSRC0 = (Cluster) obj0; //cluster A 
        Cluster cluSRC1 = (Cluster) obj1; //cluster B
        
        for (int i = 0; i < cluSRC0.getRecordCount(); i++) {
            try {
                sum0 += Integer.parseInt(cluSRC0.getRecord(i).getMetaData(orderDataName));
                count0 ++; 
            } catch (Exception e) {
                // records without a numeric order value are skipped
            }
        }
        
        for (int i = 0; i < cluSRC1.getRecordCount(); i++) {
            try {
                sum1 += Integer.parseInt(cluSRC1.getRecord(i).getMetaData(orderDataName));
                count1 ++; 
            } catch (Exception e) {
                // records without a numeric order value are skipped
            }
        }
        // A cluster with no parsable order value orders last. When neither cluster has one, the
        // comparison falls back to first-record id order.
        if (count0 == 0 || count1 == 0) {
            if (count0 == 0 && count1 == 0) {
                return (new ClusterRecordIDComparator()).compare(obj0, obj1);
            } else {
                if (count0 == 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        } else {
            // compares the average order values without division
            return (sum0 * count1 - sum1 * count0);
        }
    }
}
