/*
 * Thread that starts, when run, a daemon C thread built in its constructor. main interrupts that C
 * thread and then loops forever, printing every five seconds.
 */
package hk.calvonor.csis.biosphere.webservices.processor.test;

public class B extends Thread {
	C c = null;

	public B() {
		c = new C();
		c.setDaemon(true);
	}

	public void run() {
		c.start();
		p("BBBBBBBB");
	}

	public void interruptN() {
		c.interrupt();
	}

	public static void main(String[] arr) throws InterruptedException {
		B b = new B();
		b.start();

		p("interrupting");
		b.c.interrupt();
		while (true) {
			Thread.sleep(5000);
			p("B in loop");
		}

	}

	private static void p(Object o) {
		System.out.println(o);
	}
}
