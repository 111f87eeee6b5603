/*
 * Extends log4j's RollingRandomAccessFileManager so that the active file name is recomputed from
 * the file pattern at the current time instead of staying fixed. acquire packs the settings into
 * ManagerData and asks the log4j manager registry for a manager under the given name. When a new
 * manager is needed, the nested factory resolves the pattern to a path, creates missing parent
 * directories and lets a layout that implements ExistingFileRepairer fix the existing file. It
 * then opens a RandomAccessFile, either positioned at its end or truncated. checkRollover asks the
 * triggering policy whether to roll and runs the rollover while holding the manager's monitor.
 */
package com.amazon.rolling;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConfigurationFactoryData;
import org.apache.logging.log4j.core.appender.ManagerFactory;
import org.apache.logging.log4j.core.appender.rolling.RollingRandomAccessFileManager;
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.util.NullOutputStream;

public class AmazonRollingRandomAccessFileManager extends RollingRandomAccessFileManager {
    /**
     * One stateless factory serves every acquire call; it is only used when the registry has no
     * manager under the requested name.
     */
    private static final RandomAccessFileManagerFactory FACTORY = new RandomAccessFileManagerFactory();
    /**
     * Built once from the pattern so that getFileName can format a fresh name on each call without
     * parsing the pattern again.
     */
    private final FileNamePatternProcessor patternProcessor;

    public AmazonRollingRandomAccessFileManager(final LoggerContext loggerContext, final RandomAccessFile file,
                                                final String fileName, final String filePattern, final OutputStream os,
                                                final boolean append, final boolean immediateFlush, final int bufferSize, final long size,
                                                final long time, final TimeTriggeringPolicy policy, final RolloverStrategy strategy, final String advertiseURI,
                                                final Layout<? extends Serializable> layout, final boolean writeHeader) {
        super(loggerContext, file, fileName, filePattern, os, append, immediateFlush, bufferSize, size, time, policy, strategy, advertiseURI, layout, writeHeader);
        this.patternProcessor = new FileNamePatternProcessor(filePattern);
    }

    /**
     * Uses LoggerContext.getContext(), so the manager is bound to whatever context the calling
     * code resolves to.
     */
    public AmazonRollingRandomAccessFileManager(final RandomAccessFile file, final String fileName, final String filePattern, final OutputStream os,
                                        final boolean append, final boolean immediateFlush, final int bufferSize, final long size, final long time,
                                        final TimeTriggeringPolicy policy, final RolloverStrategy strategy, final String advertiseURI,
                                        final Layout<? extends Serializable> layout, final boolean writeHeader) {
        this(LoggerContext.getContext(), file, fileName, filePattern, os, append, immediateFlush, bufferSize, size,
                time, policy, strategy, advertiseURI, layout, writeHeader);
    }

    /**
     * The name depends on the clock, not on the file that was opened. With an hourly pattern,
     * calls made in different hours return different names, and DoNothingRolloverStrategy reports
     * this name as the file to roll to. The trailing 0 fills any index placeholder in the pattern.
     */
    @Override
    public String getFileName() {
        final StringBuilder fileName = new StringBuilder();
        patternProcessor.appendFileName(System.currentTimeMillis(), fileName, 0);
        return fileName.toString();
    }

    /**
     * The policy check runs without the manager lock, and only the rollover itself is
     * synchronized. TimeBasedTriggeringPolicy returns true to a single caller per boundary, so
     * concurrent appends do not start duplicate rollovers.
     */
    @Override
    public void checkRollover(final LogEvent event) {
        final TriggeringPolicy policy = getTriggeringPolicy();
        if (policy.isTriggeringEvent(event)) {
            synchronized (this) {
                rollover();
            }
        }
    }

    /**
     * Static twin of getFileName for use before any manager exists, so the factory can compute the
     * path to open from the raw pattern at the current time.
     */
    private static String resolveFileName(String filePattern) {
        final StringBuilder strBuilder = new StringBuilder();
        FileNamePatternProcessor pp = new FileNamePatternProcessor(filePattern);
        pp.appendFileName(System.currentTimeMillis(), strBuilder, 0);
        return strBuilder.toString();
    }


    /**
     * Returns the AmazonRollingRandomAccessFileManager.
     *
     * @param name               The name of the manager.
     * @param fileName           The pattern of the file name to use on rollover.
     * @param append             true if the file should be appended to, false if it should be overwritten.
     * @param immediateFlush     "true" if data should be flushed on every write.
     * @param bufferSize         The buffer size.
     * @param policy             The triggering policy.
     * @param strategy           The rollover strategy.
     * @param advertiseURI       The URI to use when advertising the file.
     * @param layout             The Layout.
     * @param configuration      The configuration.
     * @return A RollingRandomAccessFileManager.
     */
    public static AmazonRollingRandomAccessFileManager acquire(final String name, final String fileName, final boolean append,
                                                       final boolean immediateFlush, int bufferSize, final TimeTriggeringPolicy policy,
                                                       final RolloverStrategy strategy, final String advertiseURI,
                                                       final Layout<? extends Serializable> layout, final Configuration configuration) {

        // A new ManagerData is built on every call, even when the registry already holds a manager
        // and the factory is never used.
        final ManagerData data = new ManagerData(fileName, append, immediateFlush, bufferSize, policy, strategy, advertiseURI,
                layout, configuration);
        // Returns the manager already registered under name, or the one FACTORY creates. The
        // result is null when the factory fails to open the file.
        return (AmazonRollingRandomAccessFileManager) getManager(name, data, FACTORY);
    }

    /**
     * Passes a null Configuration, so the ManagerData and any AppendContext built from it carry no
     * configuration.
     */
    public static AmazonRollingRandomAccessFileManager acquireWithoutConfiguration(String name, final String fileName, final boolean append,
                                                                                   final boolean immediateFlush, int bufferSize, final TimeTriggeringPolicy policy,
                                                                                   final RolloverStrategy strategy, final String advertiseURI,
                                                                                   final Layout<? extends Serializable> layout) {
        return AmazonRollingRandomAccessFileManager.acquire(name, fileName, append, immediateFlush, bufferSize, policy, strategy, advertiseURI, layout, null);
    }

    /**
     * Only the rollover strategy and the triggering policy are replaced. The buffer size, flush
     * mode, append flag and open file stay as they were when the manager was created.
     */
    @Override
    public void updateData(final Object data) {
        final ManagerData fData = (ManagerData) data;
        setRolloverStrategy(fData.getRolloverStrategy());
        setTriggeringPolicy(fData.getTriggeringPolicy2());
    }

    static String resolvePath(String filePathUnResolved){
        return resolveFileName(filePathUnResolved);
    }

    /**
     * Factory data.
     */
    private static class ManagerData extends ConfigurationFactoryData {
        /**
         * Holds the unresolved pattern, not a path. The factory resolves it against the clock when
         * opening the file.
         */
        private final String fileName;
        private final boolean append;
        private final boolean immediateFlush;
        private final int bufferSize;
        private final TimeTriggeringPolicy triggeringPolicy;
        private final RolloverStrategy rolloverStrategy;
        private final String advertiseURI;
        private final Layout<? extends Serializable> layout;

        /**
         * Constructor.
         *
         * @param pattern            The pattern of the file name to use on rollover.
         * @param append             If true events should be appended to the current file, otherwise the file will
         *                           be overwritten.
         * @param immediateFlush     true if data should be flushed on every write.
         * @param bufferSize         The buffer size.
         * @param policy             The triggering policy.
         * @param strategy           The rollover strategy.
         * @param advertiseURI       The URI to use when advertising the file.
         * @param layout             The Layout.
         * @param configuration      The Configuration
         */
        public ManagerData(final String pattern, final boolean append, final boolean immediateFlush, int bufferSize,
                           final TimeTriggeringPolicy policy, final RolloverStrategy strategy,
                           final String advertiseURI, final Layout<? extends Serializable> layout,
                           Configuration configuration) {
            super(configuration);
            this.fileName = pattern;
            this.append = append;
            this.immediateFlush = immediateFlush;
            this.bufferSize = bufferSize;
            this.triggeringPolicy = policy;
            this.rolloverStrategy = strategy;
            this.advertiseURI = advertiseURI;
            this.layout = layout;
        }

        /**
         * Returns the TriggeringPolicy.
         *
         * @return The TriggeringPolicy.
         */
        public TriggeringPolicy getTriggeringPolicy2() {
            return this.triggeringPolicy;
        }

        /**
         * Returns the RolloverStrategy.
         *
         * @return The RolloverStrategy.
         */
        public RolloverStrategy getRolloverStrategy() {
            return this.rolloverStrategy;
        }
    }

    /**
     * Factory to create a RandomAccessFile.
     */
    private static class RandomAccessFileManagerFactory implements ManagerFactory<AmazonRollingRandomAccessFileManager, ManagerData> {

        /**
         * Creates the RollingRandomAccessFileManager.
         *
         * @param name    The name of the entity to manage.
         * @param data The data required to create the entity.
         * @return The RollingRandomAccessFileManager
         */
        @Override
        public AmazonRollingRandomAccessFileManager createManager(final String name, final ManagerData data) {
            return openFile(name, data);
        }

        private AmazonRollingRandomAccessFileManager openFile(final String name, final ManagerData data) {
            // The pattern is resolved at creation time, so the file opened is the one for the
            // current period.
            String resolvedPath = resolvePath(data.fileName);
            File file = new File(resolvedPath);
            File parent = file.getParentFile();

            // If the directories cannot be made, opening the RandomAccessFile below throws, and
            // the factory returns null.
            if (null != parent && !parent.exists()) {
                parent.mkdirs();
            }

            // In overwrite mode the old file is removed first. It is truncated again after
            // opening, which also covers a delete that did not succeed.
            if (!data.append) {
                file.delete();
            } else if (data.layout instanceof ExistingFileRepairer) {
                ExistingFileRepairer repairer = (ExistingFileRepairer) data.layout;
                AppendContext appendToExistingFileContext = new AppendContext(data.fileName, data.getConfiguration(), data.layout);
                try {
                    repairer.repairFile(file, appendToExistingFileContext);
                } catch (Exception e) {
                    // Any exception from the repairer causes the whole file to be deleted. Because
                    // this happens before size, time and writeHeader are computed, the file is
                    // then treated as new: size 0, current time, and a header is written.
                    LOGGER.error("Cannot append to existing log file '{}' safely. Truncating malformed data.", resolvedPath);
                    file.delete();
                }
            }

            // This seeds the manager's byte count. Appending to a 4096-byte file starts at 4096,
            // while overwrite mode always starts at 0.
            final long size = data.append ? file.length() : 0;
            // This file time is what TimeBasedTriggeringPolicy.initialize uses to compute the
            // first rollover boundary. An existing file uses its last-modified time, so an old
            // file can trigger a rollover on the first event.
            final long time = file.exists() ? file.lastModified() : System.currentTimeMillis();

            // A header goes only into files that start empty: either overwrite mode, or an append
            // target that does not exist, including one deleted after a failed repair.
            final boolean writeHeader = !data.append || !file.exists();
            RandomAccessFile raf = null;
            try {
                // Mode "rw" creates the file if it is absent.
                raf = new RandomAccessFile(resolvedPath, "rw");
                if (data.append) {
                    final long length = raf.length();
                    AmazonRollingRandomAccessFileManager.LOGGER.trace("RandomAccessFile {} seek to {}", resolvedPath, length);
                    // Positions writes after the existing content so that appended events do not
                    // overwrite it.
                    raf.seek(length);
                } else {
                    AmazonRollingRandomAccessFileManager.LOGGER.trace("RandomAccessFile {} set length to 0", resolvedPath);
                    raf.setLength(0);
                }
                // Writing goes through the RandomAccessFile. The output stream argument is a null
                // stream, and the registry name is passed as the manager's file name.
                return new AmazonRollingRandomAccessFileManager(data.getLoggerContext(), raf, name, data.fileName, NullOutputStream.NULL_OUTPUT_STREAM, data.append,
                        data.immediateFlush, data.bufferSize, size, time, data.triggeringPolicy, data.rolloverStrategy, data.advertiseURI,
                        data.layout, writeHeader);
            } catch (final IOException ex) {
                // On an IOException the partly opened file is closed, and null is returned through
                // acquire to the caller.
                AmazonRollingRandomAccessFileManager.LOGGER.error("Cannot access RandomAccessFile  " + ex, ex);
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (final IOException e) {
                        AmazonRollingRandomAccessFileManager.LOGGER.error("Cannot close RandomAccessFile {}", resolvedPath, e);
                    }
                }
            }
            return null;
        }
    }
}
