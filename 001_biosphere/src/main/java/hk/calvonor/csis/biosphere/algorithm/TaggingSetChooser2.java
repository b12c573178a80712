/*
 * Chooses a set of tagging records from pairwise correlations by greedy set cover, then puts every
 * record into the cluster of the tagging record it correlates with most. init reads the
 * correlation file into a square matrix and writes a HARP data file, then reads it back as
 * records. It must run first, because it fills nameList, recordList and dataInfo, which the
 * constructor uses. The constructor then picks the tags, builds clusterList and taggingList in
 * matching order, and prints a summary. outputResult then writes an HTML map, a member page, a
 * detail table and a statistics file, but only when a position file is configured.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReader;
import hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Greedily chooses a tagging SNP set from pairwise correlations and assigns
 * every record to the tagging SNP it is most correlated with.
 */
public class TaggingSetChooser2 {
	/**
	 * Kept so outputResult can read its own settings after the constructor has run.
	 */
	ConfigurationReader configReader;

	/**
	 * Read from configuration within 0..1. A pair of records covers each other only when their
	 * correlation is strictly above this value.
	 */
	float threshold;

	File inCorrFile; // input pairwise correlation file name

	File inPosFile; // input name and corresponding position file name

	File outDataFile; // output data file

	/**
	 * output map file showing the position of each tagging SNP and cluster
	 * members
	 */
	File outMapFile;

	/**
	 * output cluster results file with each cluster's members
	 */
	File outMemFile;

	/**
	 * output cluster result file with more details about each cluster, such as
	 * name, position, compact degree...
	 */
	File outMemFile2;

	/**
	 * output supplementary file about compact degree, elapsed time, etc
	 */
	File outMemFile3;

	/**
	 * Columns are positions relative to the first position line, divided by this value: with a
	 * first position of 1000 and scale 100, position 5500 lands in column 45.
	 */
	int scale; // map scale, one column stands for how many base pairs

	Date now = new Date();

	/**
	 * Start time taken when the object is built; the statistics file reports the time elapsed
	 * since then.
	 */
	long now_init = now.getTime();

	/**
	 * Row and column i belong to nameList entry i; the diagonal is 1.0.
	 */
	float corrMatrix[][] = null; // pairwise correlation matrix

	/**
	 * Names in the order they are first seen in the correlation file; a name's index is its matrix
	 * row.
	 */
	List nameList = null; // the name of records

	/**
	 * Records read back from the generated data file; the clustering code uses entry i together
	 * with matrix row i.
	 */
	List recordList = null; // record list

	DatasetInfo dataInfo = null; // dataset info

	List clusterList = null; // result clusters

	/**
	 * Integer matrix indices of the chosen tagging records, in pick order; entry i is the tag of
	 * cluster i in clusterList.
	 */
	ArrayList taggingList = null; // the tagging SNPs for each cluster

	public static void main(String[] args) {
		try {
			new TaggingSetChooser2(args);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public TaggingSetChooser2(String[] args) throws Exception {
		this(Util.getStandardConfigReader(args));
	}

	public TaggingSetChooser2(ConfigurationReader configReader) throws Exception {

		this.configReader = configReader;

		// Must run before anything below, since it sets nameList, recordList and dataInfo as well
		// as the matrix.
		corrMatrix = init(configReader);

		threshold = configReader.getFloatConfig("threshold", 0F, 1F, true, true, true);
		System.out.println("Threshold: " + threshold);

		clusterList = new ArrayList();

		int maxk, center;
		maxk = 0;
		center = -1;
		int matrixSize = corrMatrix.length;
		int adjacentMatrix[][] = new int[matrixSize][];
		// kList[i] counts the still-uncovered records that record i covers.
		int kList[] = new int[matrixSize];
		// Record i covers j when their correlation is strictly above the threshold. Every record
		// also covers itself, so every kList entry starts at 1 or more. Ties for the first center
		// keep the lowest index.
		for (int i = 0; i < matrixSize; i++) {
			adjacentMatrix[i] = new int[matrixSize];
			kList[i] = 0;
			for (int j = 0; j < matrixSize; j++) {
				if (i == j || corrMatrix[i][j] > threshold) {
					adjacentMatrix[i][j] = 1;
					kList[i]++;
				} else {
					adjacentMatrix[i][j] = 0;
				}
			}
			if (kList[i] > maxk) {
				maxk = kList[i];
				center = i;
			}
		}

		System.out.println("k=" + maxk + "(" + nameList.get(center) + ")");
		taggingList = new ArrayList();
		// repeatedly pick the record covering most still-uncovered records
		while (maxk != 0) {
			// Worked case: A covers {A,B,C}, B covers {A,B} and D covers {D}. A is picked first
			// with k=3, and clearing columns A, B and C drops B to 0. D is picked next with k=1,
			// after which every count is 0. Because each record covers itself, the loop ends only
			// when every record is covered by some tag.
			taggingList.add(new Integer(center));
			for (int i = 0; i < matrixSize; i++) {
				// For each record the new tag covers, clear that column in every row so the record
				// no longer counts toward any candidate's kList.
				if (adjacentMatrix[center][i] == 1) {
					for (int j = 0; j < matrixSize; j++) {
						if (adjacentMatrix[j][i] == 1) {
							adjacentMatrix[j][i] = 0;
							kList[j]--;
						}
					}
				}
			}

			// Rescan for the largest remaining count; the strict comparison keeps the lowest index
			// on ties.
			maxk = 0;
			for (int i = 0; i < matrixSize; i++) {
				if (kList[i] > maxk) {
					maxk = kList[i];
					center = i;
				}
			}
		}

		int[] centroidSNPs = new int[taggingList.size()];
		for (int i = 0; i < taggingList.size(); i++) {
			centroidSNPs[i] = ((Integer) taggingList.get(i)).intValue();
		}

		// fill cluster
		int[] clusterResults = new int[matrixSize];
		int[] size = new int[centroidSNPs.length];
		float[] sim = new float[centroidSNPs.length];

		// One cluster per tag, in the same order as centroidSNPs.
		for (int i = 0; i < centroidSNPs.length; i++) {
			clusterList.add(new TaggingSetChooser2Cluster(dataInfo));
			size[i] = 0;
			sim[i] = 0;
		}

		for (int i = 0; i < matrixSize; i++) {
			// Ties keep the earlier tag. A tag correlates 1.0 with itself, so it joins its own
			// cluster unless an earlier tag also reaches 1.0.
			float maxSim = 0;
			int assignTo = -1;

			for (int j = 0; j < centroidSNPs.length; j++) {
				if (corrMatrix[i][centroidSNPs[j]] > maxSim) {
					maxSim = corrMatrix[i][centroidSNPs[j]];
					assignTo = j;
				}
			}
			// Holds the matrix index of the chosen tag, not the cluster number.
			clusterResults[i] = centroidSNPs[assignTo];
			((TaggingSetChooser2Cluster) clusterList.get(assignTo)).addRecord((Record) recordList.get(i));
			size[assignTo]++;
			sim[assignTo] += maxSim;
		}

		System.out.println("1. Tagging set:");
		System.out.println("Cluster\tSize\tTagging SNP\tAvg. sim.");
		for (int i = 0; i < centroidSNPs.length; i++) {
			// Average similarity is the summed best correlation divided by the member count.
			System.out.println(i + "\t" + size[i] + "\t" + nameList.get(centroidSNPs[i]) + "\t" + sim[i] / size[i]);
		}

		System.out.println("2. Cluster members:");
		System.out.println("Cluster\tName\tSimilarity with tagging SNP");
		for (int i = 0; i < centroidSNPs.length; i++) {
			for (int j = 0; j < matrixSize; j++) {
				if (clusterResults[j] == centroidSNPs[i]) {
					System.out.println(i + "\t" + nameList.get(j) + "\t" + corrMatrix[centroidSNPs[i]][j]);
				}
			}
		}
		// generate map file showing the result cluster

		outputResult();
	}

	/**
	 * Initialize the correlation matrix and record list
	 * 
	 * @param configReader
	 * @return correlation matrix
	 * @throws Exception
	 */
	float[][] init(ConfigurationReader configReader) throws Exception {
		float[][] matrix = null;
		// read correlation
		inCorrFile = new File(configReader.getStringConfig("corr", true));
		LineNumberReader reader = new LineNumberReader(new FileReader(inCorrFile));
		String line;
		StringTokenizer st;
		String name1 = null, name2 = null;
		Float corr = null;
		Map nameMap = new HashMap();
		nameList = new ArrayList();
		HashMap map1, map2;
		try {
		// Each line holds two names and a float, separated by spaces. Names not seen before are
		// appended to nameList, and the value is stored in both directions, so a later line for
		// the same pair overwrites an earlier one.
		line = reader.readLine();
		while (line != null) {
			st = new StringTokenizer(line, " ", false);
			name1 = st.nextToken();
			name2 = st.nextToken();
			corr = new Float(st.nextToken());
			map1 = (HashMap) nameMap.get(name1);
			if (map1 == null) {
				nameList.add(name1);
				map1 = new HashMap();
				nameMap.put(name1, map1);
			}

			map2 = (HashMap) nameMap.get(name2);
			if (map2 == null) {
				nameList.add(name2);
				map2 = new HashMap();
				nameMap.put(name2, map2);
			}

			map1.put(name2, corr);
			map2.put(name1, corr);

			line = reader.readLine();
		}
		} finally {
		reader.close();
		}

		// since we use HARPDatasetReader, we need generate HARP format file
		outDataFile = new File(configReader.getStringConfig("data", true));
		// The file has a header line, then one line per name with an empty first field and a value
		// of 0, in nameList order.
		PrintWriter writer = new PrintWriter(new FileWriter(outDataFile));
		writer.println("HEADER\tNAME\tn");
		int size = nameList.size();
		for (int i = 0; i < size; i++) {
			writer.println("\t" + (String) nameList.get(i) + "\t0");
		}
		writer.close();

		// Reading the file back yields the Record objects and DatasetInfo the clusters need.
		DatasetReader datasetReader = new HARPDatasetReader(outDataFile);
		dataInfo = datasetReader.getDatasetInfo();
		recordList = new ArrayList();
		Record record;
		record = datasetReader.readRecord();
		while (record != null) {
			recordList.add(record);
			record = datasetReader.readRecord();
		}
		datasetReader.close();

		matrix = new float[size][];
		for (int i = 0; i < size; i++) {
			matrix[i] = new float[size];
		}

		String tempName1, tempName2;
		Float corrF;
		for (int i = 0; i < size; i++) {
			tempName1 = (String) nameList.get(i);
			for (int j = 0; j < size; j++) {
				if (i == j) {
					matrix[i][j] = 1.0f;
					continue;
				}

				tempName2 = (String) nameList.get(j);
				corrF = (Float) ((Map) nameMap.get(tempName1)).get(tempName2);
				// A pair absent from the file in both orders is reported and treated as
				// correlation 0.
				if (corrF == null) {
					System.out.println("Missing: " + tempName1 + " " + tempName2);
					matrix[i][j] = 0.0f;
				} else {
					matrix[i][j] = corrF.floatValue();
				}
			}
		}

		return matrix;
	}

	/**
	 * output map file and cluster member files
	 * 
	 * @throws Exception
	 */
	void outputResult() throws Exception {
		// The position file is optional; without it, none of the map or member files are written.
		String temp = configReader.getStringConfig("pos", false);
		if (temp == null) {
			return; // no position information
		}

		inPosFile = new File(temp);
		String line;
		StringTokenizer st;
		String name1, name2;
		LineNumberReader reader;
		int num;
		int named;
		named = 0;

		int suppleNumber = 20;

		int totalSources = 35;
		int totalSNPS = 2000;

		// 35 + 20 gives 55 picture rows. The position arrays hold 2000 × 55 = 110000 lines.
		totalSources += suppleNumber;

		String[] names = new String[totalSNPS * totalSources];
		String[] positions = new String[totalSNPS * totalSources];
		String[] freq = new String[totalSNPS * totalSources];
		reader = new LineNumberReader(new FileReader(inPosFile));
		try {
		line = reader.readLine();
		num = 0;
		// Each line holds a name, a position and a third field, which is kept in freq and written
		// as the MAF column; named ends up equal to the line count.
		while (line != null) {
			st = new StringTokenizer(line, " ", false);
			name1 = st.nextToken();
			name2 = st.nextToken();
			String tem3 = st.nextToken();
			names[num] = name1;
			positions[num] = name2;
			freq[num] = tem3;
			num++;
			named++;
			line = reader.readLine();
		}
		} finally {
		reader.close();
		}

		// Generate Map
		outMapFile = new File(configReader.getStringConfig("map", true));
		PrintWriter writerMap = new PrintWriter(new FileWriter(outMapFile));
		// generate outMapFile
		writerMap.println("<HTML>\n");
		writerMap.println("<head>\n");
		writerMap.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">\n");
		writerMap.println("<style type = \"text/css\">\n");
		writerMap.println("<!--\n");
		writerMap.println("TD {font-family:arial; font-size:9pt;} \n");
		writerMap.println("-->\n");
		writerMap.println("</style>\n");
		writerMap.println("</head>\n");
		writerMap.println("<BODY>\n");

		double[] rawPositions = new double[totalSNPS * totalSources];
		int[] colPosition = new int[totalSNPS * totalSources];

		scale = configReader.getIntegerConfig("scale", 1, Integer.MAX_VALUE, 
				true, true, true);

		for (int i = 0; i <= named - 1; i++) {
			rawPositions[i] = Double.parseDouble(positions[i]);
			colPosition[i] = (int) ((rawPositions[i] - rawPositions[0]) / scale);
		}
		// Picture width runs from the first line's position to the last line's position, plus one.
		int column = (int) ((rawPositions[named - 1] - rawPositions[0]) / scale) + 1;

		// Rows used: 0–25 for cluster levels, 26–29 for single-member clusters, 31 for '<', 32 for
		// '|', 33–42 for name characters, 43 for '*' and 45–54 for position characters.
		int row_end2 = 11 + suppleNumber; // row holding the label start marker

		// The grid is stored by row and column but written transposed, so each column becomes one
		// HTML table row; the extra 1000 columns give room past the last position.
		char[][] outPutPic = new char[totalSources][column + 1000];
		int[][] cluster = new int[totalSources][column + 1000];
		String[][] colorMap = new String[totalSources][column + 1000];

		int initialChar = 111; // 'o'

		int tagChar = 120; // 'x'

		for (int i = 0; i < totalSources; i++) {
			for (int j = 0; j < column; j++) {
				outPutPic[i][j] = ' ';
			}
		}

		for (int k = 0; k < column; k++) {
			outPutPic[12 + suppleNumber][k] = '|'; // used for split
		}

		outPutPic[23 + suppleNumber][column - 1] = '*';
		int level, Tmp, Tmpa;
		level = 0;
		Tmp = 0;
		Tmpa = level;

		// Single-member clusters are drawn on rows 26–29, cycling, instead of the shared level.
		int Tmp_one = 6 + suppleNumber;

		String color;
		int decide = 0;
		// Each cluster is drawn on its own level row, which advances per cluster and wraps to 0 at
		// 26; its colour comes from decide, which cycles through 0–10.
		for (int i = 0; i < clusterList.size(); i++) {
			Cluster tempCluster = (Cluster) clusterList.get(i);

			for (int j = 0; j < tempCluster.getRecordCount(); j++) {
				Record tempRecord = tempCluster.getRecord(j);
				for (int k = 0; k <= named - 1; k++) {

					String recordSNP = tempRecord.getMetaData("NAME");
					if (recordSNP.equals(names[k])) {
						int col = colPosition[k];
						Tmpa = level;
						if (tempCluster.getRecordCount() == 1) {
							level = Tmp_one;
						}

						switch (decide) {// make sure different color and
							// label for
							// different group
							case 0:
								color = "#FFCCFF";
								break;
							case 1:
								color = "#FFCC99";
								break;
							case 2:
								color = "#33CC33";
								break;
							case 3:
								color = "#FFCCCC";
								break;
							case 4:
								color = "#33CCFF";
								break;
							case 5:
								color = "#FF99FF";
								break;
							case 6:
								color = "#99FF33";
								break;
							case 7:
								color = "#33CCCC";
								break;
							case 8:
								color = "#99CC00";
								break;
							case 9:
								color = "#CC99FF";
								break;
							case 10:
								color = "#FF9933";
								break;
							default: // not defined
								color = "#FFCCFF";
						}

						if (outPutPic[level][col] == tagChar) {
							// do nothing
						} else {
							// never overwrite an already placed tagging SNP
							outPutPic[level][col] = (char) initialChar;
							colorMap[level][col] = color;
						}

						// The tag is drawn as 'x', linked to its cluster number. If that cell
						// already holds another tag's 'x', it moves one column right, or one
						// column left when the right cell is also taken.
						if (tempRecord == recordList.get(((Integer) taggingList.get(i)).intValue())) {
							if (outPutPic[level][col] == tagChar) {
								if (outPutPic[level][col + 1] == tagChar) {
									col = col - 1;
								} else {
									col = col + 1;
								}
							}

							outPutPic[level][col] = (char) tagChar;
							cluster[level][col] = i;
							colorMap[level][col] = color;

							outPutPic[row_end2][col] = '<'; // the
							// beginning
							// of the
							// label

							for (int h = 0; h < recordSNP.length(); h++) {
								if (h < 10) {// SNP name is cut to 10
									// characters
									outPutPic[13 + suppleNumber + h][col] = recordSNP.charAt(h);

								} else {
									break;
								}
							}
							for (int h = 0; h < positions[k].length(); h++) {
								if (h < 10) {// position is cut to 10
									// characters
									outPutPic[25 + suppleNumber + h][col] = positions[k].charAt(h);

								} else {
									break;
								}
							}

						}

						// Stops the name search after the first matching position line.
						k = named; // go for next tempRecord
					}
				}
			}
			// Puts back the level saved before the single-member row and moves to the next
			// single-member row, wrapping from 30 back to 26.
			if (tempCluster.getRecordCount() == 1) {
				level = Tmpa;
				Tmp_one = Tmp_one + 1;
				if (Tmp_one >= 10 + suppleNumber) {
					Tmp_one = 6 + suppleNumber;
				}
			}

			level = level + 1;

			if (level >= 6 + suppleNumber) {
				level = 0;
			}
			decide = decide + 1;
			if (decide >= 11) {
				decide = 0;
			}
		}

		// write HTML file
		writerMap.println("<TABLE>\n");

		// Generate outMemFile: output group members
		String memBase = configReader.getStringConfig("mem", true);
		// One base name yields three files: .html, .txt and _stat.txt.
		String tempFile = memBase + ".html";

		// real outMemFile
		outMemFile = new File(tempFile);
		PrintWriter writerMem = new PrintWriter(new FileWriter(outMemFile));
		tempFile = memBase + ".txt";

		// real outMemFile2
		outMemFile2 = new File(tempFile);
		PrintWriter writerMem2 = new PrintWriter(new FileWriter(outMemFile2));
		tempFile = memBase + "_stat.txt";

		// real outMemFile3
		outMemFile3 = new File(tempFile);
		PrintWriter writerMem3 = new PrintWriter(new FileWriter(outMemFile3));

		// Grid column i becomes table row i and grid row j becomes cell j; each 'x' cell links to
		// the member page anchor named by its cluster number.
		for (int i = 0; i < column; i++) {
			writerMap.println("<TR>\n");

			for (int j = 0; j < totalSources; j++) {

				if (outPutPic[j][i] == initialChar || outPutPic[j][i] == tagChar) {
					if (outPutPic[j][i] == initialChar) {
						writerMap.println(
								"<TD BgColor=\"" + colorMap[j][i] + "\">" + outPutPic[j][i] + "</TD> \n");
					} else {
						writerMap.println("<TD BgColor=\"" + colorMap[j][i] + "\"><a href=\""
								+ outMemFile.getName() + "#" +
								cluster[j][i] + "\" target=\"_blank\">" + outPutPic[j][i] + "</a></TD> \n");
					}
				} else {
					writerMap.println("<TD>" + outPutPic[j][i] + "</TD> \n");
				}
			}
			writerMap.println("</TR>\n");
		}
		writerMap.println("</TABLE>\n");

		writerMap.println("</BODY>\n");
		writerMap.println("</HTML>\n");

		writerMap.close();

		// Writer info for outMemFile

		writerMem.println("<HTML>\n");
		writerMem.println("<head>\n");
		writerMem.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">\n");
		writerMem.println("</head>\n");
		writerMem.println("<BODY>\n");
		for (int i = 0; i < clusterList.size(); i++) {
			Cluster tempCluster = (Cluster) clusterList.get(i);

			// Anchor name matches the '#cluster' link written into the map.
			writerMem.println("<A name = " + i + "> </A>\n");
			writerMem.println("<p> Cluster " + i + ": </p>");
			for (int j = 0; j < tempCluster.getRecordCount(); j++) {
				Record tempRecord = tempCluster.getRecord(j);
				// A trailing '*' marks the cluster's tagging record.
				writerMem.println("<p>" + tempRecord.getMetaData("NAME")
						+ (tempRecord == recordList.get(((Integer) taggingList.get(i)).intValue()) ? "*" : ""));
				for (int k = 0; k <= named - 1; k++) {
					if (tempRecord.getMetaData("NAME").equals(names[k])) {
						writerMem.println(" (" + positions[k] + ") ");
						k = named;
					}
				}
				writerMem.println("</p>");
			}
			writerMem.println("<p> </p>____________<p> </p>\n");
		}

		writerMem.println("</BODY>\n");
		writerMem.println("</HTML>\n");
		writerMem.close();

		// Generate outMemFile2
		float totalTem, tagDertemp, compactTotal;
		tagDertemp = 0;
		compactTotal = 0;
		totalTem = 0;
		int tagIndex = 0;

		writerMem2.println("NAME\tCluster\tTag\tPositions\tMAF\tMax(1-R^2)\tMax Order\tAverage(1-R^2)\tAve Order");
		for (int i = 0; i < clusterList.size(); i++) {
			Cluster tempCluster = (Cluster) clusterList.get(i);

			float minDis;
			float groupTagRecord;
			// Arrays are indexed by a member's position within the cluster, not by matrix index.
			float[] minDes = new float[totalSNPS];
			float[] avgDes = new float[totalSNPS];
			float[] minRank_r = new float[totalSNPS];
			float[] avgRank_r = new float[totalSNPS];
			// Find max and average distance for each sequences in same group
			for (int i_re = 0; i_re < totalSNPS; i_re++) {
				minDes[i_re] = 0;
				minRank_r[i_re] = 1;
				avgDes[i_re] = 0;
				avgRank_r[i_re] = 1;
			}

			for (int h1 = 0; h1 < tempCluster.getRecordCount(); h1++) {
				Record tempRecord1 = tempCluster.getRecord(h1);
				for (int h2 = 0; h2 < tempCluster.getRecordCount(); h2++) {
					Record tempRecord2 = tempCluster.getRecord(h2);

					// Distance is 1 minus correlation, looked up by record id. Max and mean are
					// taken over all members, including the record itself at distance 0. For
					// example, correlations 1, 0.8 and 0.6 give distances 0, 0.2 and 0.4, so the
					// max is 0.4 and the mean 0.2.
					minDis = 1 - corrMatrix[tempRecord1.getId()][tempRecord2.getId()];
					avgDes[h1] = avgDes[h1] + minDis;

					if (minDis > minDes[h1]) {
						minDes[h1] = minDis;
					}
				}
				avgDes[h1] = avgDes[h1] / tempCluster.getRecordCount();

			}

			// rank the order
			for (int cou1 = 0; cou1 < tempCluster.getRecordCount(); cou1++) {

				for (int cou2 = 0; cou2 < tempCluster.getRecordCount(); cou2++) {
					if (minDes[cou1] > minDes[cou2]) {
						minRank_r[cou1] = minRank_r[cou1] + 1;
					}

					if (avgDes[cou1] > avgDes[cou2]) {
						avgRank_r[cou1] = avgRank_r[cou1] + 1;
					}
				}
			}

			// write one row per positioned member to outMemFile2

			groupTagRecord = 0;
			// groupTagRecord counts only the members found in the position file.
			for (int j = 0; j < tempCluster.getRecordCount(); j++) {
				Record tempRecord = tempCluster.getRecord(j);

				for (int k = 0; k <= named - 1; k++) {
					if (tempRecord.getMetaData("NAME").equals(names[k])) {
						// outMemFile2
						writerMem2.println(tempRecord.getMetaData("NAME") + "\t" +
								i + "\t"
								+ (tempRecord == recordList.get(((Integer) taggingList.get(i)).intValue()) ? "1" : "0")
								+ "\t" + positions[k] + "\t" + freq[k] + "\t" + minDes[j] + "\t" + minRank_r[j] + "\t"
								+ avgDes[j] + "\t" + avgRank_r[j]);
						groupTagRecord = groupTagRecord + 1;

						k = named;
					}
				}

				// Remembers the tag's position in this cluster so its mean distance can be used as
				// the cluster's compactness.
				if (tempRecord == recordList.get(((Integer) taggingList.get(i)).intValue())) {
					tagIndex = j;
				}
			}

			totalTem = totalTem + groupTagRecord;

			// The weighted total scales each tag's mean distance by the number of positioned
			// members.
			tagDertemp = tagDertemp + avgDes[tagIndex] * groupTagRecord;
			compactTotal = compactTotal + avgDes[tagIndex];
		}

		writerMem2.close();

		// Writer outMemFile3
		writerMem3.println("Total SNPs number and output group number:\t" + totalTem + " and " + clusterList.size());
		// Weighted compactness divides by the positioned member total; the unweighted figure
		// averages the tags' mean distances over clusters.
		writerMem3.println("Compact degree weighted by each group's member size:\t" + (float) (tagDertemp / totalTem));
		writerMem3.println("Compact degree: \t" + (float) (compactTotal / clusterList.size()));

		long tempInterval = new Date().getTime() - now_init;
		writerMem3.println("Running time needed in milliseconds:\t" + tempInterval);

		writerMem3.close();
	}

}
