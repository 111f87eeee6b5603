/*
 * Command-line entry point that parses arguments and runs the matching position-map generator. The
 * first three arguments, after marked arguments are stripped, are the YJ path, a temp directory
 * and a language. Each later argument is matched by its digest against constants to turn on a
 * flag, and some flags also take the paths that follow them. The temp directory is wiped and
 * recreated, then the combined, MOBI7-only or MOBI8-only generator runs depending on which paths
 * were given. Timing metrics go to metrics.json on success; on failure an error is logged and a
 * post conversion report is written to the temp directory before the exception is rethrown.
 */
package com.amazon.kcfpositionmapcreator.core;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsProvider;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.epub2.TextUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.kfx.BookHelper;
import com.amazon.kcfpositionmapcreator.layout.ContentTypeSettings;
import com.amazon.kcfpositionmapcreator.model.PositionMapConstants;
import com.amazon.kcfpositionmapcreator.util.ConverterSettings;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.logging.report.ReportWriter;
import com.amazon.yj.i.args.EncodedArgsUtil;

import java.io.File;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.BasicConfigurator;

/**
 * Main application class to generate position map.
 */

public class KCFPositionMapCreatorApp {

    static {
        // Runs once at class load and attaches a console appender to the log4j root logger before
        // main starts.
        BasicConfigurator.configure();
    }

    // hashes of the optional argument names
    private static final String MOBI8_ARG = "707d7be60a58b0ffbe7a8052392f1b67";
    private static final String MOBI7_M8_MAP_ARG = "fd9e753fbabafe6b98e05581cf598887";
    private static final String SAMPLE_ARG = "88ce55e68286f795ba6d5fcebbc39ec5";
    private static final String MOBI7_ARG = "4b0fe1fd17249cd1cfae2f216cf6e4f";
    private static final String LANGUAGE_SPREAD_ARG = "7520176b691554d1915481083751cff4";

    public static final String METRICS_FILE_NAME = "metrics.json";
    /**
     * Assigned in main after the temp directory exists; writeMetrics depends on that assignment.
     */
    private static MetricsRecorder metrics;

    protected static final Logger2 logger = MessageLoaderFactory.getInstance();


    public static void main(String[] input) throws Exception {
        // The remaining array must hold at least the three positional arguments; fewer prints
        // usage, when enabled, and fails.
        String[] args = EncodedArgsUtil.removeMarkedArgs(input);
        if (args.length < 3) {
            printUsage();
            throw new IllegalArgumentException("Mandatory arguments were not passed");
        }

        String yjFilePath = args[0];
        String tempDirectoryPath = args[1];
        String language = args[2];
        boolean isSample = false;
        boolean isLanguageSpread = false;
        String mobi7FilePath = null;
        String yjM7PosMapFilePath = null;
        String mobi8FilePath = null;
        String yjM8PosMapFilePath = null;
        String m7M8PosMapFilePath = null;
        String reportErrorMessage = null;
        boolean reportThrown = false;
        boolean debugMobi7 = false;
        File tempDirFile = new File(tempDirectoryPath);
        // cleanup output folder
        FileUtils.deleteQuietly(tempDirFile);
        if (!tempDirFile.mkdirs()) {
            throw new Exception("failed to create temp directory" + tempDirFile.getAbsolutePath());
        }
        // Failures before this try, such as a bad temp directory, skip the report written in
        // finally.
        metrics = MetricsProvider.getMetrics(MetricName.POSMAP_METRICS_PREFIX);
        try {

            // Flags that take values advance index themselves; a flag at the very end throws
            // ArrayIndexOutOfBoundsException, which the catch reports. Arguments matching no
            // digest are ignored.
            for (int index = 3; index < args.length; index++) {
                String arg = TextUtil.md5Hex(args[index]);

                if (MOBI8_ARG.equals(arg)) {
                    mobi8FilePath = args[++index];
                    yjM8PosMapFilePath = args[++index];
                    Validate.notBlank(mobi8FilePath, "mobi8FilePath is null but it should not be");
                    Validate.notBlank(yjM8PosMapFilePath, "yjM8PosMapFilePath is null but it should not be");
                } else if (MOBI7_M8_MAP_ARG.equals(arg)) {
                    m7M8PosMapFilePath = args[++index];
                    Validate.notBlank(m7M8PosMapFilePath, "m7M8PosMapFilePath is null but it should not be");
                } else if (SAMPLE_ARG.equals(arg)) {
                    isSample = true;
                } else if (LANGUAGE_SPREAD_ARG.equals(arg)) {
                    isLanguageSpread = true;
                } else if (MOBI7_ARG.equals(arg)) {
                    debugMobi7 = true;
                    mobi7FilePath = args[++index];
                    yjM7PosMapFilePath = args[++index];
                    Validate.notBlank(yjM7PosMapFilePath, "yjM7PosMapFilePath is null but it should not be");
                    Validate.notBlank(mobi7FilePath, "mobi7FilePath is null but it should not be");
                }
            }

            // A sample needs at least one MOBI path; a non-sample needs MOBI7, so the MOBI8-only
            // branch below is reachable only for samples, and the case with neither path never
            // reaches the generators.
            if (isSample) {
                if (StringUtils.isBlank(mobi7FilePath) && StringUtils.isBlank(mobi8FilePath)) {
                    throw new IllegalArgumentException("if sample is specified one of mobi7 or  mobi 8 must be given");
                }
            } else {
                Validate.notBlank(mobi7FilePath, "if sample is not given then mobi7FilePath is must");
            }

            ConverterSettings.configure(false, tempDirectoryPath);
            ContentTypeSettings mapConfig = buildMapConfig(yjFilePath, language, isLanguageSpread);
            boolean isFixedLayout = BookHelper.isFixedLayoutPath(yjFilePath, isLanguageSpread);
            // generate Position Map based on the argument passed
            System.setProperty("libmobi8sdkjni","/apollo/env/YJConversionTools/lib/libmobi8sdkjni.so");

            long generationStartTimeInMillis = System.currentTimeMillis();
            // With both paths, only the combined generator's generate() is called; it is handed
            // both creators.
            if (mobi7FilePath != null && mobi8FilePath != null) {
                // generate YJ -> KF7 and YJ -> KF8 together
                Mobi7OffsetMapCreator mobi7OffsetMapCreator = new Mobi7OffsetMapCreator(yjFilePath, mobi7FilePath,
                        yjM7PosMapFilePath, mapConfig, isSample, isFixedLayout);
                Mobi8OffsetMapCreator mobi8OffsetMapCreator = new Mobi8OffsetMapCreator(yjFilePath, mobi8FilePath,
                        yjM8PosMapFilePath, mapConfig, isSample, isFixedLayout);
                CombinedPositionMapGenerator combinedPositionMapGenerator =
                        new CombinedPositionMapGenerator(yjFilePath,
                                mapConfig, mobi7OffsetMapCreator, mobi8OffsetMapCreator, isFixedLayout);
                combinedPositionMapGenerator.generate();
            } else if (mobi7FilePath != null) {
                // only generate YJ -> KF7
                Mobi7OffsetMapCreator mobi7OffsetMapCreator = new Mobi7OffsetMapCreator(yjFilePath, mobi7FilePath,
                        yjM7PosMapFilePath, mapConfig, isSample, isFixedLayout);
                mobi7OffsetMapCreator.generate();
            } else if (mobi8FilePath != null) {
                // only generate YJ -> KF8
                System.out.println("Generating Position map between Canonical YJ and Mobi8");
                Mobi8OffsetMapCreator mobi8OffsetMapCreator = new Mobi8OffsetMapCreator(yjFilePath, mobi8FilePath,
                        yjM8PosMapFilePath, mapConfig, isSample, isFixedLayout);
                mobi8OffsetMapCreator.generate();

            }
            long generationEndTimeInMillis = System.currentTimeMillis();
            // Measures only the generation step, not argument parsing or config building.
            metrics.setTime(MetricName.POSITION_MAP,
                    (generationEndTimeInMillis - generationStartTimeInMillis));
            // Metrics are written only on success; the failure path writes the report instead.
            writeMetrics(tempDirectoryPath);
            System.out.println("done");

        } catch (Exception ex) {
            // getMessage may be null, which then reaches the logger calls in finally.
            reportErrorMessage = ex.getMessage();
            reportThrown = true;
            throw ex;
        } finally {
            // on failure, log the error and write the post conversion report
            if (reportThrown) {
                // A MOBI7-only failure logs the message at debug level with a fixed error; every
                // other case puts the message into the error entry.
                if (mobi7FilePath != null && mobi8FilePath == null) {
                    logger.debug(MessageCode.YJ_POSITION_MAP_DEBUG_MOBI7, reportErrorMessage);
                    logger.error(MessageCode.YJ_POSITION_MAP_ERROR_MOBI7);
                } else {
                    logger.error(MessageCode.YJ_POSITION_MAP_ERROR, new String[]{reportErrorMessage});
                }
                ReportWriter.write(logger, tempDirFile.getAbsolutePath(),
                        PositionMapConstants.POST_CONVERSION_REPORT_FILE);
            }
        }
    }
    /**
     * Prints nothing unless the AMZN_INTERNAL_PRINT_USAGE environment variable is exactly "true"
     * and both the key and IV variables are set. It decrypts the embedded AES-GCM text with the
     * Base64-decoded key and IV and prints the result.
     */
    private static void printUsage() {
        boolean printUsage = "true".equals(
                System.getenv().get("AMZN_INTERNAL_PRINT_USAGE"));

        if( !printUsage) return;

        try {
            String encryptionKey = System.getenv().get("AMZN_INTERNAL_PRINT_USAGE_ENCRYPTION_KEY");
            String initVector = System.getenv().get("AMZN_INTERNAL_PRINT_USAGE_INIT_VECTOR");

            if (encryptionKey == null || initVector == null) return;

            byte[] keyBytes = Base64.getDecoder().decode(encryptionKey);
            byte[] ivBytes = Base64.getDecoder().decode(initVector);

            SecretKey key = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");
            // 128 is the GCM authentication tag length in bits; a wrong key or IV fails tag
            // verification in doFinal.
            GCMParameterSpec ivSpec = new GCMParameterSpec(128, ivBytes); // 128-bit auth tag
            SecretKeySpec secretKey = new SecretKeySpec(key.getEncoded(), "AES");

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            byte[] encryptedUsage = DatatypeConverter.parseHexBinary("302864BCF1DED78F735C95"+
                    "5A57B89FE472E3149A67F07079B57C2C75E5E5999C3674609FFE5A8C7689A669FB174E36C977DF3"+
                    "5099B9A871DC9FD79F6D52EF64B23E40823DBCFBF34045BB0366B500C97A78936E7C3BD627144C7CC"+
                    "46ED8133335AEA557EBC9798FFAA0ABD6ED6ACC7E9251ABEB9B95"+"96F2530888314EDEF8A985BE76E7C5C82BAD6"+
                    "9F9173E0E5781062E2877186F532E02E0DA4C2DF069343B15F591FDB6F6FCB5ADB59AC1D6291D8BB"+
                    "91FCC381B129049716EE3938E7EE915B57961047EB80A068C6863D43EFC2A9DA4233C91BE7438DC2B"+
                    "31585EDD6E4EA8AB2A65DF18107F5A0A8AD1AAC2951BA9154B41C2AAAA6DFC2B8FC07FA498FC34F0C1"+
                    "9BF2B1195A3D97D9216541D8C1B7AF20A9D49479792CBD50940CE1786D92CB4D0C4C2B876270AA68E0AF"+
                    "5D15E5FF87C95A32F31C220E4B5D3944562FBAFC7AD53EB5A179F9B88BE71DB");

            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            String output = new String(cipher.doFinal(encryptedUsage), "UTF-8");
            System.out.println(output);
        }
        catch(Exception e){
            // Any decryption failure ends the JVM with status 1, so main's
            // IllegalArgumentException is never thrown in that case.
            System.exit(1);
        }
    }

    /**
     * Method that builds and returns the content type settings.
     *
     * @param yjFilePath     the yj file path
     * @param language       the language code
     * @param isLanguageSpread true if language spread book.
     * @return map config
     */
    private static ContentTypeSettings buildMapConfig(String yjFilePath, String language, boolean isLanguageSpread)
            throws PositionMapException {
        // Opens the YJ book to decide between fixed-layout and reflowable settings; strict mode is
        // set from isLanguageSpread and later passed to KfxPositionMapIterator.
        Validate.notBlank(yjFilePath, "yjFilePath is null but it should not be");
        Validate.notBlank(language, "language is null but it should not be");

        boolean isSupportedLanguage = isSupportedLanguage(language);
        String layout = BookHelper.isFixedLayoutBook(BookHelper.openBook(yjFilePath, isLanguageSpread))
                ? PositionMapConstants.FIXED_LAYOUT : PositionMapConstants.REFLOWABLE;
        ContentTypeSettings config = new ContentTypeSettings(layout);
        config.setEnabled(isSupportedLanguage);
        config.setStrictMode(isLanguageSpread);
        return config;
    }

    /**
     * Returns true for every input, so setEnabled always receives true.
     */
    private static boolean isSupportedLanguage(String language) {
        return true;
    }
    private static void writeMetrics(String tempDirectoryPath) {
        // Joined with '/', giving for example tmp/metrics.json for a temp directory named tmp.
        String metricsFilePath = tempDirectoryPath + '/' + METRICS_FILE_NAME;
        metrics.writeToFile(metricsFilePath);
    }
}
