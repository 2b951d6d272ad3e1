// Stand-in for the rooted phone's su shell (RootTools): one queued shell command and its callbacks.
package com.stericson.RootTools.execution;

public abstract class Command {
    final int id;
    final String[] command;

    public Command(int id, String... command) {
        this.id = id;
        this.command = command;
    }

    public abstract void commandCompleted(int id, int exitCode);

    public abstract void commandOutput(int id, String line);

    public abstract void commandTerminated(int id, String reason);
}
