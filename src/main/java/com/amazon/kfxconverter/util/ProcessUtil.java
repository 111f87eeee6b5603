package com.amazon.kfxconverter.util;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

import java.lang.reflect.Field;

/*
	This class provides methods to handle java.lang.Process.
 */
public class ProcessUtil {

    /**
     * JNA binds the instance to kernel32 when the interface is first used, so this interface can
     * only be used on Windows.
     */
    interface Kernel32 extends Library {
        Kernel32 INSTANCE = Native.loadLibrary("kernel32", Kernel32.class);

        int GetProcessId(Long Proc);

    }

    /*
        This method returns the pid of the Process, or -1 on an unsupported platform.
     */
    public static int getPid(Process proc) throws Exception {

        if (Platform.isWindows()) {

            // Reads the private "handle" field of the Process implementation by reflection; it
            // throws if that class declares no such field.
            Field f = proc.getClass().getDeclaredField("handle");
            f.setAccessible(true);

            return Kernel32.INSTANCE.GetProcessId((Long) f.get(proc));
        } else if (Platform.isLinux() || Platform.isMac()) {

            // On Linux and Mac the pid is the process id itself.
            return (int) proc.pid();
        }

        return -1;
    }

    /*
        This method kills the child processes of the given process;
        on Windows the whole process tree including the process itself.
     */
    public static void killProcessTree(int pid, boolean waitForProcess) throws Exception {

        // Stays null on a platform that is neither Windows, Mac nor Linux, so waitFor below then
        // throws a NullPointerException.
        Process p = null;

        if (Platform.isWindows()) {

            //The forceful switch (/f) is specified to end processes forcefully.
            //taskkill switch /t is used to also end child processes started by the specified process.
            p = Runtime.getRuntime().exec("taskkill /pid " + pid + " /f /t");

        } else if (Platform.isMac() || Platform.isLinux()) {

            //Sends SIGTERM to the processes whose parent is the given pid.
            p = Runtime.getRuntime().exec("pkill -TERM -P " + pid);
        }

        //Wait for the kill command to finish before continuing
        if (waitForProcess) {
            // Waits only for taskkill or pkill to exit, not for the target processes to end.
            p.waitFor();
        }
    }
}
