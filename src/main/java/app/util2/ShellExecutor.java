/*
 * Runs a batch of commands in a shell process. The commands are written to the shell's standard
 * input, followed by exit; the method can then collect stdout and stderr text before waiting for
 * the exit code. ShellExecutor exposes one ShellSession that starts "sh". Each execute call starts
 * a new process, so no shell state carries over between calls.
 */
package app.util2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellExecutor {

    public ShellSession shell = new ShellSession("sh");

    public ShellExecutor() {
        new ShellSession("su");
    }


    public class CommandResult {

        public CommandResult(Integer exitCode, String successOut, String failOut) {
        }
    }

    public class ShellSession {

        public String shellName = "sh";

        /**
         * The name given here is the program that Runtime.exec starts on each execute call.
         */
        public ShellSession(String sh) {
            this.shellName = sh;
        }


        /**
         * A null or empty array returns exit code -1 without starting a process. Null entries are
         * skipped. If an exception is thrown, the exit code stays -1.
         */
        public CommandResult execute(String[] cmds, boolean getRuntimeInfo) {
            Process p = null;
            DataOutputStream out = null;
            BufferedReader outReader = null;
            BufferedReader errReader = null;
            Integer exitCode = -1;
            if (cmds == null || cmds.length == 0) {
                return new CommandResult(exitCode, null, null);
            } else {
                StringBuilder suc = null;
                StringBuilder fial = null;

                try {
                    p = Runtime.getRuntime().exec(shellName);
                    out = new DataOutputStream(p.getOutputStream());
                    StringBuffer tmpCmd = new StringBuffer();
                    String[] dst = cmds;
                    int len = cmds.length;

                    for (int i = 0; i < len; ++i) {
                        String cmd = dst[i];
                        if (cmd != null) {
                            tmpCmd.append(cmd +  "\n");
                        }
                    }

                    // All commands are written at once, one per line. The trailing exit makes the
                    // shell end after the last command, so waitFor can return.
                    out.write(tmpCmd.toString().getBytes());
                    out.writeBytes("exit\n");
                    out.flush();

                    // stdout is read to its end before stderr is read. Lines are concatenated
                    // without separators, so "a" and "b" give "ab". When getRuntimeInfo is false,
                    // both texts stay null.
                    if (getRuntimeInfo) {
                        suc = new StringBuilder();
                        fial = new StringBuilder();
                        outReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        errReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));

                        String line;
                        while ((line = outReader.readLine()) != null) {
                            suc.append(line);
                        }

                        while ((line = errReader.readLine()) != null) {
                            fial.append(line);
                        }
                    }
                    // A shell ending on a bare exit returns the status of the last command it ran.
                    exitCode = p.waitFor();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }

                        if (outReader != null) {
                            outReader.close();
                        }

                        if (errReader != null) {
                            errReader.close();
                        }
                    } catch (IOException ignored) {
                    }

                }

                return new CommandResult(exitCode, suc == null ? null : suc.toString(), fial == null ? null : fial.toString());
            }
        }
    }
}
