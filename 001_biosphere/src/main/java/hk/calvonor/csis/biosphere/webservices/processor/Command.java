/*
 * Public int codes for the commands sent as one byte over a processor's admin socket; toString
 * maps a code back to its name and gives null outside 0 to 5. Listener switches on these
 * constants, but Commander writes 5 and 4 as literals, so renumbering here must be matched there.
 */
package hk.calvonor.csis.biosphere.webservices.processor;

public class Command {
    public final static int BOOT = 0;
    public final static int EXIT = 1;
    public final static int RESUME = 2;
    public final static int SUSPEND = 3;
    public final static int KILL_CURRENT_TASK = 4;
    public final static int REPORT_STATUS = 5;

    public static String toString(final int command) {
        String name = null;
        switch (command) {
            case BOOT:
                name = "BOOT";
                break;
            case EXIT:
                name = "EXIT";
                break;
            case RESUME:
                name = "RESUME";
                break;
            case SUSPEND:
                name = "SUSPEND";
                break;
            case KILL_CURRENT_TASK:
                name = "KILL_CURRENT_TASK";
                break;
            case REPORT_STATUS:
                name = "REPORT_STATUS";
                break;
        }
        return name;
    }

}
