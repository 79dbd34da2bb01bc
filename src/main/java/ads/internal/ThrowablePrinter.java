/*
 * Abstract strategy for writing a Throwable's stack trace to a PrintWriter.
 */
package ads.internal;

import java.io.PrintWriter;

abstract class ThrowablePrinter {
    ThrowablePrinter() {
    }

    public abstract void printTrace(Throwable throwable, PrintWriter writer);
}
