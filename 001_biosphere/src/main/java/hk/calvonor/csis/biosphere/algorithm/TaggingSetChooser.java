/*
 * Picks one tagging record per cluster from a file of pairwise correlations, then writes text and
 * HTML reports about those choices. The constructor has init turn the pair lines into a full
 * symmetric matrix and a name data file. It hands that matrix to a BAHC run set to k = 1, and
 * breakClusters cuts the resulting cluster trees wherever a merge score is not above the
 * threshold. getTaggingSet then chooses each cluster's tag, reads the pos file, and draws a
 * position map as an HTML table. It also writes member, table and statistics files. The fields
 * carry the threshold, scale, output files and start time between these steps.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.ConfigurationSet;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityMatrix;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;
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
 * Construction does the whole job: reading input, clustering and writing every output, so creating
 * an instance has all those side effects.
 */
public class TaggingSetChooser {
ConfigurationReader configReader;
  /**
   * Read once in the constructor; it decides both where trees are cut and which records may become
   * tags.
   */
  float threshold;
  File inCorrFile;
  File inPosFile;
  File outDataFile;
  File outMapFile;
  File outMemFile;
  File outMemFile2;
  File outMemFile3;
/**
 * Number of position units per map row, read in getTaggingSet with bounds 1 and Integer.MAX_VALUE.
 */
int scale;
/**
 * now and now_init are set when the instance is created, before the constructor body runs, so the
 * running time in the stat file covers reading, clustering and all reporting.
 */
Date now = new Date();
long now_init = now.getTime();
/**
 * Exceptions are printed, not rethrown, so a failed run still returns normally from main.
 */
public static void main(String[] args) {
    try
    {
      new TaggingSetChooser(args);
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
  }

public TaggingSetChooser(String args[])
    throws Exception
  {
    this(Util.getStandardConfigReader(args));
  }

public TaggingSetChooser(ConfigurationReader configreader)
    throws Exception
  {
    configReader = configreader;
    // init must run first because it builds the matrix that is set on the similarity score below,
    // and it writes the data file with names in the same order as the matrix rows.
    float corrMatrix[][] = init(configreader);
    threshold = configreader.getFloatConfig("threshold", 0.0F, 1.0F, true, true, true);
    System.out.println("Threshold: " + threshold);
    // The configuration is copied into a set, and three settings are replaced: k becomes 1, eor
    // false, and dataReader the HARPDatasetReader class name.
    ConfigurationSet configset = configreader.toConfigSet();
    configset.removeConfig("k");
    configset.addConfig("k", "1");
    configset.removeConfig("eor");
    configset.addConfig("eor", "false");
    configset.removeConfig("dataReader");
    configset.addConfig("dataReader", HARPDatasetReader.class.getName());
    BAHC bahc = new BAHC(new ConfigurationReader(new ConfigurationSet[] {
      configset
    }));
    ((SimilarityMatrix)bahc.simScore).setSimMatrix(corrMatrix);
    List clusterList = bahc.start().getClusterList();
    ArrayList taggingClusters = new ArrayList(clusterList.size());
    breakClusters(clusterList, taggingClusters, threshold);
    System.out.println("Tagging set: ");
    getTaggingSet(taggingClusters, bahc.simScore, threshold);
  }

@SuppressWarnings("nls")
float[][] init(ConfigurationReader configreader)
    throws Exception
  {
    inCorrFile = new File(configreader.getStringConfig("corr", true));
    LineNumberReader corrReader = new LineNumberReader(new FileReader(inCorrFile));
    HashMap corrMap = new HashMap();
    ArrayList names = new ArrayList();
    try
    {
    // Each line is "name1 name2 value" separated by spaces, and extra tokens are ignored. The
    // value is stored under both names, so the map is symmetric, and a repeated pair keeps its
    // last value. Names enter the list in first-seen order, which fixes the matrix row order.
    for(String line = corrReader.readLine(); line != null; line = corrReader.readLine())
    {
      StringTokenizer tokenizer = new StringTokenizer(line, " ", false);
      String name1 = tokenizer.nextToken();
      String name2 = tokenizer.nextToken();
      Float corr = new Float(tokenizer.nextToken());
      HashMap corrs1 = (HashMap)corrMap.get(name1);
      HashMap corrs2;
      if(corrs1 == null)
      {
        names.add(name1);
        corrs1 = new HashMap();
        corrMap.put(name1, corrs1);
      }
      corrs2 = (HashMap)corrMap.get(name2);
      if(corrs2 == null)
      {
        names.add(name2);
        corrs2 = new HashMap();
        corrMap.put(name2, corrs2);
      }
      corrs1.put(name2, corr);
      corrs2.put(name1, corr);
    }

    }
    finally
    {
      corrReader.close();
    }
    // The data file gets a tab-separated header and one row per name in matrix order, each with an
    // empty first field and n set to 0.
    outDataFile = new File(configreader.getStringConfig("data", true));
    PrintWriter dataWriter = new PrintWriter(new FileWriter(outDataFile));
    dataWriter.println("HEADER	NAME	n");
    int nameCount = names.size();
    for(int j = 0; j < nameCount; j++)
      dataWriter.println("\t" + names.get(j) + "\t0");

    dataWriter.close();
    // The diagonal is 1, and a pair never listed in either direction is 0, printed as Missing from
    // both sides. For example, the lines "A B 0.8" and "B C 0.5" give rows [1, 0.8, 0], [0.8, 1,
    // 0.5] and [0, 0.5, 1].
    float matrix[][] = new float[nameCount][];
    for(int k = 0; k < nameCount; k++)
      matrix[k] = new float[nameCount];

    for(int i = 0; i < nameCount; i++)
    {
      String rowName = (String)names.get(i);
      for(int j = 0; j < nameCount; j++)
        if(i == j)
        {
          matrix[i][j] = 1.0F;
        } else
        {
          String colName = (String)names.get(j);
          Float corr = (Float)((HashMap)corrMap.get(rowName)).get(colName);
          if(corr == null)
          {
            System.out.println("Missing: " + rowName + " " + colName);
            matrix[i][j] = 0.0F;
          } else
          {
            matrix[i][j] = corr.floatValue();
          }
        }

    }

    return matrix;
}

@SuppressWarnings("unchecked")
void breakClusters(List clusters, List result, float threshold)
  { for(int i = 0; i < clusters.size(); i++)
    {
      HierarchicalCluster cluster = (HierarchicalCluster)clusters.get(i);
      // A cluster is kept whole when its merge score is strictly above the threshold or it holds
      // one record; otherwise each of its two children is tested the same way. With threshold 0.8,
      // a root merged at 0.6 over children merged at 0.9 and 0.7 yields the 0.9 child whole,
      // followed by the pieces of the 0.7 child.
      if(cluster.getMergeScore() > threshold || cluster.getRecordCount() == 1)
      {
        result.add(cluster);
      } else
      {
        ArrayList children = new ArrayList(2);
        children.add(cluster.getChildNode1());
        children.add(cluster.getChildNode2());
        breakClusters(children, result, threshold);
      }
    }

   
  }


void getTaggingSet(List clusters, SimilarityScore simScore, float threshold)
    throws Exception
  { Record tags[] = new Record[clusters.size()];
    System.out.println("1. Tagging set:");
    System.out.println("Cluster	Size	Tagging SNP	Avg. sim.");
    for(int i = 0; i < clusters.size(); i++)
    {
      Cluster cluster = (Cluster)clusters.get(i);
      float bestSum = 0.0F;
      tags[i] = null;
      // A record is eligible only if its similarity to every member, itself included, is at least
      // the threshold. A single lower value resets its sum to 0, and the strict comparison below
      // keeps the first of any tied records. With threshold 0.5, similarities 1.0, 0.8 and 0.4
      // score 0, while 1.0, 0.8 and 0.6 score 2.4.
      int k = 0;
      do
      {
        if(k >= cluster.getRecordCount())
          break;
        Record record = cluster.getRecord(k);
        float sum = 0.0F;
        int l = 0;
        do
        {
          if(l >= cluster.getRecordCount())
            break;
          float sim = simScore.getSim(record, cluster.getRecord(l));
          if(sim < threshold)
          {
            sum = 0.0F;
            break;
          }
          sum += sim;
          l++;
        } while(true);
        if(sum > bestSum)
        {
          bestSum = sum;
          tags[i] = record;
        }
        k++;
      } while(true);
      // The printed average is the best sum over the member count; the 2.4 example over 3 members
      // prints 0.8.
      System.out.println(i + "\t" + cluster.getRecordCount() + "\t" + tags[i].getMetaData("NAME") + "\t" + (bestSum / cluster.getRecordCount()));
    }

    System.out.println("2. Cluster members:");
    System.out.println("Cluster	Name	Similarity with tagging SNP");
    for(int j = 0; j < clusters.size(); j++)
    {
      Cluster cluster = (Cluster)clusters.get(j);
      for(int l = 0; l < cluster.getRecordCount(); l++)
      {
        Record record = cluster.getRecord(l);
        // A '*' marks the tag, and each member is shown with its similarity to that tag.
        System.out.println(j + "\t" + record.getMetaData("NAME") + (record == tags[j] ? "*" : "") + "\t" + simScore.getSim(record, tags[j]));
      }

      System.out.println();
    }

    String inPosStr = configReader.getStringConfig("pos", false);
    inPosFile = new File(inPosStr);
    // The pos file gives "name position maf" per line, separated by spaces. The three arrays share
    // an index and hold up to rownumber * capacity = 55 * 2000 = 110000 lines.
    int capacity = 2000;
    int maxNumbInCluster = 35;
	int columnlevels = 20;
	int rownumber = maxNumbInCluster + columnlevels;
    String posNames[] = new String[rownumber * capacity];
    String positions[] = new String[rownumber * capacity];
    String mafs[] = new String[rownumber * capacity];
    LineNumberReader posReader = new LineNumberReader(new FileReader(inPosFile));
    int posCount = 0;
    try
    {
    for(String line = posReader.readLine(); line != null; line = posReader.readLine())
    {
      StringTokenizer tokenizer = new StringTokenizer(line, " ", false);
      String name = tokenizer.nextToken();
      String position = tokenizer.nextToken();
      String maf = tokenizer.nextToken();
      posNames[posCount] = name;
      positions[posCount] = position;
      mafs[posCount] = maf;
      posCount++;
    }

    }
    finally
    {
      posReader.close();
    }
    // lastPos is the index of the last pos line, and the loops below run up to it inclusively.
    int lastPos = posCount - 1;
    outMapFile = new File(configReader.getStringConfig("map", true));
    PrintWriter mapWriter = new PrintWriter(new FileWriter(outMapFile));
    mapWriter.println("<HTML>\n");
    mapWriter.println("<head>\n");
    mapWriter.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">\n");
    mapWriter.println("<style type = \"text/css\">\n");
    mapWriter.println("<!--\n");
    mapWriter.println("TD {font-family:arial; font-size:9pt;} \n");
    mapWriter.println("-->\n");
    mapWriter.println("</style>\n");
    mapWriter.println("</head>\n");
    mapWriter.println("<BODY>\n");
    double posValues[] = new double[rownumber * capacity];
    int offsets[] = new int[rownumber * capacity];
    scale = configReader.getIntegerConfig("scale", 1, Integer.MAX_VALUE, true, true, true);
    // Offsets are measured from the first line's position and truncated, so positions 1000 and
    // 1099 with scale 100 share row 0. Rows stay inside the grid only while the first line has the
    // smallest position and the last line the largest.
    for(int k = 0; k <= lastPos; k++)
    {
      posValues[k] = Double.parseDouble(positions[k]);
      offsets[k] = (int)((posValues[k] - posValues[0]) / scale);
    }

    // For example, positions 1000 to 5000 with scale 100 give offsets 0 to 40, so mapRows is 41.
    int mapRows = (int)((posValues[lastPos] - posValues[0]) / scale) + 1;
    // Map grid: one table row per scaled position; columns hold cluster marks,
    // the tag arrow, the axis, and the tagging SNP's name and position
    char grid[][] = new char[rownumber][mapRows + 1000];
    // gridCluster keeps the cluster index of each tag cell for its link, and gridColor keeps the
    // background colour of each mark.
    int gridCluster[][] = new int[rownumber][mapRows + 1000];
    String gridColor[][] = new String[rownumber][mapRows + 1000];
    char memberMark = 'o';
    char tagMark = 'x';
    // Only the first mapRows rows of each column are blanked; rows beyond that keep the char
    // default and are never printed.
    for(int col = 0; col < rownumber; col++)
    {
      for(int row = 0; row < mapRows; row++)
        grid[col][row] = ' ';

    }

    // Column 32 (12 + columnlevels) holds the axis on every row.
    for(int row = 0; row < mapRows; row++)
      grid[columnlevels + 12][row] = '|';

    // Column 43 gets a '*' only on the last row.
    grid[23 + columnlevels][mapRows - 1] = '*';
    int lane = 0;
    int savedLane = lane;
    // Lanes 0 to 25 cycle over multi-member clusters. Single-record clusters go into lanes 26 to
    // 29 through singleLane, which cycles on its own.
    int singleLane = 6 + columnlevels;
    int colorIndex = 0;
    for(int clusterIndex = 0; clusterIndex < clusters.size(); clusterIndex++)
    {
      Cluster cluster = (Cluster)clusters.get(clusterIndex);
      for(int member = 0; member < cluster.getRecordCount(); member++)
      {
        Record record = cluster.getRecord(member);
        // Only the first pos line with the member's name is used, because setting pos past lastPos
        // ends the search. A member with no pos line leaves no mark.
        for(int pos = 0; pos <= lastPos; pos++)
        {
          String name = record.getMetaData("NAME");
          if(!name.equals(posNames[pos]))
            continue;
          int row = offsets[pos];
          savedLane = lane;
          if(cluster.getRecordCount() == 1)
            lane = singleLane;
          String color;
          switch(colorIndex)
          {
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

          default:
	        color = "#FFCCFF";
	        break;
          }
          // A member mark never replaces a tag mark, but it does replace another cluster's member
          // mark in the same lane and row, so the later cluster's colour shows.
          if(grid[lane][row] != tagMark)
          {
	          grid[lane][row] = memberMark;
	          gridColor[lane][row] = color; 
          }
          if(record == tags[clusterIndex])
          {
            // If another tag already holds this cell, the new tag moves to the next row, or to the
            // previous row when the next row also holds a tag.
            if(grid[lane][row] == tagMark)
            {
              if(grid[lane][row + 1] != tagMark)
                row++;
              else
                row--;
            }
            grid[lane][row] = tagMark;
            gridCluster[lane][row] = clusterIndex;
            gridColor[lane][row] = color;
            // Besides the lanes, column 31 gets the '<' arrow, columns 33 to 42 up to ten
            // characters of the tag's name, and columns 45 to 54 up to ten characters of its
            // position; 54 is the last of the 55 columns.
            grid[11 + columnlevels][row] = '<';
            for(int ch = 0; ch < name.length() && ch < 10; ch++)
              grid[13 + columnlevels + ch][row] = name.charAt(ch);

            for(int ch = 0; ch < positions[pos].length() && ch < 10; ch++)
              grid[25 + columnlevels + ch][row] = positions[pos].charAt(ch);

          }
          pos = lastPos + 1;
        }

      }

      // lane is restored to its value from before the single-record cluster and then advanced like
      // any other cluster.
      if(cluster.getRecordCount() == 1)
      {
        lane = savedLane;
        singleLane++;
        if(singleLane >= 10 + columnlevels)
          singleLane = 6 + columnlevels;
      }
      lane++;
      if(lane >= 6 + columnlevels)
        lane = 0;
      colorIndex++;
      // Eleven colours rotate, and a colorIndex of 0 falls to the default.
      if(colorIndex >= 11)
        colorIndex = 0;
    }

    mapWriter.println("<TABLE>\n");
    // The mem setting names three outputs by suffix; with mem set to out, they are out.html,
    // out.txt and out_stat.txt. The map links point at the HTML file by its name.
    String memName = configReader.getStringConfig("mem", true);
    String memHtmlName = memName + ".html";
    String memTxtName = memName + ".txt";
    String memStatName = memName + "_stat.txt";
    outMemFile = new File(memHtmlName);
    PrintWriter memWriter = new PrintWriter(new FileWriter(outMemFile));
    PrintWriter tableWriter = null;
    PrintWriter statWriter = null;
    // memWriter is opened before the try, so the finally can close it without a check; the table
    // and stat writers may still be null there if opening them failed.
    try
    {
    outMemFile2 = new File(memTxtName);
    tableWriter = new PrintWriter(new FileWriter(outMemFile2));
    outMemFile3 = new File(memStatName);
    statWriter = new PrintWriter(new FileWriter(outMemFile3));
    for(int row = 0; row < mapRows; row++)
    {
      mapWriter.println("<TR>\n");
      // Each row has one cell per column, 55 in all. Member cells are coloured, and tag cells are
      // coloured and link to their cluster's anchor in the member HTML, opening in a new window.
      for(int col = 0; col < rownumber; col++)
        if(grid[col][row] == memberMark || grid[col][row] == tagMark)
        {
          if(grid[col][row] == memberMark)
            mapWriter.println("<TD BgColor=\"" + gridColor[col][row] + "\">" + grid[col][row] + "</TD> \n");
          else
            mapWriter.println("<TD BgColor=\"" + gridColor[col][row] + "\"><a href=\"" + outMemFile.getName() + "#" + gridCluster[col][row] + "\"" + " target=\"_blank\">" + grid[col][row] + "</a></TD> \n");
        } else
        {
          mapWriter.println("<TD>" + grid[col][row] + "</TD> \n");
        }

      mapWriter.println("</TR>\n");
    }
    mapWriter.println("</TABLE>\n");
    mapWriter.println("</BODY>\n");
    mapWriter.println("</HTML>\n");
    mapWriter.close();
    memWriter.println("<HTML>\n");
    memWriter.println("<head>\n");
    memWriter.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">\n");
    memWriter.println("</head>\n");
    memWriter.println("<BODY>\n");
    for(int clusterIndex = 0; clusterIndex < clusters.size(); clusterIndex++)
    { int pos;
      Record record;
      Cluster cluster = (Cluster)clusters.get(clusterIndex);
      // The anchor name is the cluster index, matching the links written into the map.
      memWriter.println("<A name = " + clusterIndex + "> </A>\n");
      memWriter.println("<p> Cluster " + clusterIndex + ": </p>");
      for(int member = 0; member < cluster.getRecordCount(); member++)
      {
        record = cluster.getRecord(member);
        memWriter.println("<p>" + record.getMetaData("NAME") + (record == tags[clusterIndex] ? "*" : ""));
        pos = 0;
        // Prints the position of the first pos line with this name; setting pos to lastPos + 1
        // plus the increment leaves the loop.
        do
        {
          if(pos > lastPos)
            break;
          if(record.getMetaData("NAME").equals(posNames[pos]))
          {
            memWriter.println(" (" + positions[pos] + ") ");
            pos = lastPos + 1;
          }
          pos++;
        } while(true);
        memWriter.println("</p>");
      }

      memWriter.println("<p> </p>____________<p> </p>\n");
    }

    memWriter.println("</BODY>\n");
    memWriter.println("</HTML>\n");
    memWriter.close();
    float weightedSum = 0.0F;
    float sum = 0.0F;
    float snpCount = 0.0F;
    int bestMember = 0;
    tableWriter.println("NAME	Cluster	Positions	MAF	Max(1-R^2)	Max Order	Tagged by Max	Average(1-R^2)	Ave Order	Tagged by Ave");
    for(int clusterIndex = 0; clusterIndex < clusters.size(); clusterIndex++)
    {
      Cluster cluster = (Cluster)clusters.get(clusterIndex);
      // Per-member arrays are sized by capacity, so a cluster may hold at most 2000 members;
      // orders start at 1 and distances at 0.
      float maxDist[] = new float[capacity];
      float aveDist[] = new float[capacity];
      float maxOrder[] = new float[capacity];
      float aveOrder[] = new float[capacity];
      for(int m = 0; m < capacity; m++)
      {
        maxDist[m] = 0.0F;
        maxOrder[m] = 1.0F;
        aveDist[m] = 0.0F;
        aveOrder[m] = 1.0F;
      }

      int member;
      Record record;
      // Distance is 1 minus similarity, taken against every member including the record itself, so
      // maxDist is the largest distance and aveDist the mean.
      for(member = 0; member < cluster.getRecordCount(); member++)
      {
        record = cluster.getRecord(member);
        for(int other = 0; other < cluster.getRecordCount(); other++)
        {
        Record otherRecord = cluster.getRecord(other);
        float dist = 1.0F - simScore.getSim(record, otherRecord);
        aveDist[member] += dist;
        if(dist > maxDist[member])
          maxDist[member] = dist;
        }

        // The sum of n distances is divided by n. For example, distances 0, 0.2 and 0.4 give
        // 0.6 / 3 = 0.2.
        aveDist[member] /= cluster.getRecordCount();
      }

      // Each order is 1 plus the number of members with a strictly smaller distance, so ties share
      // a rank: maxDist values 0.1, 0.3 and 0.1 give orders 1, 3 and 1, and bestMember becomes 0.
      for(member = 0; member < cluster.getRecordCount(); member++)
      {
        for(int other = 0; other < cluster.getRecordCount(); other++)
        {
          if(maxDist[member] > maxDist[other])
	          maxOrder[member]++;
          if(aveDist[member] > aveDist[other])
            aveOrder[member]++;
        }

      }

      // Scanning downward leaves bestMember at the lowest index with rank 1. A non-empty cluster
      // always has such a member.
      for(member = cluster.getRecordCount() - 1; member >= 0; member--)
        if(maxOrder[member] == 1.0F)
          bestMember = member;
      float clusterSnpCount = 0.0F;
      for(member = 0; member < cluster.getRecordCount(); member++)
      {
        record = cluster.getRecord(member);
        for(int pos = 0; pos <= lastPos; pos++)
        {
          if(!record.getMetaData("NAME").equals(posNames[pos]))
            continue;

            // Tagged by Max is 1 only for bestMember. Tagged by Ave is 1 only for the tag chosen
            // earlier by summed similarity under the threshold, not by comparing aveDist here.
            tableWriter.println(record.getMetaData("NAME") 
            		+ '\t' + clusterIndex 
            		+ '\t' + positions[pos] 
            		+ '\t' + mafs[pos] 
            		+ '\t' + maxDist[member] 
            		+ '\t' + maxOrder[member]
            		+ '\t' + (member != bestMember ? 0 : 1) 
            		+ '\t' + aveDist[member] 
            		+ '\t' + aveOrder[member] 
            		+ '\t' + (record != tags[clusterIndex] ? 0 : 1));

            
            // clusterSnpCount counts only members snpCount in the pos file.
            clusterSnpCount++;
            pos = lastPos + 1;
        }

      }

      snpCount += clusterSnpCount;
      // Each cluster is weighted by its members snpCount in the pos file. The distance used is the
      // average distance of the member with the smallest maximum distance.
      weightedSum += clusterSnpCount * aveDist[bestMember];
      sum += aveDist[bestMember];
    }

    tableWriter.close();
    // For example, two clusters with 3 and 1 members found in the pos file, and best aveDist
    // values of 0.2 and 0, give a weighted degree of (3 * 0.2 + 1 * 0) / 4 = 0.15 and a plain
    // degree of (0.2 + 0) / 2 = 0.1.
    statWriter.println("Total SNPs number and output group number:	" + snpCount + " and " + clusters.size() );
    // If no member was snpCount, snpCount is 0 and float division prints NaN.
    statWriter.println("Compact degree weighted by each group's member size:	" + weightedSum / snpCount);
    // With an empty cluster list this is 0 / 0, which also prints NaN.
    statWriter.println("Compact degree: 	" + sum / clusters.size());
    Date now1 = new Date();
    long now_2 = now1.getTime();
    long now_3 = now_2 - now_init;
    statWriter.println("Running time needed in milliseconds:	" + now_3);
    statWriter.close();
    }
    finally
    {
      // The member writer and any table or stat writer that was opened are closed even when
      // writing fails; closing an already closed PrintWriter has no effect.
      memWriter.close();
      if(tableWriter != null)
        tableWriter.close();
      if(statWriter != null)
        statWriter.close();
    }
}
}
