// Stand-in for the rooted phone's su shell (RootTools). Commands are written for a phone (its /sys
// files, its `am`), so none is run here: each is reported completed with exit code 0.
package com.stericson.RootTools.execution;

public class Shell {
    public Command add(Command command) {
        // Never calls commandOutput, unlike RootTools.
        command.commandCompleted(command.id, 0);
        return command;
    }
}
