/*
 * Starts a B thread, interrupts its C thread, then prints AAAAA.
 */
package hk.calvonor.csis.biosphere.webservices.processor.test;

public class A {
	public static void main(String[] arr) throws Exception {
		B b = new B();
		b.start();
		b.c.interrupt();
		p("AAAAA");
	}

	private static void p(Object o) {
		System.out.println(o);
	}
}
