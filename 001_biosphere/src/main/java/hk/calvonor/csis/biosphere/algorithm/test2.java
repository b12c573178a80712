package hk.calvonor.csis.biosphere.algorithm;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Test programme
 */
public class test2 {
    
    public static void main(String[] args) throws Exception {
        // The grid is 20 rows by 500 columns. names and values start with a flat capacity of
        // rowNum*colNum and grow when the input file has more lines.
        int rowNum = 20;
        int colNum = 500;
        char chars[][] = new char[rowNum][colNum];
        int ids[][] = new int[rowNum][colNum];
        String colors[][] = new String[rowNum][colNum];
        String names[] = new String[rowNum*colNum];
        Double values[] = new Double[rowNum*colNum];
        
        int m,n;
        // m and n are used only as character codes. Row 8 cells cast from them are later picked
        // out by comparing against m and n, so each must differ from ' ', '-', '^' and the letters
        // N, A, M and E.
        m=111;
        n=120;
        
        File f = new File("chr3_47-53M_snp_pos.txt");
        LineNumberReader in = new LineNumberReader(new FileReader(f));
        String s = in.readLine();
        int j=0;
        while (s!=null)
        {
            // name and value are separated by whitespace
            StringTokenizer st = new StringTokenizer(s, " \t\n", false);
            // A blank line throws NoSuchElementException, and a non-numeric second token throws
            // NumberFormatException.
            String str1 = st.nextToken();
            Double d1 = new Double(st.nextToken());
            if (j == names.length)
            {
                names = Arrays.copyOf(names, j * 2);
                values = Arrays.copyOf(values, j * 2);
            }
            names[j]=str1;
            values[j]=d1;
            s=in.readLine();
            j++;

            System.out.println("Okay");
        }
        
        in.close();
        System.out.println("Okay");
        
        File outfile = new File("out.html");
        PrintWriter out = new PrintWriter (new FileWriter(outfile));
        out.println("<HTML>\n");
        out.println("<head>\n");
        out.println("<meta http-equiv=\"Content-Language\" content=\"en-us\">\n");
        out.println("</head>\n");
        out.println("<BODY>\n");
        out.println("<TABLE>\n");
        
        
        //initialize
        for (int i=0;i<rowNum;i++)
        {
            for (int jj=0;jj<colNum;jj++)
            {
                chars[i][jj]=' ';
            }
        }
        
        //initialize
        for (int jj=0;jj<colNum;jj++)
        {
            chars[12][jj]='-';
        }
        
        //put the RI nodes at row 8
        chars[8][12]=(char)m;
        chars[8][13]=(char)n;
        chars[8][14]=(char)m;
        
        colors[8][12]="#FF0000";
        colors[8][13]="#FF0000";
        colors[8][14]="#FF0000";
        
        //put a single cluster here
        ids[8][13]=1;
        
        //put the marker for the occurrences at row 11, rows 13 to 16 display the name
        for (int i=0;i<rowNum;i++)
        {
            for (int jj=0;jj<colNum;jj++)
            {
                // Only column 13 of row 8 holds n, so one marker and one vertical NAME are
                // written. The rows written to never hold n, so the scan cannot chain.
                if (chars[i][jj]==n)//locations of RIs that are "selected" become arrows at row 11
                {
                    chars[11][jj]='^';
                    //put the name under the markers at row 11
                    chars[13][jj]='N';
                    chars[14][jj]='A';
                    chars[15][jj]='M';
                    chars[16][jj]='E';
                }
            }
        }
        
        
        
        for (int i=0;i<rowNum;i++)
        {
            out.println("<TR>\n");
            int jj;
            for (jj=0;jj<colNum;jj++)
            {
                if(chars[i][jj]==m || chars[i][jj]==n)
                {
                    if(chars[i][jj]==m)
                    {
                        out.println("<TD BgColor=\""+colors[i][jj]+"\">"+chars[i][jj]+"</TD> \n");
                    }
                    else
                    {
                        //clickable and linkable
                        out.println("<TD BgColor=\""+colors[i][jj]+"\"><a href=\"cluster_"+ids[i][jj]+".htm\" target=\"_blank\">"+chars[i][jj]+"</a></TD> \n");
                    }
                }
                else
                {
                    out.println("<TD>"+chars[i][jj]+"</TD> \n");
                }
                
            }
            // Concatenation appends i and jj as text, not as a sum. jj equals colNum after the
            // loop, so row 3 ends with a cell reading "3500".
            out.println("<TD>"+i+jj+"</TD> \n");
            out.println("</TR>\n");
        }

        //add another line
        out.println("<TR>\n");
        out.println("<TD> </TD>\n");
        out.println("<TD> </TD> \n");
        
        out.println("<TD> </TD> \n");
        out.println("<TD>*</TD> \n");
        out.println("<TD> </TD> \n");
        out.println("<TD>?</TD> \n");
        out.println("</TR>\n");
        
        out.println("</TABLE>\n");
        out.println("</BODY>\n");
        out.println("</HTML>\n");
        
        out.println("test");

        out.close();
        System.exit(0);
    }

}
