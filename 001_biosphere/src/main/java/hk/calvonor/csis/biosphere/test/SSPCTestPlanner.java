/*
 * Prints command lines for SSPC runs that use randomly chosen labelled records and relevant
 * attributes as inputs. The dataset is read once, then each of ten iterations draws up to nine
 * record indices and up to nine attribute indices per class, and shuffles the class order. For
 * each input size 1 to 9 it prints three commands: records and attributes, attributes only, and
 * records only. For sizes 3 and 6 it prints the same three at four coverage levels fed by fewer
 * classes. drawDistinct picks the positions, and getInputStrings with getInputString formats them.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReader;
import hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SSPCTestPlanner {
	
	/**
	 * Created in the constructor before any call to drawDistinct, which depends on it.
	 */
	private Random rand = null;

	public static void main(String[] args) {
		try {
			// All the work happens in the constructor, and any failure is printed as a stack
			// trace.
			new SSPCTestPlanner();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}	
	
	public SSPCTestPlanner() throws Exception {
		File file = new File("D:/researcher/MPhil/Research/OwnWork/HARP/Datasets/MixedDatasets/DataGen20040406_SSPCAccInp_N150_dc0_dn3000_k5.std.data");
		DatasetReader dataReader = new HARPDatasetReader(file);
		DatasetInfo datasetInfo = dataReader.getDatasetInfo();
		List recordList = new ArrayList();
		Record record = dataReader.readRecord();
		while (record != null) {
			recordList.add(record);
			record = dataReader.readRecord();
		}
		dataReader.close();
		
		int attrCount = datasetInfo.getAttrCount();
		int classCount = datasetInfo.getClassCount();
		int recordCount = datasetInfo.getRecordCount();
		int minInput = 1;
		int maxInput = 9;
		int[] iteration = new int[]{3, 6};
		// The seed comes from the current time, so each run prints different selections.
		rand = new Random(new Date().getTime());
		for (int i = 0; i< 10; i++) {
			// generate record input
			int[][] recordIO = new int[classCount][];
			for (int j = 0; j<classCount; j++) {
				// The count is capped at maxInput: a class of 30 records gives 9 inputs, and a
				// class of 4 gives 4.
				int numberInput = datasetInfo.getClassSize(j); 
				if (maxInput < numberInput) {
					numberInput = maxInput; 
				}
				int[] inputRandom = drawDistinct(datasetInfo.getClassSize(j), numberInput);
				recordIO[j] = new int[numberInput];
				Arrays.sort(inputRandom);
				int index = 0;
				int inputIndex = 0;
				// Records are walked in file order, and inputIndex counts only those of class j.
				// When that count reaches the next drawn position, the global index is stored:
				// with draws {1, 3} and class records at 0, 5, 7 and 9, this stores 5 and 9.
				for (int k = 0; k<recordCount && index < inputRandom.length; k++) {
					Record currentRecord = (Record)recordList.get(k);
					if (currentRecord.getClassLabelIndex() == j) {
						if (inputIndex == inputRandom[index]) {
							recordIO[j][index] = k; 
							index++;
						}
						inputIndex++;
					}
				}
			}
			// generate attribute input
			int[][] attrIO = new int[classCount][];
			for (int j = 0; j<classCount; j++) {
				String classLabel = datasetInfo.getClassLabel(j);
				int choice = 0;				
				for (int k = 0; k<attrCount; k++) {
					// An attribute counts as relevant to the class only when its metadata for that
					// label is exactly "1"; null metadata is skipped.
					String metaData = datasetInfo.getAttrMetaData(k, classLabel);
					if (metaData != null) {
						if (metaData.equals("1")) {
							choice++;
						}
					}
				}
				int numberInput = choice; 
				if (maxInput < numberInput) {
					numberInput = maxInput; 
				}
				attrIO[j] = new int[numberInput];
				int[] inputRandom = drawDistinct(choice, numberInput);
				Arrays.sort(inputRandom);
				int index = 0;
				int inputIndex = 0;
				// This uses the same ascending walk as the record selection, counting only the
				// relevant attributes.
				for (int k = 0; k<attrCount && index < inputRandom.length; k++) {
					String metaData = datasetInfo.getAttrMetaData(k, classLabel);
					if (metaData != null) {
						if (metaData.equals("1")) {
							if (inputIndex == inputRandom[index]) {
								attrIO[j][index] = k; 
								index++;
							}
							inputIndex++;
						}
					}
				}
			}
			//random classes to be chosen
			int[] classCase = new int[classCount]; 
			for (int k = 0; k<classCount; k++) {
				classCase[k] = k;
			}
			// One hundred random swaps shuffle the class order; a swap where l equals m changes
			// nothing.
			for (int k = 0; k<100; k++) {
				int l = rand.nextInt(classCount);
				int m = rand.nextInt(classCount);
				int temp = classCase[l];
				classCase[l] = classCase[m];
				classCase[m] = temp;
			}
			
			String dataFileNameS = "hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader"; 
			for (int j = minInput; j<=maxInput; j++) {
				// For i from 0 to 9 the Iter tag is written as 00 to 09. Each class's list must
				// hold at least j indices, because getInputString reads exactly j entries.
				System.out.println(new StringBuffer().append("run SSPC sspc_acc_i EuclideanScore Dummy ").append(dataFileNameS).append(" M0.5EORfalseTypeMCoverage1.0OSize").append(j).append("VSize").append(j).append("Iter").append((i<10?"0":"")).append(i).append(" \" k=5 m=0.5 tcr=10 eor=false gridUnitPerDim=5 inputType=M Io=").append(getInputStrings(recordIO, classCase, 5, j)).append(" Iv=").append(getInputStrings(attrIO, classCase, 5, j)).append(" \"").toString());
				System.out.println(new StringBuffer().append("run SSPC sspc_acc_i EuclideanScore Dummy ").append(dataFileNameS).append(" M0.5EORfalseTypeMCoverage1.0OSize0VSize").append(j).append("Iter").append((i<10?"0":"")).append(i).append(" \" k=5 m=0.5 tcr=10 eor=false gridUnitPerDim=5 inputType=M Iv=").append(getInputStrings(attrIO, classCase, 5, j)).append(" \"").toString());
				System.out.println(new StringBuffer().append("run SSPC sspc_acc_i EuclideanScore Dummy ").append(dataFileNameS).append(" M0.5EORfalseTypeMCoverage1.0OSize").append(j).append("VSize0Iter").append((i<10?"0":"")).append(i).append(" \" k=5 m=0.5 tcr=10 eor=false gridUnitPerDim=5 inputType=M Io=").append(getInputStrings(recordIO, classCase, 5, j)).append(" \"").toString());
			}	
			// Each coverage level is paired with a class count: 0.8 with 4 classes down to 0.2
			// with 1 class, at input sizes 3 and 6.
			for (int k = 0; k<iteration.length; k++) {
				String[] coverage = new String[]{"0.8", "0.6", "0.4", "0.2"};
				int[] inputCase = new int[]{4, 3, 2, 1};
				for (int j = 0; j<4; j++) {
					System.out.println(new StringBuffer().append("run SSPC sspc_acc_i EuclideanScore Dummy ").append(dataFileNameS).append(" M0.5EORfalseTypeMCoverage").append(coverage[j]).append("OSize").append(iteration[k]).append("VSize").append(iteration[k]).append("Iter").append((i<10?"0":"")).append(i).append(" \" k=5 m=0.5 tcr=10 eor=false gridUnitPerDim=5 inputType=M Io=").append(getInputStrings(recordIO, classCase, inputCase[j], iteration[k])).append(" Iv=").append(getInputStrings(attrIO, classCase, inputCase[j], iteration[k])).append(" \"").toString());
					System.out.println(new StringBuffer().append("run SSPC sspc_acc_i EuclideanScore Dummy ").append(dataFileNameS).append(" M0.5EORfalseTypeMCoverage").append(coverage[j]).append("OSize0VSize").append(iteration[k]).append("Iter").append((i<10?"0":"")).append(i).append(" \" k=5 m=0.5 tcr=10 eor=false gridUnitPerDim=5 inputType=M Iv=").append(getInputStrings(attrIO, classCase, inputCase[j], iteration[k])).append(" \"").toString());
					System.out.println(new StringBuffer().append("run SSPC sspc_acc_i EuclideanScore Dummy ").append(dataFileNameS).append(" M0.5EORfalseTypeMCoverage").append(coverage[j]).append("OSize").append(iteration[k]).append("VSize0Iter").append((i<10?"0":"")).append(i).append(" \" k=5 m=0.5 tcr=10 eor=false gridUnitPerDim=5 inputType=M Io=").append(getInputStrings(recordIO, classCase, inputCase[j], iteration[k])).append(" \"").toString());
				}
			}
		}		
	}

	/**
	 * Classes are taken in shuffled order, and only the first limit of them get indices. A
	 * separator is still written for every class, so 5 classes with limit 2 gives "a;b;;;".
	 */
	private String getInputStrings(int[][] data, int[] classCase, int limit, int iteration) {
		StringBuffer ioData = new StringBuffer("");
		for (int k = 0; k<data.length; k++) {
			if (k < limit) {
				ioData.append(getInputString(data[classCase[k]], iteration));				
			}
			if (k != data.length - 1) {
				ioData.append(";");
			}
		}
		return ioData.toString();
	}

	/**
	 * Joins the first iteration entries with commas and no trailing comma: [4, 7, 9] with 2 gives
	 * "4,7".
	 */
	private String getInputString(int[] index, int iteration) {
		StringBuffer ioData = new StringBuffer("");
		for (int k = 0; k<iteration; k++) {
			ioData.append(new StringBuffer().append(index[k]).append(k == iteration - 1 ? "" : ",").toString());
		}
		return ioData.toString();
	}

	/**
	 * Returns n distinct values from 0..m-1 in ascending order. A random draw that is already
	 * taken moves forward, wrapping round, to the next free value; with 2 and 3 used in m = 5, a
	 * draw of 2 gives 4. n must not exceed m, or the probe never finds a free value.
	 */
	private int[] drawDistinct(int m, int n) {
		BitSet bitSet = new BitSet(m);
		int[] randomInt = new int[n];
		for (int i = 0; i<n; i++) {
			int iteration = rand.nextInt(m);
			while (bitSet.get(iteration)) {
				iteration = (iteration + 1) % m;
			}
			randomInt[i] = iteration;
			bitSet.set(iteration);
		}
		Arrays.sort(randomInt);
		return randomInt;
	}
}
