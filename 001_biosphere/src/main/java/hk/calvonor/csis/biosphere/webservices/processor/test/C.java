/*
 * Busy loop that prints CCCCC every ten million iterations and never checks for interruption.
 */
package hk.calvonor.csis.biosphere.webservices.processor.test;

public class C extends Thread {
	public void run() {
		int i = 0;
		while (true) {
			if (i % 10000000 == 0) {
				p("CCCCC");
			}
			i++;
		}
	}

	private static void p(Object o) {
		System.out.println(o);
	}
}
