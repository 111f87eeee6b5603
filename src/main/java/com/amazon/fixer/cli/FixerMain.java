/*
 * Command-line entry point that parses options, sets up console logging, loads the input into a
 * document model, applies the chosen style fixups, and writes the model to the output path. run
 * fixes the order of these steps: options must be valid before anything else runs, and logging is
 * configured before the model is loaded. The same model instance is passed to the fixer and then
 * to the serializer. selectFixups turns the boolean option flags into the list of fixup types
 * handed to StyleFixer. The tmpdir option is used as the content title on load and as the book id
 * on save.
 */
package com.amazon.fixer.cli;

import com.cli.args.ArgumentParser;
import com.amazon.kfx.serdes.ConversionSettings;
import com.amazon.kfx.serdes.ContentInfo;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorderImpl;
import com.amazon.adapter.activity.ActivityFactory;
import com.amazon.svg.element.ElementLoader;
import com.amazon.svg.element.ElementResolver;
import com.amazon.factory.DeserializerFactory;
import com.amazon.factory.SerializerFactory;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.Q.style.FixupType;
import com.amazon.Q.style.StyleFixer;
import com.amazon.fixer.state.FixerState;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

public class FixerMain {

    /**
     * Main function
     * @param args command line args.
     * @throws Exception thrown in event of an error.
     */
    public static void run(String[] args) throws Exception {
        // options is given to the parser together with args, and isValid reads its fields right
        // after, so it must exist before the parser is built.
        FixerOptions options = new FixerOptions();
        ArgumentParser parser = new ArgumentParser(options, args);

        // handle requests for usage
        if (!options.isValid()) {
            parser.printUsage();
            // Exits with status 1 when a required path is missing or no fix flag is set, so none
            // of the later steps run on incomplete options.
            System.exit(1);
        }
        // Configure logging
        ConfigurationBuilder<BuiltConfiguration> configurationBuilder =
                ConfigurationBuilderFactory.newConfigurationBuilder();
        // Verbose only raises the configuration status level to DEBUG; the root logger below stays
        // at INFO either way.
        if(options.verbose) {
            configurationBuilder.setStatusLevel(Level.DEBUG);
        } else {
            configurationBuilder.setStatusLevel(Level.INFO);
        }

        // All output goes to standard out with a level-then-message pattern, for example "INFO
        // Skipping finder for margins".
        AppenderComponentBuilder consoleAppender = configurationBuilder.newAppender("Stdout", "CONSOLE").
                addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT);
        consoleAppender.add(configurationBuilder.newLayout("PatternLayout")
                .addAttribute("pattern", "%level %m%n"));
        configurationBuilder.add(consoleAppender);

        // Log4j's own loggers write at DEBUG to the same appender; additivity false stops them
        // from also reaching the root logger and printing each line twice.
        configurationBuilder.add(configurationBuilder.newLogger("org.apache.logging.log4j", Level.DEBUG).
                add(configurationBuilder.newAppenderRef("Stdout")).
                addAttribute("additivity", false));

        configurationBuilder.add(configurationBuilder.newRootLogger(Level.INFO).
                add(configurationBuilder.newAppenderRef("Stdout")));

        // Applies the built configuration; nothing is logged through it before this call.
        Configurator.initialize(configurationBuilder.build());

        ElementLoader loader = DeserializerFactory.createDeserializer();
        ContentInfo contentInfo = new ContentInfo();
        contentInfo.setLanguage("KindleConversion");
        contentInfo.setTitle(options.tmpDir);
        // This model is the one shared object of the run: the fixer and the serializer both
        // receive this same instance.
        DocumentModel model = loader.load(options.input, contentInfo);
        List<FixupType> fixups = selectFixups(options);
        FixerState fixerState = new FixerState();
        StyleFixer fixer = new StyleFixer(model, fixerState, new MetricsRecorderImpl(MetricName.HTML_2YJ_SUCCESS),
                ActivityFactory.createDefault());
        // The list is never empty here because isValid requires at least one fix flag.
        fixer.applyFixups(fixups);
        ElementResolver resolver = SerializerFactory.createSerializer();
        ConversionSettings conversionSettings = new ConversionSettings();
        conversionSettings.setResourcePath("KindleConversion");
        conversionSettings.setBookId(options.tmpDir);
        // The tmp directory becomes the book id, matching the title it was given on load.
        resolver.resolve(model, options.output, conversionSettings);
    }

    /**
     * Adds one fixup per enabled flag in a fixed order: font family, font size, line height, font
     * color, color. For example, -fixfontsize -fixcolor yields [FONT_SIZE_FIXUP, COLOR_FIXUP].
     */
    private static List<FixupType> selectFixups(FixerOptions fixerOptions) {
        List<FixupType> fixups = new ArrayList<FixupType>();
        if( fixerOptions.fixFontFamily ) {
            fixups.add(FixupType.FONT_FAMILY_FIXUP);
        }
        if( fixerOptions.fixFontSize ) {
            fixups.add(FixupType.FONT_SIZE_FIXUP);
        }
        if( fixerOptions.fixLineHeight ) {
            fixups.add(FixupType.LINE_HEIGHT_FIXUP);
        }
        if( fixerOptions.fixFontColor ) {
            fixups.add(FixupType.FONT_COLOR_FIXUP);
        }
        if( fixerOptions.fixColor ) {
            fixups.add(FixupType.COLOR_FIXUP);
        }
        return fixups;
    }

}
