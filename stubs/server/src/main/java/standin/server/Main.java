// Stand-in host: the command-line start (plug-in jar as the argument, console lines from standard input).
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * {@code java standin.server.Main <plug-in jar>}: the working folder is the system property
 * {@code standin.dir} (default {@code run}); each line of standard input is a console line; {@code stop}
 * or the end of input stops the server.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("Usage: java standin.server.Main <plugin jar>");
            System.exit(2);
        }
        File jar = new File(args[0]);
        if (!jar.isFile()) {
            System.err.println("No such file: " + jar);
            System.exit(2);
        }
        File dir = new File(System.getProperty("standin.dir", "run"));
        Host host = Host.start(dir, jar, true);
        Output.println("Done! Type a command or a verb (join, quit, op, perm, as, inv, click, close, tp, move, sneak, jump, input, interact, setblock, entities, packets, tick, stop).");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while (host.isRunning() && (line = in.readLine()) != null) {
                    host.submit(line);
                }
            } catch (IOException e) {
                // end of input
            }
            if (host.isRunning()) {
                host.stop();
            }
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        host.awaitStop();
        System.exit(0);
    }
}
