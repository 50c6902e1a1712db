// Stand-in host: where printed lines go (standard output, and any capture the harness holds open).
package standin.server;

import java.util.ArrayList;
import java.util.List;

/** Prints lines to standard output and copies them to every open capture. */
public final class Output {

    private static final List<StringBuilder> CAPTURES = new ArrayList<>();
    private static volatile boolean echo = true;

    private Output() {
    }

    public static void println(String line) {
        synchronized (CAPTURES) {
            for (StringBuilder sb : CAPTURES) {
                sb.append(line).append('\n');
            }
        }
        if (echo) {
            System.out.println(line);
        }
    }

    /** Whether lines also go to standard output. */
    public static void setEcho(boolean value) {
        echo = value;
    }

    static StringBuilder beginCapture() {
        StringBuilder sb = new StringBuilder();
        synchronized (CAPTURES) {
            CAPTURES.add(sb);
        }
        return sb;
    }

    static String endCapture(StringBuilder sb) {
        synchronized (CAPTURES) {
            CAPTURES.remove(sb);
        }
        return sb.toString();
    }
}
