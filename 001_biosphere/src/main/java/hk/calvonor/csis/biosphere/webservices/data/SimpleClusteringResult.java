/*
 * Serializable holder for a clustering outcome made of two jagged int arrays, clusterMembers and
 * selectedAttrs, and one flat outliers array. The constructor and setters store the array
 * references they receive, and the getters hand the same references back, so a change made through
 * either side shows in the other.
 */
package hk.calvonor.csis.biosphere.webservices.data;

import java.io.Serializable;

public class SimpleClusteringResult implements Serializable {
    protected int[][] clusterMembers;
    protected int[][] selectedAttrs;
    protected int[] outliers;

    public SimpleClusteringResult() {
    }

    public SimpleClusteringResult(final int[][] clusterMembers, final int[][] selectedAttrs, final int[] outliers) {
        this.clusterMembers = clusterMembers;
        this.selectedAttrs = selectedAttrs;
        this.outliers = outliers;
    }

    public int[][] getClusterMembers() {
        return clusterMembers;
    }

    public int[][] getSelectedAttrs() {
        return selectedAttrs;
    }

    public int[] getOutliers() {
        return outliers;
    }

    public void setClusterMembers(int[][] clusterMembers) {
        this.clusterMembers = clusterMembers;
    }

    public void setSelectedAttrs(int[][] selectedAttrs) {
        this.selectedAttrs = selectedAttrs;
    }

    public void setOutliers(int[] outliers) {
        this.outliers = outliers;
    }
}
