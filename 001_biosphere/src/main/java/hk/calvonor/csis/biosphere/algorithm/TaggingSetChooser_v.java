/*
 * Builds a similarity matrix from a corr file of scored id pairs, clusters the ids with BAHC, cuts
 * the hierarchy at a threshold and picks one tag per flat cluster, printing a console report. BAHC
 * is built from the given configuration as is. After printing, getTaggingSet reads a fixed file of
 * SNP names and positions, places each SNP in a 5000-unit bin, and lays the clusters out in a
 * character grid whose bins become table rows; this grid goes to result_v.html. Each tag cell
 * links to an anchor in clusters.htm, which is written last and lists every cluster's members.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityMatrix;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class TaggingSetChooser_v {

	
	public static void main(String[] args) {
		try {
			new TaggingSetChooser_v(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public TaggingSetChooser_v(String[] args) throws Exception {
		this(Util.getStandardConfigReader(args));
	}

	
	public TaggingSetChooser_v(ConfigurationReader configReader) throws Exception {
		
		// init writes the "data" file and returns the matrix, indexed in first-seen id order, that
		// then replaces the one in BAHC's similarity score; the cast requires that score to be a
		// SimilarityMatrix.
		float[][] _simMatrix = init(configReader);

		float threshold = configReader.getFloatConfig("threshold", 0, 1, true, true, true);
		System.out.println("Threshold: " + threshold);
		
		BAHC bahc = new BAHC(configReader);
		((SimilarityMatrix) bahc.simScore).setSimMatrix(_simMatrix);

		ClusteringResult root = bahc.start();
		List<HierarchicalCluster> clusters = root.getClusterList();
		List<Cluster> _clusters = new ArrayList<Cluster>(clusters.size());
		// Flat clusters are numbered by the order breakClusters adds them, and that number is the
		// cluster index used in the report, the grid and the clusters.htm anchors.
		breakClusters(clusters, _clusters, threshold);

		System.out.println("Tagging set: ");
		getTaggingSet(_clusters, bahc.simScore, threshold);		
	}

	
	
	//Prepare the similarity matrix for all SNPs based on the "corr" file
	float[][] init(ConfigurationReader configReader) throws Exception {

		File inCorrFile = new File(configReader.getStringConfig("corr", true));
		LineNumberReader in = new LineNumberReader(new FileReader(inCorrFile));
		Map<String, Map<String, Float>> corrMap = new HashMap<String, Map<String, Float>>();
		List<String> ids = new ArrayList<String>();

		try {
		String line = in.readLine();
		while (line != null) {

			// Each corr line needs at least three space-separated tokens, id1 id2 value; a missing
			// token or a non-numeric value throws and aborts the run.
			StringTokenizer tok = new StringTokenizer(line, " ", false);
			String id1 = tok.nextToken();
			String id2 = tok.nextToken();
			Float value = new Float(tok.nextToken());

			Map<String, Float> idMap;
			// ids takes each id at its first appearance on either side of a pair, which fixes its
			// matrix row.
			if ((idMap = corrMap.get(id1)) == null) {
				ids.add(id1);
				idMap = new HashMap<String, Float>();
				corrMap.put(id1, idMap);
			}
			Map<String, Float> idMap2;
			if ((idMap2 = corrMap.get(id2)) == null) {
				ids.add(id2);
				idMap2 = new HashMap<String, Float>();
				corrMap.put(id2, idMap2);
			}
			// The value is stored both ways so the matrix is symmetric; a repeated pair keeps the
			// last value.
			idMap.put(id2, value);
			idMap2.put(id1, value);

			line = in.readLine();
		}
		} finally {
			in.close();
		}

		File outDataFile = new File(configReader.getStringConfig("data", true));
		PrintWriter out = new PrintWriter(new FileWriter(outDataFile));
		out.println("HEADER\tNAME\tn");

		int n = ids.size();
		// Rows are tab-separated with an empty first field, the id as NAME and 0 as n, in the same
		// order as the matrix.
		for (int i = 0; i < n; i++) 
			out.println('\t' + (String)ids.get(i) + '\t' + 0);

		out.close();
		float[][] simMatrix = new float[n][];
		for (int i = 0; i < n; i++) 
			simMatrix[i] = new float[n];

		for (int i = 0; i < n; i++) {

			String id1 = (String) ids.get(i);
			for (int j = 0; j < n; j++) {

				if (i == j) {
					// The diagonal is 1, so a member's similarity to itself counts toward its own
					// sum in getTaggingSet.
					simMatrix[i][j] = 1f;
				} else {
					String id2 = (String) ids.get(j);
					Float value = (Float) corrMap.get(id1).get(id2);
					if (value == null) {
						System.out.println("Missing: " + id1 + " " + id2);
						simMatrix[i][j] = 0; //for any missing pairwise SNPs, we assume their similarity score is zero.
					} else {
						simMatrix[i][j] = (float) value;
					}
				}
			}
		}
		return simMatrix;
	}

	
	
	//breake the cluster hierachy according to the threshold
	void breakClusters(final List<HierarchicalCluster> clusters,
			final List<Cluster> _clusters, float threshold) {

		// A node stays whole when its merge score exceeds threshold or it has one record;
		// otherwise its two children are checked recursively. With threshold 0.8, a node merged at
		// 0.6 whose children are a node merged at 0.9 and a single record gives two clusters.
		for (int i = 0; i < clusters.size(); i++) {
			HierarchicalCluster cluster = (HierarchicalCluster) clusters.get(i);

			if ((cluster.getMergeScore() > threshold)
					|| (cluster.getRecordCount() == 1)) {
				_clusters.add(cluster);
			} else {
				List<HierarchicalCluster> subclusters = new ArrayList<HierarchicalCluster>(2);
				
				subclusters.add(cluster.getChildNode1());
				subclusters.add(cluster.getChildNode2());
				breakClusters(subclusters, _clusters, threshold);
			}
		}
	}

	
	/**
	 * Each member's similarities to all members are summed, and one value below threshold zeroes
	 * the sum. At threshold 0.8, a three-member cluster with similarities 1, 0.9 and 0.85 gives a
	 * sum of 2.75 and prints 0.9167. The chosen tags are reused by the grid and by clusters.htm.
	 */
	void getTaggingSet(List<Cluster> _clusters, SimilarityScore simScore, float threshold) throws Exception {
		
		Record[] taggingRecords = new Record[_clusters.size()];
		
		System.out.println("1. Tagging set:");
		System.out.println("Cluster\tSize\tTagging SNP\tAvg. sim.");
		
		for (int clusterIndex = 0; clusterIndex < _clusters.size(); clusterIndex++) {			
			Cluster cluster = (Cluster) _clusters.get(clusterIndex);
			float maxAvgSim = 0f;
			taggingRecords[clusterIndex] = null;
			
			// a record can only tag the cluster if its similarity to every member reaches the threshold
			for (int recIndex = 0; recIndex < cluster.getRecordCount(); recIndex++) {				
				Record rec1 = cluster.getRecord(recIndex);				
				float avgSim = 0f;				
				for (int recIndex2 = 0; recIndex2 < cluster.getRecordCount(); recIndex2++) {					
					Record rec2 = cluster.getRecord(recIndex2);						
						
					float sim = simScore.getSim(rec1, rec2);					
						if (sim < threshold) {							
							avgSim = 0f;
							break;							
						} else 
							avgSim += sim;
						
				}				
				// The strict comparison keeps the earliest of members with equal sums.
				if (avgSim > maxAvgSim) {					
					maxAvgSim = avgSim;
					taggingRecords[clusterIndex] = rec1;
				}					
			}
			
			System.out.println(clusterIndex + "\t" + cluster.getRecordCount() + "\t" +
					taggingRecords[clusterIndex].getMetaData("NAME") + "\t" + (maxAvgSim / cluster.getRecordCount()));
		}
		

		
		System.out.println("2. Cluster members:");
		System.out.println("Cluster\tName\tSimilarity with tagging SNP");
		
		for (int clusterIndex = 0; clusterIndex < _clusters.size(); clusterIndex++){
			
			Cluster cluster = (Cluster)_clusters.get(clusterIndex);			
			for (int recordIndex = 0; recordIndex < cluster.getRecordCount(); recordIndex++){					
				Record record = cluster.getRecord(recordIndex); 				

				// "*" marks the tag by reference, and the last column is each member's similarity
				// to it.
				System.out.println(clusterIndex + "\t" + 
						   record.getMetaData("NAME") + 
						   (record==taggingRecords[clusterIndex] ? "*" : "") + 
						   "\t" + 
						   simScore.getSim(record, taggingRecords[clusterIndex]));	
				
			}
			System.out.println();
		}
		
		
		//prepare the snps position file
		int snpCount = 35;
		//assume less than 2000 snp in maximum
		int snpNum = 2000;

    	// Capacity is 35 times 2000 entries, and each line of the position file fills the next
    	// slot in order.
    	String[] snpNames = new String[snpCount * snpNum];
		String[] snpPositions = new String[snpCount * snpNum];
		
		// The relative path resolves against the working directory; each line holds a name and a
		// position separated by spaces, and only the first two tokens are read.
		File geneDetail = new File("chr3_47-53M_snp_pos.txt");
		
		LineNumberReader br = new LineNumberReader(new FileReader(geneDetail));		
		int i=0;
		try {
		String lineString = br.readLine();

		while(lineString != null){

			StringTokenizer tok = new StringTokenizer(lineString, " ", false);
			
			String geneName = tok.nextToken();			
			String geneInfo = tok.nextToken(); 
			snpNames[i] = geneName; 
			snpPositions[i] = geneInfo;			 
			lineString = br.readLine();
			
			i = i+1;
		}
		
		} finally {
			br.close();
		}
		//now, i refers to the total number of SNPs for chromosome 3 
		int max = i-1; 
		
		//prepare the plot
		File htmlFile = new File("result_v.html");		
		PrintWriter outx = new PrintWriter(new FileWriter(htmlFile));		
		try {
				
		outx.println("<HTML>\n");
		outx.println("<head>\n");
		outx.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">\n");
		outx.println("</head>\n");
		outx.println("<BODY>\n");
		
		double[] pos = new double[snpCount*snpNum]; 
    	int[] y = new int[snpCount*snpNum];
    	
    	int binSize = 5000; //need to verfy this value is proper

    	// max is the index of the last line read. Positions are parsed as doubles and binned
    	// relative to the first line's position: with a first position of 1000 and binSize 5000, a
    	// position of 13500 gives (13500-1000)/5000 = 2.5, truncated to bin 2.
    	for(int ij=0; ij<=max; ij++){
			pos[ij] = Double.parseDouble(snpPositions[ij]);
			y[ij] = (int) ((pos[ij]-pos[0])/binSize); //rounding down to a int 
		}
       		
		// Number of bins from first to last SNP. Only these bins are printed, so a tag that moves
		// stays among them.
		int col = (int) ((pos[max]-pos[0])/binSize) + 1;				
		// The grid is indexed [layout column][bin]. Only the first col bins are cleared to spaces
		// and printed, so the extra 1000 bins are allocated but not output.
		char[][] table  = new char[snpCount][col+1000];
		int[][] number = new int[snpCount][col+1000];
		String[][] color = new String[snpCount][col+1000];
		
		int nmbarKey = 111; //letter "o"
		int taggedKey = 120; //letter "x"
		
		// table columns: 0-9 cluster marks, 11 tag pointer, 12 axis, 13-22 SNP name, 25-34 position
		for(int indexy=0; indexy<snpCount; indexy++){
			for(int indexx=0; indexx<col; indexx++){
				table[indexy][indexx] = ' '; 
			}
		}

		// Column 12 is a vertical bar down every printed bin, and column 23 shows POS across the
		// first three bins. Those three colors are set but never printed, since only o and x cells
		// get a background.
		for(int indexx=0; indexx<col; indexx++){			
			table[12][indexx] = '|';
		}		
			table[23][0] = 'P';
			table[23][1] = 'O';
			table[23][2] = 'S';
					color[23][0] = "#FFCC99";
					color[23][1] = "#FFCC99";
					color[23][2] = "#FFCC99"; 	
		
		// x is the grid column for the current cluster and cycles 0 to 9, so clusters 0, 10 and 20
		// share a column. colorcount cycles 0 to 10 and picks the cell color, with 0 falling to
		// the default.
		int x = 0;
		int y1= 0;
		int colorcount = 0;	
		
		for (int clusterIndex1 = 0; clusterIndex1 < _clusters.size(); clusterIndex1++){
			
				Cluster cluster1 = _clusters.get(clusterIndex1);
					for (int recordIndex = 0; recordIndex < cluster1.getRecordCount(); recordIndex++) {								
							Record record = cluster1.getRecord(recordIndex);							
							// Each record is matched by name against every position line, so a
							// name listed more than once is marked in each of its bins.
							for (int ip = 0; ip <= max; ip++){
								String recordName = record.getMetaData("NAME");
								if(recordName.equals(snpNames[ip])){									
										    int indexx = y[ip];										    		
										    		String indexColor;										    		
										    		switch(colorcount){
										    			case 1: indexColor = "#FFCC99";	break;
										    			case 2: indexColor = "#33CC33";	break;
										    			case 3: indexColor = "#FFCCCC";	break;
										    			case 4: indexColor = "#33CCFF";	break;
										    			case 5: indexColor = "#FF99FF";	break;
										    			case 6: indexColor = "#99FF33";	break;
										    			case 7: indexColor = "#33CCCC"; break;
										    			case 8: indexColor = "#99CC00";	break;
										    			case 9: indexColor = "#CC99FF";	break;
										    			case 10:indexColor = "#FF9933";	break;
										    			default:indexColor = "#FFCCFF"; break;	
										    		}										    
										       // An o never overwrites an x, so a tag already in
										       // that cell keeps its mark when another member lands
										       // in the same bin and column.
										       if(table[x][indexx] != taggedKey ){										    	   
														table[x][indexx] = (char) nmbarKey;
														color[x][indexx] = indexColor;
										       }							
										    if(record == taggingRecords[clusterIndex1]){								
										    	// A tag landing on another tag in the same column
										    	// moves to the nearest free printed bin, trying one
										    	// bin down before one bin up.
										    	if(table[x][indexx] == (char) taggedKey){
										    		
										    		// found stays indexx when no free printed bin exists
										    		// in either direction; otherwise the search stops at
										    		// the first free bin. With tags already in bins 4
										    		// and 5, a tag at 4 moves to 3.
										    		int found = indexx;
										    		for(int d = 1; found == indexx && d < col; d++){
										    			if(indexx+d < col && table[x][indexx+d] != (char) taggedKey)
										    				found = indexx+d;
										    			else if(indexx-d >= 0 && table[x][indexx-d] != (char) taggedKey)
										    				found = indexx-d;
										    		}
										    		indexx = found;
										    	}													    	
												// Besides the x, the tag's bin gets the cluster
												// index for the link, a "<" in column 11, up to 10
												// name characters in columns 13-22 and up to 10
												// position characters in columns 25-34.
												table[x][indexx] = (char) taggedKey;
												number[x][indexx] = clusterIndex1;
												color[x][indexx] = indexColor; 												

										            table[11][indexx] = '<';
										            int count = 0;										            
										            while( count < recordName.length() && count < 10){
										            	table[13+count][indexx] = recordName.charAt(count);
										            	count = count+1;
										            }										            
										            int poscount = 0;
										            while( poscount < snpPositions[ip].length() && poscount < 10){
										            	table[25+poscount][indexx] = snpPositions[ip].charAt(poscount);
										            	poscount = poscount+1;
										            }			         										           										    
										    }
									}
							}	
					}							
			x = x+1;
			if(x>=10) x = 0;		
			colorcount = colorcount + 1;
			if(colorcount >= 11) colorcount = 0;
		}
			
		outx.println("<TABLE>\n");		
		// Each printed bin becomes an HTML row and each of the 35 layout columns a cell. o cells
		// are colored, x cells are colored and link to the matching anchor in clusters.htm, and
		// the rest print their character plain.
		for(int indexxx=0; indexxx<col; indexxx++){			
			outx.println("<TR>\n");			
			for(int indexyy=0; indexyy<snpCount; indexyy++){					
				if(table[indexyy][indexxx] == (char) nmbarKey || table[indexyy][indexxx] == (char) taggedKey)										
					if(table[indexyy][indexxx] == (char) nmbarKey)
						outx.println("<TD BgColor=\""+color[indexyy][indexxx]+"\">"+table[indexyy][indexxx]+"</TD> \n");
					else
						outx.println("<TD BgColor=\""+color[indexyy][indexxx]+"\"><a href=\"clusters.htm#"+number[indexyy][indexxx]+"\" target=\"_blank\">"+table[indexyy][indexxx]+"</a></TD> \n");				
				else 
					outx.println("<TD>" + table[indexyy][indexxx] + "</TD> \n");
			}							
			outx.println("</TR>\n");
		}		
		outx.println("</TABLE>\n");			
		outx.println("</BODY>\n");
		outx.println("</HTML>\n");
		} finally {
			outx.close();
		}
		
	//details of SNP cluster
	File clusterFile = new File("clusters.htm");		
	PrintWriter clsout= new PrintWriter(new FileWriter(clusterFile));					
	clsout.println("<HTML>\n");
	clsout.println("<head>\n");
	clsout.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">\n");
	clsout.println("</head>\n");
	clsout.println("<BODY>\n");
	
	// Anchors are named by cluster index to match the grid's links, and each member name is listed
	// with "*" after the tag.
	for (int clusterIndex = 0; clusterIndex < _clusters.size(); clusterIndex++){
		
		Cluster cluster1 = _clusters.get(clusterIndex);										
		clsout.println("<A name = "+clusterIndex+"> </A>\n");		
		clsout.println("<p> Cluster " + clusterIndex + ": </p>");		
			for (int recordIndex = 0; recordIndex < cluster1.getRecordCount(); recordIndex++) {								
					Record record = cluster1.getRecord(recordIndex); 				
											clsout.println("<p>" + record.getMetaData("NAME") +
										   	(record==taggingRecords[clusterIndex] ? "*" : "")  + "</p>");								
					}	
		   clsout.println("<p> </p>"+"____________"+"<p> </p>\n");
	}	
	clsout.println("</BODY>\n");
	clsout.println("</HTML>\n");
	clsout.close();	
	}	
}
