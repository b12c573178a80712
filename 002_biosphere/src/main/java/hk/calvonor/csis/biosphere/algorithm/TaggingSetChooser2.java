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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

//Chooses a tagging SNP set from a pairwise SNP correlation file and clusters every SNP to its best tagging SNP.
//tuning parameters threshold


public class TaggingSetChooser2 {
	ConfigurationReader configReader;
    
	//the threshold, when the two candidate SNPs' correlation value is greater than it, we can assume one can tagging the other.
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
    long now_init = now.getTime();
    
    
    //Map of SNP data's correlation matrix: key is index from 0 to n-1, and value is another map.
    
    //The inner map key is also a index from 0 to n-1, and holds the correlation values read from the correlation file.
	//The diagonal value is 1.

    Map corrMatrix = null;
    
    //List contains all SNPs' names.
    List nameList = null;
    
    //List contains the SNPs.
    List recordList = null;
    
    //this is the dataset from the dataFile, used for building the cluster List.
    DatasetInfo dataInfo = null;
    
    //cluster list, here is each cluster, including which SNP is the tagging SNP.
    List clusterList = null;
    
    //the tagging SNPs.
    ArrayList taggingList = null;

    
    
    public static void main(String[] args) {
        try {
            new TaggingSetChooser2(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TaggingSetChooser2(String[] args) throws Exception {
        this(Util.getStandardConfigReader(args));
    }

    public TaggingSetChooser2(ConfigurationReader configReader) throws Exception {
        this.configReader = configReader;
        this.corrMatrix = init(this.configReader);
        
        
        // Read after init, so a rejected threshold is reported only after the placeholder data
        // file has been written.
        threshold = configReader.getFloatConfig("threshold", 0, 1, true, true, true);
        System.out.println("Threshold: " + threshold);
        
        
        clusterList = new ArrayList();
                
        
        // n counts only names seen in the first column; a SNP named only in the second column gets
        // no row, record or cluster.
        int n = this.corrMatrix.size();    
        
        Map relatedSNPsMap = new HashMap(n);
        int[] relatedSNPsCount = new int[n];
        int k = 0;
        int taggingSNP = -1;
       
        
        // With a threshold below 1 the diagonal value 1 counts, so every SNP is in its own related
        // set; the comparison is strict, so a correlation equal to the threshold does not count.
        for (int i=0;i<n;i++)
        {
            Set set = new HashSet();
            relatedSNPsMap.put(new Integer(i),set);
            relatedSNPsCount[i] = 0;
            
            Map corrList = (Map)corrMatrix.get(new Integer(i));
                       
            for (int j=0;j<n;j++)
            {
                Float corrValue = (Float)corrList.get(new Integer(j));
                if (corrValue!=null)
                {
                  if (corrValue>threshold)
                  {
                    set.add(new Integer(j));
                    relatedSNPsCount[i]=relatedSNPsCount[i]+1;
                  }    
                }
            }
            
             // The strict comparison keeps the lowest index among equal counts.
             if (relatedSNPsCount[i]>k)
             {
               k = relatedSNPsCount[i];
               taggingSNP = i;
             }
            
        }  

        if (taggingSNP >= 0)
        System.out.println("k="+k+"("+nameList.get(taggingSNP)+")");
        
        taggingList = new ArrayList();
        
        while (k!=0)
        {
            //The SNP that tags the most remaining SNPs becomes a tagging SNP; the loop ends when no correlation relationships are left.
            taggingList.add(new Integer(taggingSNP));
            
            // Every SNP tagged by the chosen one is removed from all sets, the chosen SNP's own
            // set included, so its count drops to zero and it is never picked again; each pass
            // removes at least k entries, so the loop ends.
            for (int i=0;i<n;i++)
            {
                Integer iI = new Integer(i);
                
                if (((Set)relatedSNPsMap.get(new Integer(taggingSNP))).contains(iI))
                {
                    for (int j=0;j<n;j++)
                    {
                       //SNP i is now tagged, so remove it from every SNP's related set.
                        
                       Set corrList = (Set)relatedSNPsMap.get(new Integer(j));
                      
                       if (corrList.contains(iI))
                       {
                         corrList.remove(iI);
                         relatedSNPsCount[j]=relatedSNPsCount[j]-1;
                       }
                    }
                }

            }   

            // Reset so the loop ends once every count is zero.
            k=0;
            
            //find the SNP with the highest correlation number
             for (int i=0;i<n;i++)
             {
                 if (relatedSNPsCount[i]>k)
                 {
                   k = relatedSNPsCount[i];
                   taggingSNP = i;
                 }
             }
        }  
                    
        
        
        int[] taggingSNPs = new int[taggingList.size()];
        
        // Keeps selection order, so cluster j always belongs to the j-th chosen tag.
        for (int m=0;m<taggingList.size();m++)
        {
            taggingSNPs[m]=((Integer)taggingList.get(m)).intValue();
        }
        
        int[] cluster = new int[n];
        int[] tagCluster = new int[taggingSNPs.length]; //record each cluster's SNP number;
        
//      Here decide which SNP is in which cluster, the standard is  "which tagging SNP is its highest correlation with".
        
        float[] totalCorr = new float[taggingSNPs.length]; //record each cluster's SNP correlation values with its tag SNP.
        
        for (int j = 0; j < taggingSNPs.length; j++) {
            
           //one empty cluster per tagging SNP; the records are added below.
          clusterList.add(new TaggingSetChooser2Cluster(this.dataInfo)); 
          tagCluster[j] = 0;
          totalCorr[j] = 0;
        }
        
        for (int i = 0; i < n; i++) {
            int kb = -1;
            
            float totalSimilarity = 0;
            
            // Each SNP goes to the tag with the strictly highest correlation, ties going to the
            // earlier tag; a tagging SNP reads the diagonal 1 for itself, so it joins its own
            // cluster unless an earlier tag reaches at least 1.
            for (int j = 0; j < taggingSNPs.length; j++) {  
                
                Float corrIJ = (Float) ((Map) this.corrMatrix.get(new Integer(taggingSNPs[j]))).get(new Integer(i));
                if (corrIJ != null)if (corrIJ > totalSimilarity)
                {
                    totalSimilarity = corrIJ.floatValue();
                    kb = j;
                }
            }
            
            if (kb < 0) continue;
            // cluster holds the tag's SNP index, not the cluster number; the member listing below
            // compares it with taggingSNPs[i].
            cluster[i] = taggingSNPs[kb];           
            ((TaggingSetChooser2Cluster) clusterList.get(kb)).addRecord((Record) recordList.get(i));        
            tagCluster[kb]++;
            
            totalCorr[kb] = totalCorr[kb] + totalSimilarity;
            
        }
        
        System.out.println("1. Tagging set:");
        System.out.println("Cluster" + "\t" + "Size" + "\t" + "Tagging SNP"+ "\t"+"Avg. sim.");

//      how many clusters

        for (int i = 0; i < taggingSNPs.length; i++) {
            // A cluster with no members prints NaN, since float 0/0 does not throw.
            System.out.println(i +"\t" + tagCluster[i]+ "\t" + nameList.get(taggingSNPs[i])+"\t"+totalCorr[i]/tagCluster[i]);
        }

//      Members of each cluster
        System.out.println("2. Cluster members:");        
        System.out.println("Cluster" + "\t" + "Name" + "\t" + "Similarity with tagging SNP");

        for (int i = 0; i < taggingSNPs.length; i++) {
            for (int j = 0; j < n; j++)
                if (cluster[j] == taggingSNPs[i]) {
                    // The unboxed value is present, because this member was assigned through a
                    // non-null correlation with this very tag.
                    System.out.println(i + "\t" + nameList.get(j) +"\t"+ ((Float)((Map) this.corrMatrix.get(
                            new Integer(taggingSNPs[i]))).get(new Integer(j))).floatValue());
                }
        }
        
        //write the output files.
        outputResult();        
    }
    
    
    Map init(ConfigurationReader configReader) throws Exception {
    	
        //Here init the correlation matrix from the correlation file and read the records.
        inCorrFile = new File(configReader.getStringConfig("corr", true));
        LineNumberReader corrFileReader = new LineNumberReader(new FileReader(inCorrFile));
    
        //temp map is used to help to process the input file.
        
        Map corrMatrixT = new HashMap();
    
        nameList = new ArrayList();
        try {
        String line = corrFileReader.readLine();
        while (line != null) {
            // Fields are split on spaces, a run of spaces acting as one; a line with fewer than
            // three fields throws NoSuchElementException, and a non-numeric third field throws
            // NumberFormatException.
            StringTokenizer parser = new StringTokenizer(line, " ", false);
           
            //The first two columns are SNP names, the third is their correlation.
            
            String chr = parser.nextToken();
            String name = parser.nextToken();
            Float correlation = new Float(parser.nextToken());
            //find the inner map by the first SNP's name
            HashMap snpCorrelation = (HashMap) corrMatrixT.get(chr);
            // nameList keeps the order of first appearance in the first column, which fixes each
            // SNP's index; a repeated pair overwrites the earlier value in the same inner map.
            if (snpCorrelation == null) {
                snpCorrelation = new HashMap();
                
                nameList.add(chr);
                
                corrMatrixT.put(chr, snpCorrelation);
            }
            //then store its correlation with the second SNP in the inner map
            snpCorrelation.put(name, correlation);
            line = corrFileReader.readLine();
        }
        } finally {
        corrFileReader.close();
        }

        //create a placeholder datafile, only used to gain the dataset info and the records for forming the clusters.
        
        outDataFile = new File(configReader.getStringConfig("data", true));
        
        PrintWriter out1 = new PrintWriter(new FileWriter(outDataFile));
        out1.println("HEADER\tNAME\tn");
        
        int size = nameList.size();
        
        for (int i = 0; i < size; i++) {
            // Lines follow nameList order; the constructor pairs recordList.get(i) with matrix
            // index i, so records have to come back from the reader in this order.
            out1.println("\t" + (String) nameList.get(i) + "\t0");
        }
        out1.close();

        //Here only uses the placeholder datafile to gain DatasetInfo, the algorithm actually not depends on the datafile.
        DatasetReader dataReader = new HARPDatasetReader(outDataFile);
      
        dataInfo = dataReader.getDatasetInfo();
        
        recordList = new ArrayList();

        Record record = dataReader.readRecord();
        while (record != null) {
            recordList.add(record);
            record = dataReader.readRecord();
        }
        dataReader.close();

        Map corrMatrixR = new HashMap(size);

        for (int i = 0; i < size; i++) {
            String chr = (String) nameList.get(i);
            Map snpCorrelation = new HashMap();
            corrMatrixR.put(new Integer(i), snpCorrelation);
            
            for (int j = 0; j < size; j++) {

                if (i == j) 
                	
                {
                  // The diagonal is 1 whatever the file gives for a SNP paired with itself.
                  snpCorrelation.put(new Integer(j), new Float(1)); //the diagonal value is 1.
                }  else {
                  String name = (String) nameList.get(j);
                  // Only lines that list this SNP first fill its row; the matrix is not mirrored,
                  // so a pair written once in the file has a value in one direction only.
                  Float correlation = (Float) ((Map) corrMatrixT.get(chr)).get(name);
                  if (correlation != null) {
                    snpCorrelation.put(new Integer(j), correlation);
                  }
                }
            }
        }
        return corrMatrixR;
    }


    void outputResult() throws Exception{

    	String posFileName = configReader.getStringConfig("pos", false);
    	
    	// Without a position file, none of the map, member or statistics files is written.
    	if (posFileName == null)
    	{
    		//no position file given, so nothing is written.
    	}   
    	
    	else
    	{
    	
    			inPosFile = new File (posFileName);
                 	    		    	 
    	    // The 55 columns are laid out as 0-25 for cluster columns, 26-29 for single-SNP
    	    // columns, 31 for the '<' marker, 32 for the separator, 33-42 for the name, 43 for the
    	    // '*' and 45-54 for the position text.
    	    int sizeCol = 35; //number of table columns used for the map besides the cluster rows.
   	    
    	    int maxSNP=2000; //This variable is mainly used for initialing the map array size, the assumption is the number of SNP will not bigger than it.
    	    
    	    int maxCluster = 20; //extra table columns for the cluster rows; also sizes the position arrays.
    	    
    	    int totalCol = sizeCol + maxCluster;
    	    
            // Each array holds totalCol*maxSNP = 110000 entries, which bounds the number of
            // position file lines.
            String[] SNPname = new String[ totalCol * maxSNP ];
    	    String[] SNPposition = new String[ totalCol * maxSNP ];
    	    String[] SNPma = new String[ totalCol * maxSNP ];
    	    
    	    LineNumberReader inpositionfile = new LineNumberReader(new FileReader(inPosFile));
    	    
    	    String temline;
    	    int number = 0;
    	    try {
    	    temline = inpositionfile.readLine();
    	    
    	    while ( temline != null)
    	    {
    	    	StringTokenizer parser = new StringTokenizer(temline, " ",false);
    	    	String temname = parser.nextToken();
    	        String temp = parser.nextToken();
    	        String temma=parser.nextToken();
    	        
                SNPname[number] = temname;
                SNPposition[number] = temp;
                SNPma[number] = temma;
                temline = inpositionfile.readLine();
     	    	number++;
    	    }
    	    } finally {
    	    inpositionfile.close();
    	    }
            	    
            //index of the last SNP read from the position file.
            int MAX_Y_SNP = number-1;
            

            outMapFile = new File(configReader.getStringConfig("map", true));
            PrintWriter out = new PrintWriter(new FileWriter(outMapFile));
            
            //Beginning of HTML
            out.println("<HTML>\n");
            out.println("<head>\n");
            out.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">\n");
            out.println("<style type = \"text/css\">\n");
            out.println("<!--\n");
            out.println("TD {font-family:arial; font-size:9pt;} \n");
            out.println("-->\n");
            out.println("</style>\n");
            out.println("</head>\n");
            out.println("<BODY>\n");
            
            double[] arraypos = new double[ totalCol * maxSNP ];
            int[] TdNo = new int[ totalCol * maxSNP ];
            
            //the scale is the relationship between the output map and the real genomic position, if the position gap is less than the scale, then the two SNP only have one place being printed in the map, 
            //which is kept along with the latter SNP position.
            
            scale = configReader.getIntegerConfig("scale", 1, Integer.MAX_VALUE, true, true, true);
            
            // Rows are offsets from the first line's position, so the position file is expected in
            // ascending order; positions 1000, 1500 and 3200 with scale 100 give rows 0, 5 and 22,
            // and sizeRow becomes 23.
            for (int i = 0; i <= MAX_Y_SNP; i++) {
            	arraypos[i] = Double.parseDouble(SNPposition[i]);
            	TdNo[i] = (int) ( (arraypos[i] - arraypos[0] ) / scale);
            }
          
            // The casts truncate toward zero, matching the TdNo rows.
            int sizeRow = (int)(float)(int)( (arraypos[MAX_Y_SNP] - arraypos[0] ) / scale ) + 1 ;
            
            // The 1000 spare rows keep a tag shifted to tmy+1 inside the array; only the first
            // sizeRow rows are printed.
            char[][] table = new char[totalCol][sizeRow+1000];
            
            int[][] clusternumber = new int[totalCol][sizeRow+1000]; //records each output SNP's original cluster.
            
            String[][] clustercolor = new String[totalCol][sizeRow+1000]; //records which background color each output SNP uses.
            
            int SNPch=111; //the character 'o' marks a SNP.
            
            int TSNPch=120; //the character 'x' marks a tagging SNP.
            
            
            //Initialize the output table
            for (int i = 0; i < totalCol; i++)
                for (int j = 0; j < sizeRow; j++)
                	
                    table[i][j] = ' '; //positions with no SNP keep the blank.
            
//          Output a separator line between the cluster columns and the name columns.
            
            for (int i = 0; i < sizeRow; i++)
                table[12 + maxCluster][i] = '|'; //'|' does not interrupt the background color of the nearby SNPs.
            
            table[23 + maxCluster][sizeRow-1] = '*';
                   
            
//          Here the SNPs of each cluster are placed into the output table.
            int i=0;
            int i2=0; //this is a backup for i.
            int recordnow = 6 + maxCluster;
            int acolor = 0;
            for (int m = 0; m < clusterList.size(); m++) 
            {
                
                Cluster cluster_out = (Cluster) clusterList.get(m);
                
                //How many SNPs in the no.m cluster.
                for (int k = 0; k < cluster_out.getRecordCount(); k++) {
                	
                	
                    
                	Record thisrecord = cluster_out.getRecord(k);
                	
                	for (int node=0;node<=MAX_Y_SNP; node++)
                    {
                		String xuhao = thisrecord.getMetaData("NAME");
                		
//                		 if the record size in the cluster is 1, it is written into one of the separate single-SNP columns, where it tags itself.
                        if (xuhao.equals(SNPname[node]))
                      {
                          int tmy=TdNo[node];
                          // i2 keeps the cluster column, so a single-member cluster can borrow
                          // column recordnow and hand the column back after the cluster.
                          i2=i;
                          if (cluster_out.getRecordCount()==1)
                        	  i=recordnow;
                          String color;
                          // acolor always lies in 0-10 here, so clusters 11 apart share a color.
                          switch(acolor)
                          {
                        	  case 0: 
                        		  {
                        		   color="#FFCCFF";
                        		   break;
                        		  }
                              case 1: 
                              {
                            	   color="#FFCC99";
                            	   break;
                              }
                              case 2: 
                        	  {
                        		   color="#33CC33";
                        		   break;
                        	  }
                              case 3: 
                        	  {
                        		   color="#FFCCCC";
                        		   break;
                        	  }
                              case 4: 
                          	  {
                          		   color="#33CCFF";
                          		   break;
                          	  }
                          	   case 5: 
                          	  {
                          	       color="#FF99FF";
                          		   break;
                          	  }
                          	   case 6: 
                          		   {
                           		       color="#99FF33";
                           		       break;
                           		   }
                          	   case 7: 
                       		       {
                        		       color="#33CCCC";
                        		       break;
                        	       }
                          	   case 8: 
                       		       {
                        		       color="#99CC00";
                        		       break;
                        	       }
                          	   case 9:
                      		       {
                       		       color="#CC99FF";
                       		       break;
                       	       }
                          	   case 10: 
                		       {
                 		       color="#FF9933";
                 		       break;
                 	       }
                              default:
                              {
                          		   color="#FFCCFF";
                          		   break;
                          	  }
                          }
                          
                          //makes sure one tagged SNP will overwrite the non-tagged SNP in the same column of each cluster (here each cluster is with different background color)
                          if (table[i][tmy]!=TSNPch)
                          { 
                            table[i][tmy] = (char)SNPch; 
                            clustercolor[i][tmy]=color;
                          }
                          
                          // Records are compared by reference, so this matches only when the
                          // cluster returns the same Record object that was added from recordList;
                          // cluster m and taggingList entry m belong together because both lists
                          // were built in selection order.
                          if (thisrecord==recordList.get(((Integer)(taggingList.get(m))).intValue()))
                        	  {
                        	      // When another tag already holds this cell, this tag moves one
                        	      // row down, or one row up if that row is taken as well.
                        	      if (table[i][tmy]==TSNPch)                    	      
                        	       if (table[i][tmy+1]!=TSNPch)
                        		     tmy=tmy+1;
                        
                        	        else tmy=tmy-1;                        	      
                        	  
                        		  table[i][tmy] = (char)TSNPch;
                            	  clusternumber[i][tmy] = m; //remember the cluster for the link to its member list.
                            	  clustercolor[i][tmy]=color;
                            	  table[11 + maxCluster][tmy] = '<';
                                  for (int len = 0; len < xuhao.length()&&len<10;len++) {
        	
                        	                                            							  
                        		            table[13 + maxCluster + len][tmy] = xuhao.charAt(len);                          	
                        	                          	
                        	            }
                                 
                                  for (int len = 0; len < SNPposition[node].length()&&len<10;len++) 
                        	           {
                                		  table[25 + maxCluster + len][tmy] = SNPposition[node].charAt(len);                       	           
                        	           }                      	
                        	  }
                        
                        // Stops at the first matching name; a SNP missing from the position file
                        // is not drawn, and a duplicated name uses its first line.
                        node=MAX_Y_SNP+1;
                      }
                    }
                    
                }
                
                if (cluster_out.getRecordCount()==1)
                {
                	i=i2 ;
                	
                	recordnow=recordnow+1;
                	// Single-member clusters cycle through columns 26-29.
                	if (recordnow >= 10 + maxCluster)
                		recordnow = 6 + maxCluster;
                }
                i=i+1;
                // Columns 0-25 are reused every 26 clusters, so later clusters can share a column
                // with earlier ones.
                if (i >= 6 + maxCluster) i=0; //cycle through the cluster columns.
                acolor=acolor+1;
                if(acolor>=11) acolor=0;    //11 colors in total
            }
            
            
            // Output the color map main area as an HTML table.
            out.println("<TABLE>\n");
            
            // All three member files share the mem base name; e.g. base out gives out.html,
            // out.txt and out_stat.txt.
            String memFileNameBase = configReader.getStringConfig("mem", true);
            
            String memFileName = memFileNameBase + ".html";
            String memFileName2  = memFileNameBase + ".txt";
            String memFileName3  = memFileNameBase + "_stat.txt";
            
            outMemFile = new File(memFileName);
            PrintWriter memFile = new PrintWriter(new FileWriter(outMemFile));
            
            outMemFile2 = new File(memFileName2);
            PrintWriter memFile2 = new PrintWriter(new FileWriter(outMemFile2));
           
            outMemFile3 = new File(memFileName3);
            PrintWriter memFile3 = new PrintWriter(new FileWriter(outMemFile3));
                   
            for (int j = 0; j < sizeRow; j++) {
                out.println("<TR>\n");
                for (int h = 0; h < totalCol; h++) 
                {	
                // Only 'o' and 'x' cells get a background; an 'x' links to the member file by its
                // bare file name and cluster anchor, so both HTML files are expected in the same
                // directory.
                if ((table[h][j] == (char)SNPch)||(table[h][j] == (char) TSNPch)) 
                    {  
                	if  (table[h][j] == (char)SNPch)                 		
                	out.println("<TD BgColor=\"" + clustercolor[h][j] + "\">" + table[h][j] + "</TD> \n");
                	else out.println("<TD BgColor=\"" + clustercolor[h][j] + "\">" +  "<a href=\"" +  outMemFile.getName() +  "#" + clusternumber[h][j] + "\"" +
                			" target=\"_blank\"" + ">" + table[h][j] + "</a></TD> \n");
                    }  
                    else out.println("<TD>" + table[h][j] + "</TD> \n");
                }
                out.println("</TR>\n");
            }

            out.println("</TABLE>\n");
            
            //End of HTML
            out.println("</BODY>\n");
            out.println("</HTML>\n");
            out.close();

            
            //memFile HTML header
            memFile.println("<HTML>\n");
            memFile.println("<head>\n");
            memFile.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">\n");         
            memFile.println("</head>\n");
            memFile.println("<BODY>\n");
           
//          Now output the members of each cluster
            for (int m = 0; m < clusterList.size(); m++) 
            {
            	                
                Cluster cluster_out1 = (Cluster) clusterList.get(m);
                
                memFile.println("<A name = " + m +"> </A>\n");
                
                memFile.println("<p>" + " Cluster " + m +": " + "</p>");
                
                for (int k1 = 0; k1 < cluster_out1.getRecordCount(); k1++) {

                    Record thisrecord1 = cluster_out1.getRecord(k1);
                    


                    memFile.println("<p>" + thisrecord1.getMetaData("NAME") +  ((thisrecord1== (Record)recordList.get( ((Integer)(taggingList.get(m))).intValue()))?"*":"")); //label the tagging SNPs
                   
                    
                    for (int node1=0;node1<=MAX_Y_SNP; node1++)
                    {
                		String xuhao = thisrecord1.getMetaData("NAME");
                		
                		
                        if (xuhao.equals(SNPname[node1]))
                      {
                        	
                        	memFile.println(" (" + SNPposition[node1] + ") " ); //output the original position text, not the parsed arraypos.
                        	
                        node1=MAX_Y_SNP+1;
                      }
                    }
                    
                    memFile.println("</p>");
                   
                }
                memFile.println("<p>" +" " + "</p>" + "____________" + "<p>" + " " + "</p>" + "\n");               
            }
            
            memFile.println("</BODY>\n");

        //memFile HTML end
            memFile.println("</HTML>\n");
            memFile.close();
            
            
            //Each record line holds the name, cluster, tag sign, position, MAF, maximum distance and its order, average distance and its order.
            memFile2.println("NAME" + "\t" + "Cluster" + "\t" + "Tag" + "\t" + "Positions" + "\t" + "MAF" + "\t"  + 
        			"Max(1-R^2)" + "\t" + "Max Order" + "\t" + "Average(1-R^2)" + "\t" + "Ave Order" );

             float total_compact=0;  //For the coefficient of compact for each cluster
             float total_compact_SNP=0; //The coefficient of compact weighted by each cluster's written SNP count.
             float total_size=0; //Total number of written SNPs
             
             int tmf = 0;//tag SNP's location in current cluster.
             
      for (int m = 0; m < clusterList.size(); m++) 
      {
            
            Cluster cluster_out2 = (Cluster) clusterList.get(m);
            tmf = 0;
            
            // The distance arrays are sized maxSNP, so a cluster can hold at most 2000 records.
            float[] max = new float[maxSNP];
            float[] ave = new float[maxSNP];          
            float[] max_order = new float[maxSNP];
            float[] ave_order = new float[maxSNP];
            
          
        
            
            for (int ia=0;ia<maxSNP;ia++)
            {
            	max[ia]=0;
            	max_order[ia]=(float) 1;
            	ave[ia]=0;
            	ave_order[ia]=(float) 1;
            	
            }
            
            // calculate distance
            for (int j1 = 0; j1 < cluster_out2.getRecordCount(); j1++) 
            {
            	
            	
                Record thisrecord2 = cluster_out2.getRecord(j1);
                Integer xuhao1 = new Integer (thisrecord2.getId());
            	for (int j2 = 0; j2 < cluster_out2.getRecordCount(); j2++) {
            		Record thisrecord3 = cluster_out2.getRecord(j2);
            		Integer xuhao2 = new Integer (thisrecord3.getId());
            		float corr;
            		// the record ids are used as the indexes of the correlation matrix; a missing value counts as distance 1.
            		if ((corrMatrix.get(xuhao1)!=null) &&
            		    (((Map) this.corrMatrix.get(xuhao1)).get(xuhao2)!=null)
            		    )
            		{
            		 corr = 1 - (Float) ((Map) this.corrMatrix.get(xuhao1)).get(xuhao2);
            		}
            		else corr = 1;
            	    ave[j1] += corr;
            	    if (corr > max[j1]) {
            	    	max[j1] = corr;
            	    }
            	
                }
            	// Each sum covers every member, the SNP itself included, and is divided by the
            	// member count; e.g. distances 0, 0.2 and 0.4 in a cluster of three give
            	// 0.6/3 = 0.2.
            	ave[j1] /= (cluster_out2.getRecordCount());
            }
           
            //      calculate order
            for (int j3 = 0; j3 < cluster_out2.getRecordCount(); j3++) {
        	   
        	for (int j4 = 0; j4 < cluster_out2.getRecordCount(); j4++) {
        		// A rank is 1 plus the number of members with a strictly smaller value, so ties
        		// share a rank; maxima 0.3, 0.3 and 0.5 give ranks 1, 1 and 3.
        		if (max[j3] > max[j4]) {
        			max_order[j3] += 1;
        		}
        		if (ave[j3] > ave[j4]) {
        			ave_order[j3] += 1;
         		}
            	
                }
            }

            float sum_length=0;
            int k2;
            for (k2 = 0; k2 < cluster_out2.getRecordCount(); k2++) {
               
                Record thisrecord4 = cluster_out2.getRecord(k2);
               
                for (int node2=0;node2<=MAX_Y_SNP; node2++)
                {
            		String xuhao = thisrecord4.getMetaData("NAME");
                   
                    if (xuhao.equals(SNPname[node2]))
                  {
                      
                    	memFile2.println( xuhao + "\t" + m + "\t" + ((thisrecord4== (Record)recordList
                    			.get( ((Integer)(taggingList.get(m))).intValue()))?"1":"0")
                                + "\t" + SNPposition[node2]+ "\t" + SNPma[node2] + "\t" + max[k2] + "\t" + max_order[k2]
                              + "\t" + ave[k2] + "\t" + ave_order[k2] );

                  // Counts only members found in the position file, so sum_length can be smaller
                  // than the cluster size.
                  sum_length++;
                  node2=MAX_Y_SNP+1;            
                  
                  
                  }
                } 
                
                if ((thisrecord4== (Record)recordList.get( ((Integer)(taggingList.get(m))).intValue()))) //remember the tag SNP's location in its cluster, to use its average distance below.
                	tmf=k2;
                
            }

            total_compact += ave[tmf]; //sum up the tag SNP's average distance of each cluster
            total_compact_SNP += ave[tmf]*sum_length; //the same, weighted by the number of written SNPs of the cluster
            total_size += sum_length;
            
      }   
            memFile2.close();
            
            //Output statistics of the program....
                     
            memFile3.println("Total SNPs number and output group number:" + "\t" + total_size + " and " + clusterList.size() );
            // With no written SNPs, total_size is 0 and this prints NaN rather than throwing.
            memFile3.println("Compact degree weighted by each group's member size:" + "\t" + total_compact_SNP/total_size);
            memFile3.println("Compact degree: " + "\t" + total_compact/(clusterList.size()));
            
            
            Date now_finish = new Date();
            long now_finish_long = now_finish.getTime();
            
            // now_init is taken when the object is built, before init, so the time covers reading,
            // clustering and writing.
            long now_used= now_finish_long - now_init;
            
            memFile3.println("Running time needed in milliseconds:" + "\t" + now_used);
            memFile3.close();
        }
    }          
}
