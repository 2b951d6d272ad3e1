// Stand-in for the rooted phone's su shell (RootTools). Root is always granted here; the shell
// runs nothing on this machine.
package com.stericson.RootTools;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Shell;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class RootTools {
    private static final Shell shell = new Shell();

    /**
     * Ignores root, unlike RootTools, which opens su only when it is true.
     */
    public static Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
        return shell;
    }

    public static boolean isAccessGiven() {
        return true;
    }
}
