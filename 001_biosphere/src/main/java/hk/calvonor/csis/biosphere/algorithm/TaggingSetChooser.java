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

public class TaggingSetChooser {
ConfigurationReader configReader;
  float threshold;
  File inCorrFile;
  File inPosFile;
  File outDataFile;
  File outMapFile;
  File outMemFile;
  File outMemFile2;
  File outMemFile3;
int scale;
Date now = new Date();
/**
 * This is the start time for the running time written to the stat file, taken when the object is
 * created.
 */
long now_init = now.getTime();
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
    float af[][] = init(configreader);
    threshold = configreader.getFloatConfig("threshold", 0.0F, 1.0F, true, true, true);
    System.out.println("Threshold: " + threshold);
    // k, eor and dataReader are removed and re-added so that the clustering run uses these fixed
    // values.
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
    ((SimilarityMatrix)bahc.simScore).setSimMatrix(af);
    List clusterList = bahc.start().getClusterList();
    ArrayList arraylist = new ArrayList(clusterList.size());
    breakClusters(clusterList, arraylist, threshold);
    System.out.println("Tagging set: ");
    getTaggingSet(arraylist, bahc.simScore, threshold);
  }

@SuppressWarnings("nls")
float[][] init(ConfigurationReader configreader)
    throws Exception
  {
    inCorrFile = new File(configreader.getStringConfig("corr", true));
    LineNumberReader linenumberreader = new LineNumberReader(new FileReader(inCorrFile));
    HashMap hashmap = new HashMap();
    ArrayList arraylist = new ArrayList();
    try
    {
    // Each line holds two names and a value, split on spaces. A line with fewer than three tokens
    // throws NoSuchElementException. The value is stored in both directions, and a repeated pair
    // keeps the last value.
    for(String s = linenumberreader.readLine(); s != null; s = linenumberreader.readLine())
    {
      StringTokenizer stringtokenizer = new StringTokenizer(s, " ", false);
      String s1 = stringtokenizer.nextToken();
      String s2 = stringtokenizer.nextToken();
      Float float1 = new Float(stringtokenizer.nextToken());
      HashMap hashmap1 = (HashMap)hashmap.get(s1);
      HashMap hashmap2;
      if(hashmap1 == null)
      {
        // Names are listed in first-seen order, which fixes both the data file rows and the matrix
        // indices.
        arraylist.add(s1);
        hashmap1 = new HashMap();
        hashmap.put(s1, hashmap1);
      }
      hashmap2 = (HashMap)hashmap.get(s2);
      if(hashmap2 == null)
      {
        arraylist.add(s2);
        hashmap2 = new HashMap();
        hashmap.put(s2, hashmap2);
      }
      hashmap1.put(s2, float1);
      hashmap2.put(s1, float1);
    }

    }
    finally
    {
      linenumberreader.close();
    }
    outDataFile = new File(configreader.getStringConfig("data", true));
    PrintWriter printwriter = new PrintWriter(new FileWriter(outDataFile));
    printwriter.println("HEADER	NAME	n");
    int l = arraylist.size();
    for(int j = 0; j < l; j++)
      printwriter.println("\t" + (String)arraylist.get(j) + "\t0");

    printwriter.close();
    float af[][] = new float[l][];
    for(int k = 0; k < l; k++)
      af[k] = new float[l];

    for(int i = 0; i < l; i++)
    {
      String s3 = (String)arraylist.get(i);
      for(int i1 = 0; i1 < l; i1++)
        if(i == i1)
        {
          // The diagonal is 1.0 even when the file gives a self-pair.
          af[i][i1] = 1.0F;
        } else
        {
          String s4 = (String)arraylist.get(i1);
          Float float2 = (Float)((HashMap)hashmap.get(s3)).get(s4);
          // Pairs absent from the file get similarity 0 and are reported.
          if(float2 == null)
          {
            System.out.println("Missing: " + s3 + " " + s4);
            af[i][i1] = 0.0F;
          } else
          {
            af[i][i1] = float2.floatValue();
          }
        }

    }

    return af;
}

@SuppressWarnings("unchecked")
void breakClusters(List clusters, List list, float f)
  { for(int i = 0; i < clusters.size(); i++)
    {
      HierarchicalCluster hierarchicalcluster = (HierarchicalCluster)clusters.get(i);
      // A cluster is kept whole when its merge score exceeds the threshold or it holds one record.
      // Otherwise its two children take its place, so single records always end the recursion.
      if(hierarchicalcluster.getMergeScore() > f || hierarchicalcluster.getRecordCount() == 1)
      {
        list.add(hierarchicalcluster);
      } else
      {
        ArrayList arraylist = new ArrayList(2);
        arraylist.add(hierarchicalcluster.getChildNode1());
        arraylist.add(hierarchicalcluster.getChildNode2());
        breakClusters(arraylist, list, f);
      }
    }

   
  }


/**
 * Prints the tagging set and the member lists. Then writes the map HTML, the members HTML, a
 * per-SNP table and a summary.
 */
void getTaggingSet(List list, SimilarityScore similarityscore, float f)
    throws Exception
  { Record arecord[] = new Record[list.size()];
    System.out.println("1. Tagging set:");
    System.out.println("Cluster	Size	Tagging SNP	Avg. sim.");
    for(int i = 0; i < list.size(); i++)
    {
      Cluster cluster = (Cluster)list.get(i);
      float f1 = 0.0F;
      arecord[i] = null;
      int k = 0;
      // The tagging SNP is the member with the largest summed similarity to all members, itself
      // included. A member whose similarity to any member falls below the threshold scores 0 and
      // cannot be chosen. On ties the earliest member is kept.
      do
      {
        if(k >= cluster.getRecordCount())
          break;
        Record record = cluster.getRecord(k);
        float f2 = 0.0F;
        int l = 0;
        do
        {
          if(l >= cluster.getRecordCount())
            break;
          float f3 = similarityscore.getSim(record, cluster.getRecord(l));
          if(f3 < f)
          {
            f2 = 0.0F;
            break;
          }
          f2 += f3;
          l++;
        } while(true);
        if(f2 > f1)
        {
          f1 = f2;
          arecord[i] = record;
        }
        k++;
      } while(true);
      // The average includes the member's similarity of 1.0 with itself. For example, similarities
      // 1.0, 0.9 and 0.8 in a cluster of 3 give 2.7 / 3 = 0.9.
      System.out.println(i + "\t" + cluster.getRecordCount() + "\t" + arecord[i].getMetaData("NAME") + "\t" + ((float)f1 / (float)cluster.getRecordCount()));
    }

    System.out.println("2. Cluster members:");
    System.out.println("Cluster	Name	Similarity with tagging SNP");
    for(int j = 0; j < list.size(); j++)
    {
      Cluster cluster1 = (Cluster)list.get(j);
      for(int l = 0; l < cluster1.getRecordCount(); l++)
      {
        Record record1 = cluster1.getRecord(l);
        System.out.println(j + "\t" + record1.getMetaData("NAME") + (record1 == arecord[j] ? "*" : "") + "\t" + similarityscore.getSim(record1, arecord[j]));
      }

      System.out.println();
    }

    String inPosStr = configReader.getStringConfig("pos", false);
    inPosFile = new File(inPosStr);
    int k1 = 2000;
    int maxNumbInCluster = 35;
	int columnlevels = 20;
	int rownumber = maxNumbInCluster + columnlevels;
    // Each pos line holds a name, a position and a MAF, separated by spaces. The arrays hold at
    // most 55 × 2000 = 110000 lines.
    String as[] = new String[rownumber * k1];
    String as1[] = new String[rownumber * k1];
    String as2[] = new String[rownumber * k1];
    LineNumberReader linenumberreader1 = new LineNumberReader(new FileReader(inPosFile));
    int i1 = 0;
    try
    {
    for(String s1 = linenumberreader1.readLine(); s1 != null; s1 = linenumberreader1.readLine())
    {
      StringTokenizer stringtokenizer1 = new StringTokenizer(s1, " ", false);
      String s2 = stringtokenizer1.nextToken();
      String s3 = stringtokenizer1.nextToken();
      String s5 = stringtokenizer1.nextToken();
      as[i1] = s2;
      as1[i1] = s3;
      as2[i1] = s5;
      i1++;
    }

    }
    finally
    {
      linenumberreader1.close();
    }
    // j1 is the index of the last pos line, and the loops below run up to it inclusively.
    int j1 = i1 - 1;
    outMapFile = new File(configReader.getStringConfig("map", true));
    PrintWriter printwriter1 = new PrintWriter(new FileWriter(outMapFile));
    printwriter1.println("<HTML>\n");
    printwriter1.println("<head>\n");
    printwriter1.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">\n");
    printwriter1.println("<style type = \"text/css\">\n");
    printwriter1.println("<!--\n");
    printwriter1.println("TD {font-family:arial; font-size:9pt;} \n");
    printwriter1.println("-->\n");
    printwriter1.println("</style>\n");
    printwriter1.println("</head>\n");
    printwriter1.println("<BODY>\n");
    double ad[] = new double[rownumber * k1];
    int ai[] = new int[rownumber * k1];
    scale = configReader.getIntegerConfig("scale", 1, 2147483647, true, true, true);
    for(int k = 0; k <= j1; k++)
    {
      ad[k] = Double.parseDouble(as1[k]);
      // Offsets are measured from the first pos line's position and truncated.
      ai[k] = (int)((ad[k] - ad[0]) / (double)scale);
    }

    // For example, positions 1000 to 5000 with scale 100 give offsets 0 to 40, so i2 = 41 rows.
    int i2 = (int)(float)(int)((ad[j1] - ad[0]) / scale) + 1;
    // Map grid: one table row per scaled position; columns hold cluster marks,
    // the tag arrow, the axis, and the tagging SNP's name and position
    char ac[][] = new char[rownumber][i2 + 1000];
    int ai1[][] = new int[rownumber][i2 + 1000];
    String as3[][] = new String[rownumber][i2 + 1000];
    // 'o' marks a cluster member and 'x' a tagging SNP.
    char c = 'o';
    char c1 = 'x';
    for(int j2 = 0; j2 < rownumber; j2++)
    {
      for(int l2 = 0; l2 < i2; l2++)
        ac[j2][l2] = ' ';

    }

    for(int k2 = 0; k2 < i2; k2++)
      ac[columnlevels + 12][k2] = '|';

    // '*' in column 43 marks the last map row.
    ac[23 + columnlevels][i2 - 1] = '*';
    int l3 = 0;
    int i4 = 0;
    int j5 = l3;
    // Lanes 0 to 25 cycle over multi-member clusters. Single-record clusters go into lanes 26 to
    // 29 through k6, which cycles on its own.
    int k6 = 6 + columnlevels;
    int i7 = 0;
    for(int l6 = 0; l6 < list.size(); l6++)
    {
      Cluster cluster2 = (Cluster)list.get(l6);
      for(int j7 = 0; j7 < cluster2.getRecordCount(); j7++)
      {
        Record record2 = cluster2.getRecord(j7);
        for(int k3 = 0; k3 <= j1; k3++)
        {
          String s4 = record2.getMetaData("NAME");
          if(!s4.equals(as[k3]))
            continue;
          int l1 = ai[k3];
          j5 = l3;
          if(cluster2.getRecordCount() == 1)
            l3 = k6;
          String s7;
          switch(i7)
          {
          case 1:
	        s7 = "#FFCC99";
	        break;

          case 2:
	        s7 = "#33CC33";
	        break;

          case 3:
	        s7 = "#FFCCCC";
	        break;

          case 4:
	        s7 = "#33CCFF";
	        break;

          case 5:
	        s7 = "#FF99FF";
	        break;

          case 6:
	        s7 = "#99FF33";
	        break;

          case 7:
	        s7 = "#33CCCC";
	        break;

          case 8:
	        s7 = "#99CC00";
	        break;

          case 9:
	        s7 = "#CC99FF";
	        break;

          case 10:
	        s7 = "#FF9933";
	        break;

          default:
	        s7 = "#FFCCFF";
	        break;
          }
          // An 'o' never overwrites a tag 'x'.
          if(ac[l3][l1] != c1)
          {
	          ac[l3][l1] = c;
	          as3[l3][l1] = s7; 
          }
          if(record2 == arecord[l6])
          {
            // If another tag already sits at this position row, the tag moves one row later, or
            // one row earlier when that row is taken too.
            if(ac[l3][l1] == c1)
            {
              if(ac[l3][l1 + 1] != c1)
                l1++;
              else
                l1--;
            }
            ac[l3][l1] = c1;
            // The cluster index stored here becomes the link anchor into the members page.
            ai1[l3][l1] = l6;
            as3[l3][l1] = s7;
            // Column 31 holds the arrow, 32 the axis, 33 to 42 the name and 45 to 54 the position.
            // Both strings are cut to 10 characters so they stay inside the 55 columns.
            ac[11 + columnlevels][l1] = '<';
            for(int i8 = 0; i8 < s4.length() && i8 < 10; i8++)
              ac[13 + columnlevels + i8][l1] = s4.charAt(i8);

            for(int j8 = 0; j8 < as1[k3].length() && j8 < 10; j8++)
              ac[25 + columnlevels + j8][l1] = as1[k3].charAt(j8);

          }
          // Only the first pos line matching the name is used.
          k3 = j1 + 1;
        }

      }

      // l3 is restored to its value from before the single-record cluster and then advanced like
      // any other cluster.
      if(cluster2.getRecordCount() == 1)
      {
        l3 = j5;
        k6++;
        if(k6 >= 10 + columnlevels)
          k6 = 6 + columnlevels;
      }
      l3++;
      if(l3 >= 6 + columnlevels)
        l3 = 0;
      i7++;
      // Eleven colours rotate, and an i7 of 0 falls to the default.
      if(i7 >= 11)
        i7 = 0;
    }

    printwriter1.println("<TABLE>\n");
    String s2 = configReader.getStringConfig("mem", true);
    String s4 = s2 + ".html";
    String s5 = s2 + ".txt";
    String s6 = s2 + "_stat.txt";
    outMemFile = new File(s4);
    PrintWriter printwriter2 = new PrintWriter(new FileWriter(outMemFile));
    PrintWriter printwriter3 = null;
    PrintWriter printwriter4 = null;
    try
    {
    outMemFile2 = new File(s5);
    printwriter3 = new PrintWriter(new FileWriter(outMemFile2));
    outMemFile3 = new File(s6);
    printwriter4 = new PrintWriter(new FileWriter(outMemFile3));
    // The grid is written transposed: each HTML row is one scaled position and each cell is one
    // grid column.
    for(int k4 = 0; k4 < i2; k4++)
    {
      printwriter1.println("<TR>\n");
      for(int i5 = 0; i5 < rownumber; i5++)
        if(ac[i5][k4] == c || ac[i5][k4] == c1)
        {
          if(ac[i5][k4] == c)
            printwriter1.println("<TD BgColor=\"" + as3[i5][k4] + "\">" + ac[i5][k4] + "</TD> \n");
          else
            printwriter1.println("<TD BgColor=\"" + as3[i5][k4] + "\"><a href=\"" + outMemFile.getName() + "#" + ai1[i5][k4] + "\"" + " target=\"_blank\">" + ac[i5][k4] + "</a></TD> \n");
        } else
        {
          printwriter1.println("<TD>" + ac[i5][k4] + "</TD> \n");
        }

      printwriter1.println("</TR>\n");
    }
    printwriter1.println("</TABLE>\n");
    printwriter1.println("</BODY>\n");
    printwriter1.println("</HTML>\n");
    printwriter1.close();
    printwriter2.println("<HTML>\n");
    printwriter2.println("<head>\n");
    printwriter2.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">\n");
    printwriter2.println("</head>\n");
    printwriter2.println("<BODY>\n");
    for(int l4 = 0; l4 < list.size(); l4++)
    { int j3;
      Record record3;
      Cluster cluster3 = (Cluster)list.get(l4);
      printwriter2.println("<A name = " + l4 + "> </A>\n");
      printwriter2.println("<p> Cluster " + l4 + ": </p>");
      for(int j4 = 0; j4 < cluster3.getRecordCount(); j4++)
      {
        record3 = cluster3.getRecord(j4);
        printwriter2.println("<p>" + record3.getMetaData("NAME") + (record3 == arecord[l4] ? "*" : ""));
        j3 = 0;
        do
        {
          if(j3 > j1)
            break;
          if(record3.getMetaData("NAME").equals(as[j3]))
          {
            printwriter2.println(" (" + as1[j3] + ") ");
            j3 = j1 + 1;
          }
          j3++;
        } while(true);
        printwriter2.println("</p>");
      }

      printwriter2.println("<p> </p>____________<p> </p>\n");
    }

    printwriter2.println("</BODY>\n");
    printwriter2.println("</HTML>\n");
    printwriter2.close();
    float f1 = 0.0F;
    float f3 = 0.0F;
    float f5 = 0.0F;
    int i3 = 0;
    printwriter3.println("NAME	Cluster	Positions	MAF	Max(1-R^2)	Max Order	Tagged by Max	Average(1-R^2)	Ave Order	Tagged by Ave");
    for(int k5 = 0; k5 < list.size(); k5++)
    {
      Cluster cluster4 = (Cluster)list.get(k5);
      // These arrays limit a cluster to 2000 members.
      float af1[] = new float[k1];
      float af2[] = new float[k1];
      float af3[] = new float[k1];
      float af4[] = new float[k1];
      for(int i6 = 0; i6 < k1; i6++)
      {
        af1[i6] = 0.0F;
        af3[i6] = 1.0F;
        af2[i6] = 0.0F;
        af4[i6] = 1.0F;
      }

      int j6;
      Record record4;
      for(j6 = 0; j6 < cluster4.getRecordCount(); j6++)
      {
        record4 = cluster4.getRecord(j6);
        for(int k7 = 0; k7 < cluster4.getRecordCount(); k7++)
        {
        Record record5 = cluster4.getRecord(k7);
        float f2 = 1.0F - similarityscore.getSim(record4, record5);
        af2[j6] += f2;
        if(f2 > af1[j6])
          af1[j6] = f2;
        }

        // The sum of n distances is divided by n. For example, distances 0, 0.2 and 0.4 give
        // 0.6 / 3 = 0.2.
        af2[j6] /= cluster4.getRecordCount();
      }

      for(j6 = 0; j6 < cluster4.getRecordCount(); j6++)
      {
        for(int l7 = 0; l7 < cluster4.getRecordCount(); l7++)
        {
          // Ranks start at 1 and rise by one for each member with a strictly smaller value, so
          // rank 1 is the smallest value and ties share a rank.
          if(af1[j6] > af1[l7])
	          af3[j6]++;
          if(af2[j6] > af2[l7])
            af4[j6]++;
        }

      }

      // Scanning downward leaves i3 at the lowest index with rank 1. A non-empty cluster always
      // has such a member.
      for(j6 = cluster4.getRecordCount() - 1; j6 >= 0; j6--)
        if(af3[j6] == 1.0F)
          i3 = j6;
      float f4 = 0.0F;
      for(j6 = 0; j6 < cluster4.getRecordCount(); j6++)
      {
        record4 = cluster4.getRecord(j6);
        for(int k8 = 0; k8 <= j1; k8++)
        {
          if(!record4.getMetaData("NAME").equals(as[k8]))
            continue;

            printwriter3.println(record4.getMetaData("NAME") 
            		+ '\t' + k5 
            		+ '\t' + as1[k8] 
            		+ '\t' + as2[k8] 
            		+ '\t' + af1[j6] 
            		+ '\t' + af3[j6]
            		+ '\t' + (j6 != i3 ? 0 : 1) 
            		+ '\t' + af2[j6] 
            		+ '\t' + af4[j6] 
            		+ '\t' + (record4 != arecord[k5] ? 0 : 1));

            
            // f4 counts only members found in the pos file.
            f4++;
            k8 = j1 + 1;
        }

      }

      f5 += f4;
      // Each cluster is weighted by its members found in the pos file. The distance used is the
      // average distance of the member with the smallest maximum distance.
      f1 += f4 * af2[i3];
      f3 += af2[i3];
    }

    printwriter3.close();
    printwriter4.println("Total SNPs number and output group number:	" + f5 + " and " + list.size() );
    // If no member was found, f5 is 0 and float division prints NaN.
    printwriter4.println("Compact degree weighted by each group's member size:	" + f1 / f5);
    printwriter4.println("Compact degree: 	" + f3 / (float)list.size());
    Date now1 = new Date();
    long now_2 = now1.getTime();
    long now_3 = now_2 - now_init;
    printwriter4.println("Running time needed in milliseconds:	" + now_3);
    printwriter4.close();
    }
    finally
    {
      printwriter2.close();
      if(printwriter3 != null)
        printwriter3.close();
      if(printwriter4 != null)
        printwriter4.close();
    }
}
}
