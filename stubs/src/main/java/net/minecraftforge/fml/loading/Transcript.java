// Stand-in helper for the console: standard output that also keeps what was printed, so a caller can read it back.
package net.minecraftforge.fml.loading;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public class Transcript extends OutputStream {
    private final PrintStream target;
    private final StringBuilder kept = new StringBuilder();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    private Transcript(PrintStream target) {
        this.target = target;
    }

    /** Puts a transcript in front of System.out (once) and returns it. */
    public static synchronized Transcript install() {
        if (System.out instanceof Installed i) return i.transcript;
        Transcript t = new Transcript(System.out);
        System.setOut(new Installed(t));
        return t;
    }

    @Override
    public synchronized void write(int b) {
        target.write(b);
        pending.write(b);
        if (b == '\n') {
            kept.append(pending.toString(StandardCharsets.UTF_8));
            pending.reset();
        }
    }

    @Override
    public void flush() {
        target.flush();
    }

    /** Everything printed so far, as text (whole lines). */
    public synchronized String text() {
        return kept.toString();
    }

    private static class Installed extends PrintStream {
        final Transcript transcript;

        Installed(Transcript t) {
            super(t, true, StandardCharsets.UTF_8);
            transcript = t;
        }
    }
}
