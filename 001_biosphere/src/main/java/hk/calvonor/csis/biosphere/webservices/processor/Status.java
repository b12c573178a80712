/*
 * Fixed set of four processor states with int codes 0 to 3, implementing Hibernate's
 * PersistentEnum so the code can be stored. The private constructor keeps these four the only
 * instances, so == comparisons work. toInt and fromInt convert both ways, as used for the one-byte
 * status reply; fromInt throws a RuntimeException for any code outside 0 to 3, including -1.
 */
package hk.calvonor.csis.biosphere.webservices.processor;

import net.sf.hibernate.PersistentEnum;

public final class Status implements PersistentEnum {

    public static final Status RUNNING = new Status(0);
    public static final Status READY = new Status(1);
    public static final Status SUSPENDED = new Status(2);
    public static final Status DEAD = new Status(3);
    private final int code;

    public static Status fromInt(final int code) {
        switch (code) {
            case 0:
                return RUNNING;
            case 1:
                return READY;
            case 2:
                return SUSPENDED;
            case 3:
                return DEAD;
            default:
                throw new RuntimeException("Unknown color code");
        }
    }

    public String toString() {
        String name = null;
        switch (code) {
            case 0:
                name = "RUNNING";
                break;
            case 1:
                name = "READY";
                break;
            case 2:
                name = "SUSPENDED";
                break;
            case 3:
                name = "DEAD";
                break;
        }
        return name;
    }

    private Status(final int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }
}
