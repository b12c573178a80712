/*
 * Runs a named clustering algorithm, flattens its result into plain int arrays, downloads a URL
 * into a file and sends mail. executeAlgorithm gets the algorithm from the factory, runs it and
 * turns its failures into InputException or SystemException. postProcessClusterResult turns the
 * ClusteringResult into record ids per cluster, selected attribute indices per cluster and outlier
 * ids. The download and mail helpers set JVM-wide system properties that outlast each call.
 */
package hk.calvonor.csis.biosphere.webservices.util;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithm;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultInfo;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporterInstantiationException;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScoreInstantiationException;
import hk.calvonor.csis.biosphere.webservices.data.SimpleClusteringResult;
import hk.calvonor.csis.biosphere.webservices.exception.InputException;
import hk.calvonor.csis.biosphere.webservices.exception.SystemException;
import hk.calvonor.csis.biosphere.webservices.server.GeneClusterAlgorithmFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

public class Util {
	
	public static final String ALGORITHM_PKG 
							= "hk.calvonor.csis.biosphere.algorithm." ; 
	
	/** add package to class name of algorithm */
	public static String formatAlgorithmName(String algo) {			
		// Only a name with no dot gets the prefix: "Foo" becomes the package plus "Foo", while a
		// qualified name or null is returned unchanged.
		if( algo != null && algo.indexOf(".") == -1 )
			algo = ALGORITHM_PKG + algo; 
		return algo;
	}
	
	public static ClusteringResult executeAlgorithm(String algorithm,
			String [] params ) 
			throws InputException,
			hk.calvonor.csis.biosphere.webservices.exception.SecurityException,
			SystemException {						
		ClusteringAlgorithm algo = null;
		ClusteringResult res = null;
		
		// The factory call is outside the try, so what it throws reaches the caller unwrapped.
		algo = GeneClusterAlgorithmFactory.getClusteringAlgorithm(algorithm, params);
		try {
			res = algo.start();
		} catch (DatasetReaderInstantiationException e) {
			// Reader and similarity score instantiation failures count as input errors; I/O,
			// reporter and any other failures become system errors.
			throw new InputException(e);
		} catch (SimilarityScoreInstantiationException e) {
			throw new InputException(e);
		} catch (IOException e) {
			throw new SystemException(e);
		} catch (ClusteringResultReporterInstantiationException e) {
			throw new SystemException(e);
		} catch (Exception e) {
			throw new SystemException(e);
		}
		return res;		
	}
	
	public static SimpleClusteringResult postProcessClusterResult(
										ClusteringResult clusteringResult) {
		SimpleClusteringResult result = null;
		ClusteringResultInfo clusterInfo = 
						new ClusteringResultInfo(clusteringResult);
		DatasetInfo datasetInfo = clusterInfo.getDatasetInfo();
		List clusterList = clusterInfo.getClusterList();

		// k clusters give k rows in both records and attrs; N is the attribute count of the whole
		// dataset.
		int k = clusterInfo.getClusterCount();
		int N = datasetInfo.getAttrCount();

		// instantiate integer arrays
		int [][] records = new int[k][];
		int [][] attrs = new int[k][];
		
		for (int i = 0; i < k; i++) {
			Cluster cluster = (Cluster) clusterList.get(i);
			int recordCount = cluster.getRecordCount();
			records[i] = new int[recordCount];
			for (int j = 0; j < recordCount; j++) {
				Record rec = cluster.getRecord(j);
				records[i][j] = rec.getId();
			}
			
			int attrCount = cluster.getSelectedAttrCount();
			attrs[i] = new int[attrCount];
			
			// j scans every dataset attribute while attrIndex fills the row in ascending order,
			// e.g. N = 5 with attributes 1 and 3 selected gives {1, 3}. The row length comes from
			// getSelectedAttrCount, so it must match how many indices isSelectedAttr accepts.
			for (int j = 0, attrIndex = 0; j < N; j++) {
				if( cluster.isSelectedAttr(j) ){
					attrs[i][attrIndex++] = j;
				}
			}
		}
		
		List outliers = clusterInfo.getOutlierList();
		int outlierCount = clusterInfo.getOutlierCount();
		int [] outlierArr = new int[outlierCount];
		for (int i = 0; i < outlierCount; i++) {
			Record rec = (Record) outliers.get(i);
			outlierArr[i] = rec.getId();
		}
		
		result = new SimpleClusteringResult(records,
								attrs, outlierArr);
		return result;
	}
	
	public static void getFileFromURL(String url, File dest) 
								throws Exception {
		String keystore = new File("C:/Jetty2/client.ks").getCanonicalPath();
		String pass = "TRUSTSTORE_PASSWORD";
		
		
		// These trust store properties are JVM-wide and apply to later TLS connections in the
		// process too.
		System.setProperty("javax.net.ssl.trustStore",keystore);
		System.setProperty("javax.net.ssl.trustStorePassword",pass);
		FileOutputStream fos = null;
		
		HttpClient client = new HttpClient();		
		HttpMethod method = new GetMethod(url);
		
		int result = -1;
		int retry = 0;
		final int maxRetry = 3;
		Exception ex = null;
		// result stays -1 until executeMethod returns a status, so there are at most three
		// attempts; success clears ex, and after three failures the last exception is rethrown.
		while( result == -1 && retry < maxRetry ) {
			retry++;
			try {
				result = client.executeMethod(method);
				ex = null;
			} catch (HttpRecoverableException e) {
				ex = e;
			} catch (IOException e) {
				ex = e;
			}
		}
		if( ex != null ) throw ex;
		
		// Any status but 200, redirects included, becomes FileNotFoundException for the URL, after
		// the connection is released.
		if( result != HttpStatus.SC_OK ) {
			method.releaseConnection();
			throw new FileNotFoundException( url );
		}
		InputStream in = null;
		try {
			in = method.getResponseBodyAsStream();
			// Copies in 1024-byte chunks until read returns -1; the finally block releases the
			// connection and closes the file even when copying fails.
			byte inbuffer[] = new byte[1024];  
			int numread = 0; 
			fos = new FileOutputStream(dest);
			numread = in.read(inbuffer);
			while(numread!=-1) { 
				fos.write(inbuffer,0,numread); 
				numread=in.read(inbuffer);
			}
		} catch (Exception e){
			throw e;
		} finally {
			method.releaseConnection();
			try {
				if( fos != null ) {
					fos.close();
				}
			} catch (IOException e) {
				throw e;
			}
		}
		
	}
	
	/**
	 * Manual entry point: downloads one test file from a local server into the working directory
	 * and prints any failure.
	 */
	public static void main(String args[]) {
		System.out.println("Util.main");
		try {
			getFileFromURL("http://localhost:8080/BiosphereWebClient/testdata/f390_trimmed.data", new File("hehe.txt"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendEmail(String smtpHost, String mailto,
			String mailfrom, String subject, String msg)
		throws MessagingException {
	
		// Get system properties
		Properties p = System.getProperties();
		
		// Setup mail server
		p.put("mail.smtp.host", smtpHost);
		
		// Get session
		Session session = Session.getDefaultInstance(p);
		
		// getDefaultInstance returns one session shared in the JVM and created on first use, so a
		// different smtpHost on a later call may not take effect.
		Message message = new MimeMessage( session );
		message.setFrom(new InternetAddress(mailfrom));
		InternetAddress dest[] = null;
		
		// Non-strict parsing of a comma-separated list, so mailto may name several recipients.
		dest = InternetAddress.parse(mailto, false);
		
		message.setRecipients(Message.RecipientType.TO, dest);
		message.setSubject(subject);
		message.setText( msg );
		message.setHeader( "X-Mailer", "LOTONtechEmail");
		message.addHeader( "Content-Type", "text/html");
		
		// Send Message
		message.setSentDate(new Date());
		Transport.send( message );
	}
}
