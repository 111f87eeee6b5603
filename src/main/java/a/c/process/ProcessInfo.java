package a.c.process;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides access to measures of a running process. Reflects data in /proc/pid/stat.
 * 
 * The file is read once when the object is constructed and the values are kept.
 */
public class ProcessInfo // NOPMD
{
    private final int pid;
    private final String comm;
    private final char state;
    private final int ppid;
    private final int pgrp;
    private final int session;
    private final int ttyNr;
    private final int tpgid;
    private final BigInteger flags;
    private final BigInteger minflt;
    private final BigInteger cminflt;
    private final BigInteger majflt;
    private final BigInteger cmajflt;
    private final BigInteger utime;
    private final BigInteger stime;
    private final BigInteger cutime;
    private final BigInteger cstime;
    private final BigInteger priority;
    private final int nice;
    private final BigInteger numThreads;
    private final BigInteger itrealValue;
    private final BigInteger startTime;
    private final BigInteger vsize;
    private final BigInteger rss;
    private final BigInteger rlim;
    private final BigInteger startCode;
    private final BigInteger endCode;
    private final BigInteger startStack;
    private final BigInteger kstkEsp;
    private final BigInteger kstkEip;
    private final int signal;
    private final int blocked;
    private final int sigIgnore;
    private final int sigCatch;
    private final BigInteger wchan;

    /**
     * Construct an object to look at the current process.
     * 
     * @throws IOException
     *             if any IO related problems occur.
     * @throws FileNotFoundException
     *             if the file /proc/self/stat can not be found.
     * @throws ProcessInfoException
     *             if the operating system is not Linux.
     */
    public ProcessInfo() throws IOException, FileNotFoundException, ProcessInfoException
    {
        // "self" makes the path /proc/self/stat, so this reads the process running this JVM.
        this("self");
    }

    /**
     * Construct an object to look at the specified process.
     * 
     * @param pid
     *            the process id of the process you wish to inspect.
     * @throws IOException
     *             if any IO related problems occur.
     * @throws FileNotFoundException
     *             if the file /proc/&lt;pid&gt;/stat can not be found.
     * @throws ProcessInfoException
     *             if the operating system is not Linux.
     */
    public ProcessInfo(final String pid) throws IOException, FileNotFoundException, ProcessInfoException
    {
        // The OS check comes before any file access, so a non-Linux system gets
        // ProcessInfoException instead of FileNotFoundException.
        final String osName = System.getProperty("os.name");
        if (!"Linux".equals(osName))
        {
            throw new ProcessInfoException("ProcessInfo is Linux only." + "(This OS appears to be '" + osName + "')");
        }

        BufferedReader br = null;
        try
        {
            final FileInputStream fis = new FileInputStream("/proc/" + pid + "/stat");
            br = new BufferedReader(new InputStreamReader(fis));
            final String statListing = br.readLine(); // only ever one line.
            // The fields are taken by position in the order they appear on the stat line. Adding
            // or removing one read shifts every field after it.
            final int commEnd = statListing.lastIndexOf(')');
            final StringTokenizer st = new StringTokenizer(statListing.substring(commEnd + 1), " ");

            // A non-numeric token makes parseInt throw NumberFormatException, and a missing token
            // makes nextToken throw NoSuchElementException. Both are unchecked and are not
            // declared by this constructor.
            this.pid = Integer.parseInt(statListing.substring(0, statListing.indexOf(' ')));
            this.comm = statListing.substring(statListing.indexOf(' ') + 1, commEnd + 1);
            // Only the first character of the state token is kept.
            this.state = st.nextToken().charAt(0);
            this.ppid = Integer.parseInt(st.nextToken());
            this.pgrp = Integer.parseInt(st.nextToken());
            this.session = Integer.parseInt(st.nextToken());
            this.ttyNr = Integer.parseInt(st.nextToken());
            this.tpgid = Integer.parseInt(st.nextToken());
            // BigInteger has no fixed width, so large or unsigned 64-bit counters parse without
            // overflow where int or long could not hold them.
            this.flags = new BigInteger(st.nextToken());
            this.minflt = new BigInteger(st.nextToken());
            this.cminflt = new BigInteger(st.nextToken());
            this.majflt = new BigInteger(st.nextToken());
            this.cmajflt = new BigInteger(st.nextToken());
            this.utime = new BigInteger(st.nextToken());
            this.stime = new BigInteger(st.nextToken());
            this.cutime = new BigInteger(st.nextToken());
            this.cstime = new BigInteger(st.nextToken());
            this.priority = new BigInteger(st.nextToken());
            this.nice = Integer.parseInt(st.nextToken());
            this.numThreads = new BigInteger(st.nextToken());
            this.itrealValue = new BigInteger(st.nextToken());
            this.startTime = new BigInteger(st.nextToken());
            this.vsize = new BigInteger(st.nextToken());
            this.rss = new BigInteger(st.nextToken());
            this.rlim = new BigInteger(st.nextToken());
            this.startCode = new BigInteger(st.nextToken());
            this.endCode = new BigInteger(st.nextToken());
            this.startStack = new BigInteger(st.nextToken());
            this.kstkEsp = new BigInteger(st.nextToken());
            this.kstkEip = new BigInteger(st.nextToken());
            this.signal = Integer.parseInt(st.nextToken());
            this.blocked = Integer.parseInt(st.nextToken());
            this.sigIgnore = Integer.parseInt(st.nextToken());
            this.sigCatch = Integer.parseInt(st.nextToken());
            this.wchan = new BigInteger(st.nextToken());

        }
        catch (final FileNotFoundException fnfe)
        {
            // The exception is logged and then rethrown, so callers still see it. Other
            // IOExceptions pass up without being logged.
            final Logger logger = Logger.getLogger(ProcessInfo.class.getCanonicalName());
            logger.log(Level.SEVERE, "Could not find file", fnfe);
            throw fnfe;
        }
        finally
        {
            // br is still null if opening the file failed. Closing the reader also closes the
            // underlying stream.
            if (br != null)
            {
                br.close();
            }
        }

    }

    /**
     * @return the pid
     */
    public int getPid()
    {
        return this.pid;
    }

    /**
     * @return the comm
     */
    public String getComm()
    {
        return this.comm;
    }

    /**
     * @return the state
     */
    public char getState()
    {
        return this.state;
    }

    /**
     * @return the ppid
     */
    public int getPpid()
    {
        return this.ppid;
    }

    /**
     * @return the pgrp
     */
    public int getPgrp()
    {
        return this.pgrp;
    }

    /**
     * @return the session
     */
    public int getSession()
    {
        return this.session;
    }

    /**
     * @return the ttyNr
     */
    public int getTtyNr()
    {
        return this.ttyNr;
    }

    /**
     * @return the tpgid
     */
    public int getTpgid()
    {
        return this.tpgid;
    }

    /**
     * @return the flags
     */
    public BigInteger getFlags()
    {
        return this.flags;
    }

    /**
     * @return the minflt
     */
    public BigInteger getMinflt()
    {
        return this.minflt;
    }

    /**
     * @return the cminflt
     */
    public BigInteger getCminflt()
    {
        return this.cminflt;
    }

    /**
     * @return the majflt
     */
    public BigInteger getMajflt()
    {
        return this.majflt;
    }

    /**
     * @return the cmajflt
     */
    public BigInteger getCmajflt()
    {
        return this.cmajflt;
    }

    /**
     * @return the utime
     */
    public BigInteger getUtime()
    {
        return this.utime;
    }

    /**
     * @return the stime
     */
    public BigInteger getStime()
    {
        return this.stime;
    }

    /**
     * @return the cutime
     */
    public BigInteger getCutime()
    {
        return this.cutime;
    }

    /**
     * @return the cstime
     */
    public BigInteger getCstime()
    {
        return this.cstime;
    }

    /**
     * @return the priority
     */
    public BigInteger getPriority()
    {
        return this.priority;
    }

    /**
     * @return the nice
     */
    public int getNice()
    {
        return this.nice;
    }

    /**
     * @return the numThreads
     */
    public BigInteger getNumThreads()
    {
        return this.numThreads;
    }

    /**
     * @return the itrealValue
     */
    public BigInteger getItrealValue()
    {
        return this.itrealValue;
    }

    /**
     * @return the startTime
     */
    public BigInteger getStartTime()
    {
        return this.startTime;
    }

    /**
     * @return the vsize
     */
    public BigInteger getVsize()
    {
        return this.vsize;
    }

    /**
     * @return the rss
     */
    public BigInteger getRss()
    {
        return this.rss;
    }

    /**
     * @return the rlim
     */
    public BigInteger getRlim()
    {
        return this.rlim;
    }

    /**
     * @return the startCode
     */
    public BigInteger getStartCode()
    {
        return this.startCode;
    }

    /**
     * @return the endCode
     */
    public BigInteger getEndCode()
    {
        return this.endCode;
    }

    /**
     * @return the startStack
     */
    public BigInteger getStartStack()
    {
        return this.startStack;
    }

    /**
     * @return the kstkEsp
     */
    public BigInteger getKstkEsp()
    {
        return this.kstkEsp;
    }

    /**
     * @return the kstkEip
     */
    public BigInteger getKstkEip()
    {
        return this.kstkEip;
    }

    /**
     * @return the signal
     */
    public int getSignal()
    {
        return this.signal;
    }

    /**
     * @return the blocked
     */
    public int getBlocked()
    {
        return this.blocked;
    }

    /**
     * @return the sigIgnore
     */
    public int getSigIgnore()
    {
        return this.sigIgnore;
    }

    /**
     * @return the sigCatch
     */
    public int getSigCatch()
    {
        return this.sigCatch;
    }

    /**
     * @return the wchan
     */
    public BigInteger getWchan()
    {
        return this.wchan;
    }

}
