package hk.calvonor.csis.biosphere.clusteringresult;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithm;
import hk.calvonor.csis.biosphere.algorithm.HARP1;
import hk.calvonor.csis.biosphere.algorithm.HARP1Cluster;
import hk.calvonor.csis.biosphere.algorithm.HARP1ClusterMergeInfo;
import hk.calvonor.csis.biosphere.algorithm.HierarchicalCluster;
import hk.calvonor.csis.biosphere.algorithm.HierarchicalClusteringAlgorithm;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.IllegalConfigurationException;
import hk.calvonor.csis.biosphere.data.ClassStatistics;
import hk.calvonor.csis.biosphere.data.ClusterRecordIDComparator;
import hk.calvonor.csis.biosphere.data.ClusterRecordInputOrderComparator;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.similarityscore.HARP1Score;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Writes a hierarchical result three ways: an indented text dendrogram, TreeView-style node lines,
 * and the record IDs of each subtree in display order. Leaf order is set by swapping the two
 * children of internal nodes.
 */
public class DendrogramReporter extends ClusteringResultReporter {

	private HierarchicalClusteringAlgorithm clusAlgo = null;
	private SimilarityScore simScore = null;
	private char linkType;
	
	private NumberFormat formatter = null;
	
	private List treeClusterList = null;		// list of all nodes in the clustering tree; it contains null values for integer indices
	private List rootNodes = null;				// list of nodes which are the roots of the subtrees
	/**
	 * A set bit swaps that node's children relative to its parent's orientation, so a node's real
	 * orientation is the XOR of the bits on its path from the root.
	 */
	private BitSet reverseList = null;			// specifies how leaf nodes of each subtree should be ordered
	
	/**
	 * Holds the same bits already XORed down from the root, so each bit alone gives that node's
	 * real orientation.
	 */
	private BitSet accReverseList = null;		// this is final reverse list to determine the real order of leaf nodes in each subtree
	
	/**
	 * Null means ordering 'A': children are swapped so the most similar outer leaves sit next to
	 * each other.
	 */
	private Comparator cluComp = null;			// comparator of leaf nodes which should be ordered other than their child nodes by user
	
	/**
	 * Creates an instance based on the specified variables and configuration reader.
	 * 
	 * @param algorithm 
	 * 				algorithm that has generated the clustering result that is going to be reported by this reporter
	 * @param info 
	 * 				information about dataset 
	 * @param reader 
	 * 				configuration reader containing user-specified configurations
	 * @param stream 
	 * 				stream in which to output result 
	 * 
	 * @throws ClusteringResultReporterInstantiationException if any error occurs instantiating this object
	 */
	public DendrogramReporter(ClusteringAlgorithm algorithm, DatasetInfo info, ConfigurationReader reader, PrintStream stream) 
		throws ClusteringResultReporterInstantiationException {
		
		super(algorithm, info, reader, stream);
		
		formatter = new DecimalFormat();
		formatter.setMinimumFractionDigits(6);	// always show six digits in fraction part
		formatter.setMaximumFractionDigits(6);
		
		// Only the single letters A, F or O are accepted and anything else aborts construction.
		// 'F' also requires recOrderCol.
		String stringVal = reader.getStringConfig("recOrder", false);	//default is "-recOrder A"
		char recOrder = 'A';
		String recOrderCol = null;
		if(stringVal != null) {
			if(stringVal.length() == 1 && (stringVal.charAt(0) == 'A' || stringVal.charAt(0) == 'F' || stringVal.charAt(0) == 'O'))
				recOrder = stringVal.charAt(0);
			else
				throw new IllegalConfigurationException("Invalid record ordering method: " + stringVal);
			
			if(recOrder == 'F')
				recOrderCol = reader.getStringConfig("recOrderCol", true);
		}
		
		if(recOrder == 'F')
			cluComp = new ClusterRecordInputOrderComparator(recOrderCol);
		else if(recOrder == 'O')
			cluComp = new ClusterRecordIDComparator();
	}
	
	/**
	 * Prepares this reporter to handle reporting requests on the given clustering result.
	 * 
	 * @param result the clustering result that the is going to report
	 */
	public void prepare(ClusteringResult result) {
		try {
			treeClusterList = ((HierarchicalClusteringResult)result).getTreeClusterList();
			ClusteringResultInfo resultInfo = new ClusteringResultInfo(result);
			ConfigurationReader configReader = resultInfo.getConfigReader();
			
			clusAlgo = (HierarchicalClusteringAlgorithm) resultInfo.getClusteringAlgorithm();
			Class algoClass = Class.forName(resultInfo.getClusteringAlgorithmName());
			
			// Both defaults come from static methods looked up by name on the algorithm class. If
			// either is missing, the exception is wrapped in a reporting exception below.
			String defaultSimScoreName = (String)algoClass.getMethod("getDefaultSimScoreName", new Class[0]).invoke(null, null);
			Character chrObj = (Character)algoClass.getMethod("getDefaultLinkType", new Class[0]).invoke(null, null);
			char defaultLinkType = chrObj.charValue();
			simScore = (SimilarityScore)ClusteringAlgorithm.getSimScore(configReader, dataInfo, true, defaultSimScoreName);
			linkType = HierarchicalClusteringAlgorithm.getLinkType(configReader, dataInfo, true, defaultLinkType);
			
			rootNodes = new ArrayList();
			// Null entries are discarded nodes and are skipped here and in every later pass.
			int nodeCount = treeClusterList.size();
			for(int i = 0; i < nodeCount; i++) {
				HierarchicalCluster node = (HierarchicalCluster)treeClusterList.get(i);
				if(node != null && node.getParentNode() == null)
					rootNodes.add(node);
			}
			
			reverseList = new BitSet(nodeCount);
			reverseList.clear();
			
			// Increasing index order relies on children having lower indices than their parents,
			// so a child's subtree is already oriented when its parent reads the child's outer
			// leaves.
			for(int i = 0; i < nodeCount; i++)
				setNodeOrder(reverseList, i);
			
			// Only the order of the roots is sorted here. With ordering 'A', roots keep their
			// tree-list order.
			if(cluComp != null)
				Collections.sort(rootNodes, cluComp);
			
			// reverseList keeps the relative bits for printDendrogram, which does its own XOR
			// along the path.
			accReverseList = (BitSet) reverseList.clone();
			
			// Descending order relies on parents having higher indices, so a parent's bit is
			// already real when a child XORs it in. Example: parent true and child relative true
			// give child false.
			for(int i = treeClusterList.size() - 1; i >= 0; i--)
				toAccReverseList(i);
		} catch(ClassCastException e) {
			// Reached when a cluster, score or algorithm is not of the hierarchical or HARP1 type
			// the casts expect.
			throw new ClusteringResultReportingException("The clsuters do not have enough information for creating the dendrogram.");
		} catch(Exception e) {
			throw new ClusteringResultReportingException("Error reporting the clustering result.", e);
		}
	}
	
	/**
	 * Reports the given result. This method is inherited from {@link ClusteringResultReporter}.
	 * 
	 * @param result the result to be reported
	 */
	public void report(ClusteringResult result) {
		super.report(result);
		
		prepare(result);
		printResults();
	}
	
	/**
	 * Reports the given list of results. This method is inherited from {@link ClusteringResultReporter}.
	 * 
	 * @param results the list of results to be reported
	 */
	public void report(ClusteringResult[] results) {
	}
	
	/**
	 * Returns the record list ordered for the given top node of a {@link hk.calvonor.csis.biosphere.data.Cluster} subtree.
	 * 
	 * @param node the subtree top node
	 * @return a list of records ordered as per the current ordering information for the specified tree
	 */
	public ArrayList getOrderedRecordList(HierarchicalCluster node) {
		// This is an in-order walk without a stack. Parent links lead back up, and two bitsets
		// record whether each node's first and second child have been entered. Only the first
		// record of each leaf is taken.
		ArrayList resultList = new ArrayList(node.getRecordCount());
		BitSet leftVisitSet = new BitSet(treeClusterList.size());
		BitSet rightVisitSet = new BitSet(treeClusterList.size());
		
		HierarchicalCluster curNode = node;
		// The walk stops on climbing above a node with no parent, so given a root it yields
		// exactly that subtree's leaves.
		while(curNode != null) {
			if(curNode.getChildNode1() == null) {	// leaf node
				resultList.add(curNode.getRecord(0));
				
				curNode = curNode.getParentNode();		
			} else {
				int curIndex = curNode.getTreeClusterListIndex();
				if(!leftVisitSet.get(curIndex)) {
					leftVisitSet.set(curIndex);
					
					// Which child is entered first follows the real orientation.
					curNode = accReverseList.get(curIndex)? curNode.getChildNode2(): curNode.getChildNode1();
				} else if(!rightVisitSet.get(curIndex)) {
					rightVisitSet.set(curIndex);
					
					curNode = accReverseList.get(curIndex)? curNode.getChildNode1(): curNode.getChildNode2();
				} else
					curNode = curNode.getParentNode();
			}
		}
		
		return resultList;
	}
	
	private void printResults() {
		// The dendrogram takes the relative bits. The TreeView lines and record list use the
		// accumulated ones.
		printDendrogram(reverseList);
		printTreeviewOutput();
		
		outStream.println();
		int rootCount = rootNodes.size();
		for(int i = 0; i < rootCount; i++) {
			HierarchicalCluster curSubtree = (HierarchicalCluster)rootNodes.get(i);
			List recList = (List)getOrderedRecordList(curSubtree);
			for(int j = 0; j < curSubtree.getRecordCount(); j++)
				outStream.println(((Record)recList.get(j)).getId());
		}
		
		outStream.println();
	}
	
	/*
	 * Sets the order of record in internal nodes of dendrogram
	 */	
	private void setNodeOrder(BitSet reverse, int nodeIndex) {
		// Under ordering 'A' this sets bits on the node's children and never on the node itself.
		// Under 'F' or 'O' it sets the node's own bit.
		HierarchicalCluster node = (HierarchicalCluster)treeClusterList.get(nodeIndex);
		
		if(node == null)	// discarded node
			return;
		if(node.getChildNode1() == null) 	// leaf node
			return;
		
		if(cluComp == null) {
			// leaf node-ordering not specified by user
			if(node.getChildNode1().getChildNode1() == null && node.getChildNode2().getChildNode1() == null)
				return;		// two child nodes are both leaf nodes and have been already opitmized
			
			// The candidates are the outer leaves of each child under the current bits. With no
			// swaps, child12 and child21 end up adjacent.
			HierarchicalCluster child11, child12, child21, child22;
			child11 = getLeftmostLeafNode(node.getChildNode1(), reverse);
			child12 = getRightmostLeafNode(node.getChildNode1(), reverse);
			child21 = getLeftmostLeafNode(node.getChildNode2(), reverse);
			child22 = getRightmostLeafNode(node.getChildNode2(), reverse);
			
			HierarchicalCluster[] list = {child11, child12, child21, child22};
			HierarchicalCluster bestScoreCluster1 = null, bestScoreCluster2 = null;	// pair from list that have the best similarity score
			float bestScore = -Float.MAX_VALUE;
			HARP1ClusterMergeInfo bestMergeInfo = null; 
			// Pairs are tried as (1,3), (1,4), (2,3), (2,4). On a tie the earlier pair is kept.
			for(int i = 0; i < 2; i++)
				for(int j = 2; j < 4; j++) {
					if(simScore instanceof HARP1Score) {
						HARP1ClusterMergeInfo curMergeInfo = 
							((HARP1Cluster)list[i]).testMerge((HARP1Cluster)list[j], simScore, linkType, ((HARP1)clusAlgo).getThresholdVars());
						// A candidate wins when the current best compares greater than it, so the
						// lower one ranks as better.
						if(bestMergeInfo == null || (curMergeInfo != null && bestMergeInfo.compareTo(curMergeInfo) > 0)) {
							bestMergeInfo = curMergeInfo;
							bestScoreCluster1 = list[i];
							bestScoreCluster2 = list[j];
						}
					} else {
						float curSimScore = simScore.getSim(list[i], list[j], linkType, node.getSelectedAttrs());
						if(bestScore < curSimScore) {
							bestScore = curSimScore;
							bestScoreCluster1 = list[i];
							bestScoreCluster2 = list[j];
						}
					}
				}
			
			// Swapping child 1 moves child11 to its right edge. Swapping child 2 moves child22 to
			// its left edge.
			if(bestScoreCluster1 == child11 && bestScoreCluster2 == child21) {	// choose (1, 3)
				reverse.set(node.getChildNode1().getTreeClusterListIndex());	//note: assume that child11 == getChildNode1()
			} else if(bestScoreCluster1 == child11 && bestScoreCluster2 == child22) {	// choose (1, 4)
				reverse.set(node.getChildNode1().getTreeClusterListIndex());	
				reverse.set(node.getChildNode2().getTreeClusterListIndex());
			} else if(bestScoreCluster1 == child12 && bestScoreCluster2 == child21) {	// choose (2, 3)
				// nothing to do
			} else if(bestScoreCluster1 == child12 && bestScoreCluster2 == child22) {	// choose (2, 4)
				reverse.set(node.getChildNode2().getTreeClusterListIndex());	
			}
		} else {
			// Child 2 is placed first when the comparator ranks child 1 after it.
			if(cluComp.compare(node.getChildNode1(), node.getChildNode2()) > 0)
				reverse.set(node.getTreeClusterListIndex());	//indicated to reverse sequence
		}
	}
	
	/*
	 * Returns the leftmost leaf node of a subtree inclusive the passed in root node.
	 */
	private HierarchicalCluster getLeftmostLeafNode(HierarchicalCluster subtreeRootNode, BitSet reverse) {
		if(subtreeRootNode == null) return null;
		if(subtreeRootNode.getChildNode1() == null) return subtreeRootNode;
			
		// The root's own bit is not read. The descent starts at child 1 and XORs in each node's
		// bit on the way down.
		boolean isReversed = false;
		HierarchicalCluster prevNode = subtreeRootNode;
		HierarchicalCluster curNode = subtreeRootNode.getChildNode1();
		while(curNode != null) {
			prevNode = curNode;
			isReversed = isReversed ^ reverse.get(curNode.getTreeClusterListIndex());
			curNode = isReversed? prevNode.getChildNode2(): prevNode.getChildNode1();	//condition: leftNode == getChildNode1()
		}
		
		return prevNode;
	}
	
	/*
	 * Returns the rightmost leaf node of a subtree inclusive the passed in root node.
	 */
	private HierarchicalCluster getRightmostLeafNode(HierarchicalCluster subtreeRootNode, BitSet reverse) {
		if(subtreeRootNode == null) return null;
		if(subtreeRootNode.getChildNode2() == null) return subtreeRootNode;
			
		// This mirrors getLeftmostLeafNode, starting from child 2.
		boolean isReversed = false;
		HierarchicalCluster prevNode = subtreeRootNode;
		HierarchicalCluster curNode = subtreeRootNode.getChildNode2();
		while(curNode != null) {
			prevNode = curNode;
			isReversed = isReversed ^ reverse.get(curNode.getTreeClusterListIndex());
			curNode = isReversed? prevNode.getChildNode1(): prevNode.getChildNode2();	//condition: rightNode == getChildNode2()
		}
		
		return prevNode;
	}
	
	/**
	 * The relative bit becomes a real one by XOR with the parent's already final bit. Roots XOR
	 * with false.
	 */
	private void toAccReverseList(int nodeIndex) {
		HierarchicalCluster node = (HierarchicalCluster)treeClusterList.get(nodeIndex);
		
		if(node == null || node.getChildNode1() == null)	// discarded node or leaf nodes
			return;
		
		boolean thisNodeOrder = accReverseList.get(nodeIndex);
		boolean parentNodeOrder = (node.getParentNode() == null)? 
									false: accReverseList.get(node.getParentNode().getTreeClusterListIndex());
		
		accReverseList.set(nodeIndex, thisNodeOrder ^ parentNodeOrder);
	}
	
	private void printDendrogram(BitSet reverse) {
		int size = treeClusterList.size();
		HierarchicalCluster curNode;
		for(int i = 0; i < size; i++) {
			curNode = (HierarchicalCluster)treeClusterList.get(i);
			if(curNode != null && curNode.getParentNode() == null) 
				printSubTree(curNode, reverse, false, 0, null, 1); 
		}
	}
	
	/**
	 * Prints the first child by orientation, then this node's line, then the second child.
	 * ofChild1 holds one bit per level of the path, set where the path took the first-printed
	 * branch. It is null only for a root.
	 */
	private void printSubTree(HierarchicalCluster node, BitSet reverse, boolean isParentReversed, int level, BitSet ofChild1, int blankLines) {
		if(node.getChildNode1() == null) {	//leaf node
			// A leaf that is a whole tree gets no connector lines.
			if(node.getParentNode() != null) {
				for(int i = 0; i < blankLines; i++) {
					printTreeBranches(level, ofChild1);
					// A bar above a leaf appears only when it is the second-printed child, linking
					// it up to the parent's line.
					outStream.println(isParentReversed && node.getParentNode().getChildNode1() == node ||
						!isParentReversed && node.getParentNode().getChildNode2() == node? "|": "");
				}
			}
			printTreeBranches(level, ofChild1);
			outStream.print("+- Rec(s)");
			int size = node.getRecordCount();
			for(int i = 0; i < size; i++) {
				outStream.print((i == 0? "": ",") + node.getRecord(i).getId() + " " + node.getRecord(i).getMetaData("NAME"));
			}			
			outStream.print(" (");
			
			int nonZeroCount = 0;
			ClassStatistics classStat = node.getClassStat();
			for(int i = 0; i < dataInfo.getClassCount(); i++)
				if(classStat.getClassSize(i) != 0) {
					if(nonZeroCount != 0)
						outStream.print(", ");
					else
						nonZeroCount = 1;
					
					// The ratio times 100 uses default float printing, not the six-digit
					// formatter.
					outStream.print(classStat.getClassRatio(i) * 100.0F + "% " + dataInfo.getClassLabel(i));
				}
				
			outStream.println(")");	
			
			if(node.getParentNode() != null) {
				for(int i = 0; i < blankLines; i++) {
					printTreeBranches(level, ofChild1);
					// A bar below a leaf appears only when it is the first-printed child, linking
					// it down to the parent's line.
					outStream.println(!isParentReversed && node.getParentNode().getChildNode1() == node ||
								isParentReversed && node.getParentNode().getChildNode2() == node? "|": "");
				}
			}
		} else {
			boolean isChildReversed = isParentReversed ^ reverse.get(node.getTreeClusterListIndex());
			
			// Each child gets its own copy of the path bits plus this level, set for the first
			// branch and clear for the second.
			BitSet branchesOfChild1 = new BitSet(level+1), branchesOfChild2 = new BitSet(level+1);
			if(level == 0) {
			} else {
				branchesOfChild1.or(ofChild1);	// bit vector clone
				branchesOfChild2.or(ofChild1);
			}
			
			branchesOfChild1.set(level);
			branchesOfChild2.clear(level);
			
			printSubTree(isChildReversed?node.getChildNode2():node.getChildNode1(), reverse, isChildReversed, level+1, branchesOfChild1, blankLines);

			printTreeBranches(level, ofChild1);
			// Labels assume leaves take indices 0 to recordCount-1. With 10 records, index 12
			// prints as C2.
			outStream.println((level == 0? "|": "--|") + "C" + (node.getTreeClusterListIndex() - dataInfo.getRecordCount()) + 
					" (score=" + formatter.format(node.getMergeScore()) + ")");
			
			printSubTree(isChildReversed?node.getChildNode1():node.getChildNode2(), reverse, isChildReversed, level+1, branchesOfChild2, blankLines);
		}
	}
	
	/**
	 * A bar is drawn where the path switches branch between adjacent levels, carrying the vertical
	 * line between siblings down.
	 */
	private void printTreeBranches(int level, BitSet ofChild1) {
		if(ofChild1 != null) {	//not root
			outStream.print("  ");
			for(int j = 0; j < level-1; j++) {
				if(ofChild1.get(j) == ofChild1.get(j+1))
					outStream.print("  ");
				else
					outStream.print("| ");
			}
		} else
			outStream.print("]-");
	}
	
	/**
	 * Writes one tab-separated line per internal node: its ID, the left and right child IDs, and
	 * the merge score. Left and right come from the accumulated bits.
	 */
	private void printTreeviewOutput() {
		int nodeNum = treeClusterList.size();
		int attrCount = dataInfo.getAttrCount();
		int recCount = dataInfo.getRecordCount();
		// Leaf records are labelled ARRY when attributes outnumber records, else GENE.
		String randPrefix = (attrCount > recCount)? "ARRY": "GENE";
		
		for(int i = 0; i < nodeNum; i++) {
			HierarchicalCluster node = (HierarchicalCluster)treeClusterList.get(i);
			if(node == null || node.getChildNode1() == null)
				continue;
			
			HierarchicalCluster leftChild = accReverseList.get(i)? node.getChildNode2(): node.getChildNode1();
			HierarchicalCluster rightChild = accReverseList.get(i)? node.getChildNode1(): node.getChildNode2();
			
			// Node numbers start at 1. With 10 records, index 10 becomes NODE1X.
			String nodeID = "NODE" + (i - recCount + 1) + "X";
			nodeID += "\t";
			nodeID += leftChild.getChildNode1() == null? 
						randPrefix + leftChild.getRecord(0).getId(): "NODE" + (leftChild.getTreeClusterListIndex() - recCount + 1);
			nodeID += "X\t";
			nodeID += rightChild.getChildNode1() == null? 
					randPrefix + rightChild.getRecord(0).getId(): "NODE" + (rightChild.getTreeClusterListIndex() - recCount + 1);
			nodeID += "X\t";
			nodeID += formatter.format(node.getMergeScore());
			
			outStream.println(nodeID);
		}
		
		// Several roots are joined by extra nodes with score 0 so the output forms a single tree.
		if(rootNodes.size() < 2)
			return;	// no extra line required
		
		// compensation for inconsistent nodes in TreeView
		
		ArrayList nonRecodRootList = new ArrayList();
		for(int i = 0; i < rootNodes.size(); i++) {
			HierarchicalCluster root = (HierarchicalCluster)rootNodes.get(i);
			nonRecodRootList.add(root.getChildNode1() == null? 
					randPrefix + root.getRecord(0).getId() + "X": "NODE" + (root.getTreeClusterListIndex() - recCount + 1) + "X");
		}
		
		// Extra numbering starts one past the highest real node number. Each line joins the first
		// two entries and puts the new node first, so 3 roots give 2 lines: NODE n joins roots 1
		// and 2, then NODE n+1 joins NODE n and root 3.
		nodeNum = treeClusterList.size() - recCount + 1;
		while(nonRecodRootList.size() >= 2) {
			String curNode = "NODE" + nodeNum++ + "X";
			outStream.println(
					curNode + "\t" + nonRecodRootList.get(0) + "\t" + nonRecodRootList.get(1) + "\t" + formatter.format(0));
			
			nonRecodRootList.set(0, curNode);
			nonRecodRootList.remove(1);
		}
	}
}
