/*
 * Reads a labelled dataset through a configured DatasetReader, picks a random share of its
 * classes, and samples known member records and/or relevant attributes for each picked class, then
 * runs SSPC with these as its Io and Iv settings. All work happens in the constructor: check the
 * data file, build the reader by reflection, load every record, draw classes, build the two index
 * strings, drop the records, then start SSPC. Each string has one semicolon-separated slot per
 * class, holding comma-separated indices. drawDistinct does all sampling from one time-seeded
 * Random, which must exist before the first draw.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.ConfigurationSet;
import hk.calvonor.csis.biosphere.config.IllegalConfigurationException;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReader;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SSPCTester {

    /**
     * The input type chooses what is sampled: O gives object indices only, D gives dimension
     * indices only, M gives both.
     */
    public static final char OBJ_INPUT	= 'O';
    public static final char DIM_INPUT	= 'D';
    public static final char MIX_INPUT	= 'M';
    
    private Random rand = null;

    public static void main(String[] args) {
    	DatasetReader dr = null;
		try {
			new SSPCTester(args);
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
    
    public SSPCTester(String[] args) throws Exception {
    	this(Util.getStandardConfigReader(args));
	}
    
    public SSPCTester(ConfigurationReader conf) throws Exception {
    	// first create the reader instance
		File f = new File(conf.getStringConfig("data", true));
		if (!f.exists())
			throw new IllegalConfigurationException("data file [" + f.getAbsolutePath() + "] not found.");
		if (!f.isFile())
			throw new IllegalConfigurationException("data file path [" + f.getAbsolutePath() + "] is not a valid file.");
		if (!f.canRead())
			throw new IllegalConfigurationException("cannot read from data file [" + f.getAbsolutePath() + "].");

		String readerClass = conf.getStringConfig("dataReader", true);
		DatasetReader dr = null;
		try {
			// The reader class must have a public constructor taking a File; any failure to find
			// or invoke it is wrapped in one exception.
			dr = (DatasetReader) Class.forName(readerClass)
					.getConstructor(new Class[] { File.class }).newInstance(new Object[] { f });
		} catch (Exception e) {
			throw new DatasetReaderInstantiationException("Cannot instantiate the class [" + readerClass + "].", e);
		}
		
		// read the data by reader
		DatasetInfo dsi = dr.getDatasetInfo();
		char inputType = conf.getCharConfig("inputType", 
				new char[]{OBJ_INPUT, DIM_INPUT, MIX_INPUT}, true);
		// Fraction of classes given as input, truncated: with 5 classes and coverage 0.5, (int)2.5
		// picks 2 classes.
		float inputCoverage = conf.getFloatConfig("inputCoverage", 0, 1, true, true, true);
		int Io = conf.getIntegerConfig("inputOSize", 0, Integer.MAX_VALUE, true, true, true);
		int Iv = conf.getIntegerConfig("inputVSize", 0, Integer.MAX_VALUE, true, true, true);
		
		// read dataset
		List<Record> ds = new ArrayList<>();
		Record r = null;
		try {
			r = dr.readRecord();
			while (r != null) {
				ds.add(r);
				r = dr.readRecord();
			}
		} finally {
			dr.close();
		}
		
		// initialize
		int attrCount = dsi.getAttrCount(), 
			classCount = dsi.getClassCount(),
			recordCount = dsi.getRecordCount();
		// Must run before any drawDistinct call, since rand is null until here.
		rand = new Random((new Date()).getTime());
		
		// randomly select hidden cluster classes as input
		int[] classIndice = drawDistinct(classCount, (int)(classCount * inputCoverage));
		Arrays.sort(classIndice);
		
		// draw initial object set
		int ci = 0, i, j;
		StringBuffer initObjSet = new StringBuffer("");
		// classIndice is ascending, so ci can step through it in the same order as i.
		for (i = 0; i < classCount; i++) {
			if ((inputType == OBJ_INPUT || inputType == MIX_INPUT) && 
					(ci != classIndice.length && classIndice[ci] == i)) {
				ci++;
				StringBuffer sb = new StringBuffer("");
				
				// obtain the indices of all records of class i
				int classSize = dsi.getClassSize(i);
				if (Io < classSize)
					classSize = Io;
				// The draws are ranks within class i, not dataset positions; the loop below turns
				// them into positions by counting class-i records in dataset order. For example,
				// if class i sits at positions 4, 7 and 9 and the ranks are {0, 2}, the slot
				// becomes "4,9".
				int[] recIndice = drawDistinct(dsi.getClassSize(i), classSize);
				Arrays.sort(recIndice);
				
				j = 0;
				int rci = 0, ind = 0;
				while (j < recordCount && rci < recIndice.length) {
					Record rec = ds.get(j);
					int classLabelInd = rec.getClassLabelIndex();
					if (classLabelInd == i) {
						if (ind == recIndice[rci]) {
							sb.append(j + (rci == recIndice.length - 1 ? "" : ","));
							rci++;
						}
						ind++;
					}
					j++;
				}
				
				initObjSet.append(sb);
			}
			// A separator follows every class but the last, even unpicked ones, so slot k always
			// belongs to class k: with 3 classes and only class 1 picked, the result is ";4,9;".
			if (i != classCount - 1)
				initObjSet.append(";");
		}
		
		// draw relevant dimension set
		StringBuffer initDimSet = new StringBuffer(""); ci = 0;
		for (i = 0; i < classCount; i++) {
			if ((inputType == DIM_INPUT || inputType == MIX_INPUT) &&
					(ci != classIndice.length && classIndice[ci] == i)) {
				String classLabel = dsi.getClassLabel(i); ci++;
				
				StringBuffer sb = new StringBuffer("");
				
				// obtain the indices of all attributes relevant to class i
				int classAttrCount = 0;
				for (j = 0; j < attrCount; j++) {
					// Attributes whose metadata is "1" for this class count as relevant; they are
					// counted first to fix the range for the draw.
					String metadata = dsi.getAttrMetaData(j, classLabel);
					if (metadata != null && metadata.equals("1"))
						classAttrCount++;
				}
				int classAttrRelevantCount = classAttrCount;
				if (Iv < classAttrRelevantCount)
					classAttrRelevantCount = Iv;
				int[] attrIndice = drawDistinct(classAttrCount, classAttrRelevantCount);
				Arrays.sort(attrIndice);
				
				j = 0;
				int rci = 0, ind = 0;
				// Maps attribute ranks to attribute indices the same way records were mapped
				// above.
				while (j < attrCount && rci < attrIndice.length) {
					String metadata = dsi.getAttrMetaData(j, classLabel);
					if (metadata != null && metadata.equals("1")) {
						if (ind == attrIndice[rci]) {
							sb.append(j + (rci == attrIndice.length - 1 ? "" : ","));
							rci++;
						}
						ind++;
					}
					j++;
				}
				
				initDimSet.append(sb);
			}
			if (i != classCount - 1)
				initDimSet.append(";");
		}
		
		// get rid of all existing records (our only strong reference to the records), to preserve memory for sspc
		ds = null; r = null;
		// This only asks the JVM to collect the dropped records before SSPC allocates its own
		// data.
		System.gc();
		
		// run sspc
		ConfigurationSet sspcConf = conf.toConfigSet();
		// The generated strings replace any Io and Iv values taken from the configuration.
		sspcConf.removeConfig("Io");
		sspcConf.addConfig("Io", initObjSet.toString());
		sspcConf.removeConfig("Iv");
		sspcConf.addConfig("Iv", initDimSet.toString());
		new SSPC(new ConfigurationReader(new ConfigurationSet[] { sspcConf })).start();
	}
    
    // draws size distinct integers from [0, range), returned in ascending order
    private int[] drawDistinct(int range, int size) {
    	BitSet bs = new BitSet(range);
    	int[] draws = new int[size];
    	int i, r;
    	
    	for (i = 0; i < size; i++) {
			r = rand.nextInt(range);
			// Collisions probe upward with wraparound: with range 5 and 2 and 3 taken, a draw of 2
			// yields 4. size must not exceed range, or this loop never finds a free value.
			while (bs.get(r))
				r = (r + 1) % range;
			draws[i] = r;
			bs.set(r);
		}
		
    	Arrays.sort(draws);
    	return draws;
    }

}
