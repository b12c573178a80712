/*
 * Static helpers move dataset files between disk, memory and the web-service request form. They
 * read a file into bytes, write bytes out with optional gunzipping, gzip an array, recover request
 * content, create and delete directories, and transpose a dataset file. Every decompression path
 * goes through readUpTo, which caps the output at a size the caller gives, usually the original
 * file size. The private constructor stops instances from being made.
 */
package hk.calvonor.csis.biosphere.util;

import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReader;
import hk.calvonor.csis.biosphere.datasetreader.DatasetTransposer;
import hk.calvonor.csis.biosphere.datasetreader.TreeViewDatasetReader;
import hk.calvonor.csis.biosphere.datasetwriter.DatasetWriter;
import hk.calvonor.csis.biosphere.datasetwriter.HARPDatasetWriter;
import hk.calvonor.csis.biosphere.webservices.data.WebServicesRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class DataFileReader {
  /**
   * This constructor is used to eliminate the creation of the objects of this class 
   */
  private DataFileReader() {
  }
  /**
   * This method is used to convert the input data file into the byte array 
   */  
  public final static byte[] getBytes(String filePath) throws IOException {
    File file = new File(filePath);
    InputStream is = new FileInputStream(file);
    try {
    // The length is taken before reading, and it sizes the whole array at once.
    long length = file.length();
    // the file is too large for a byte array
    if (length > Integer.MAX_VALUE) {
      throw new IOException();
    }        
    // create a byte array with the size of the input file
    byte[] bytes = new byte[(int)length];
    int offset = 0;
    int numRead = 0;
    // A read may return fewer bytes than asked, so the loop keeps filling the remaining space
    // until the array is full or read returns -1 at end of stream.
    while (offset < bytes.length
    && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
      offset += numRead;
    }
    // This branch means the stream ended before the expected length, for example because the file
    // shrank after its length was taken.
    if (offset < bytes.length) {
      throw new IOException("Could not completely read file "+file.getName());
    }
    return bytes;
    } finally {
      is.close();
    }
  }

  /**
   * Gunzips the array and keeps at most bufferSize decompressed bytes. It then writes them to
   * saveFileName, replacing any existing contents.
   */
  public final static void saveZippedBytes(String saveFileName, int bufferSize, byte[] zippedByteArray) throws IOException {
    try {
      ByteArrayInputStream bais = new ByteArrayInputStream(zippedByteArray);
      // The GZIP constructor reads the header at once, so input that is not gzip fails here with
      // an IOException. A bufferSize of zero or less is rejected by the constructor.
      GZIPInputStream gzi = new GZIPInputStream(bais, bufferSize);
      byte[] buffer;
      try {
        buffer = readUpTo(gzi, bufferSize);
      } finally {
        gzi.close();
      }
      File file = new File(saveFileName);
      FileOutputStream fOut= new FileOutputStream(file);
      try {
        for(byte by : buffer){
          fOut.write(by);
        }
      } finally {
        fOut.close();
      }
    } catch (IOException ex) {
      throw ex;
    }
  }
  /*
   * Save bytes[] to a file 
   */
  public final static void saveBytes(File fileName, byte[] bytes) {
    try {
      FileOutputStream fOut = new FileOutputStream(fileName);
      for (byte by: bytes) {
        fOut.write(by);
      }
      fOut.close();
    } catch (FileNotFoundException fnfe) {
      fnfe.printStackTrace();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }
  
  // convert the byte[] to current file structure
  public final static void saveBytes(String saveFileName, int bufferSize, byte[] zippedByteArray, boolean unzip) throws IOException {
    try {
      ByteArrayInputStream byteIs = new ByteArrayInputStream(zippedByteArray);
      GZIPInputStream gzi = null;            
      byte[] buffer = new byte[bufferSize];
      File file = new File(saveFileName);
      FileOutputStream fOut= new FileOutputStream(file);
      try {
        int len;
        // With unzip, the output length is min(bufferSize, decompressed length), and the GZIP
        // stream also uses bufferSize as its input buffer size.
        if (unzip) {
          gzi = new GZIPInputStream(byteIs, bufferSize);          
          buffer = readUpTo(gzi, bufferSize);
          len = buffer.length;
        } else {
          // A plain array stream fills up to buffer.length in one read, so at most bufferSize
          // bytes are written. An empty input array returns -1, and the loop then writes nothing.
          len = byteIs.read(buffer);
        }
        for (int i=0; i<len; i++) {
          fOut.write(buffer[i]);
        }
      } finally {
        fOut.close();
      }
    } catch (IOException ex) {
      throw ex;
    }
  }
  /*
   *  Convert the webServicesRequest to java original file
   */
  public final static byte[] getFileContent(WebServicesRequest wsr) throws IOException {
    System.out.println("DataFileReader.getFileContent");
    try {
      // The original file size recorded in the request caps how many decompressed bytes are
      // returned.
      int bufferSize = wsr.getOriginalFileSize();
      byte[] fileContent = wsr.getFileContent();
      boolean isBytesZipped = wsr.isFileContentZipped();        
      if (bufferSize < 0) {
        throw new IOException("Invalid original file size: " + bufferSize);
      }
      byte[] originalFileInBytes;
      if (isBytesZipped == true) {
        System.out.println("isBytesZipped = " + isBytesZipped);
        ByteArrayInputStream byteIs = new ByteArrayInputStream(fileContent);
        GZIPInputStream gzi = new GZIPInputStream(byteIs);
        originalFileInBytes = readUpTo(gzi, bufferSize);
      } else {
        // Uncompressed content is passed through without any size check against the original size.
        originalFileInBytes = fileContent;
      }
      return originalFileInBytes;
    } catch (IOException ex) {
      throw ex;
    }
  }

  /**
   * Reads until maxBytes are collected or the stream ends, in chunks of at most 8192 bytes, so the
   * result length is min(maxBytes, stream length). For example, maxBytes 10000 reads a full chunk
   * of 8192 and then asks for 1808. A maxBytes of zero or less yields an empty array.
   */
  private static byte[] readUpTo(InputStream in, int maxBytes) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] chunk = new byte[8192];
    int remaining = maxBytes;
    int n;
    while (remaining > 0
    && (n = in.read(chunk, 0, Math.min(chunk.length, remaining))) >= 0) {
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  private static boolean isFileExist(String filePath) {
    File folder = new File(filePath);
    // Returns false only when the path neither exists nor is readable.
    if (!folder.exists() && !folder.canRead()) {
      return false;
    }       
    return true;
  }
// get the file size
  public final static int getFileSize(String filePath) throws IOException {
    File file = new File(filePath);
    // Opening and closing a stream makes a missing or unreadable file raise FileNotFoundException
    // instead of File.length quietly returning 0.
    new FileInputStream(file).close();
    long length = file.length();
    if (length > Integer.MAX_VALUE) {
      throw new IOException();                
    }        
    return (int)length;
  }
    
  // make the byte array to a gzip format byte array
  public final static byte[] zipBytes(byte[] inputBytes) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    GZIPOutputStream gzos = new GZIPOutputStream(baos);
    gzos.write(inputBytes);
    // finish writes the remaining compressed data and the GZIP trailer. Without it, the returned
    // array would be an incomplete stream.
    gzos.finish();
    return baos.toByteArray();
  }
  
  public final static void unZipBytes(byte[] zippedByteArray) {
  }
  /*
   * Create a dir
   */
  public final static boolean createDirs(String dirsPath) {
    File dirFiles = new File(dirsPath);
    int i = 0;
    // mkdir creates only the last path element. It returns false when a parent is missing or the
    // directory already exists.
    return dirFiles.mkdir();
  }
  /*
   * delete a dir
   */
  public final static boolean deleteDirs(File dir) {
    // Children are deleted depth-first because File.delete refuses a directory that is not empty.
    // The first failure stops the walk and returns false, leaving the remaining entries in place.
    if (dir.isDirectory()) {
      String[] children = dir.list();
      for (int i=0; i<children.length; i++) {
        boolean success = deleteDirs(new File(dir, children[i]));
        if (!success) {
          return false;
        }
      }
    }
    return dir.delete();
  }
  
  public static String getTransposeFileName(String oldName) {
    // For example, data.txt becomes data.txt.tr.
    return oldName+".tr";
  }
  /*
   * Tranpose the file
   */
  public static void generateTransposedFile(File oldFile, File newFile) throws IOException{
    // Wrapping the tree-view reader in the transposer makes each record read here a transposed
    // one, and the dataset info describes that transposed shape.
    DatasetReader reader = new DatasetTransposer(new TreeViewDatasetReader(oldFile));
    DatasetInfo datasetInfo = reader.getDatasetInfo();
    
    // All records are held in memory because the writer takes the whole list in one call.
    ArrayList myDataset = new ArrayList();
    Record r = reader.readRecord();
    while (r != null) {
      myDataset.add(r);
      r = reader.readRecord();
    }
    reader.close();
    
    // The writer receives the dataset info from the transposing reader, so the header it writes
    // matches the records.
    DatasetWriter writer = new HARPDatasetWriter(newFile, datasetInfo);
    writer.writeDataset(myDataset);
    writer.close();
  }
}
