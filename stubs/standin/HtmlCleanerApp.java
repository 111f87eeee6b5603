/* Stand-in for the native HTML cleaner (htmlcleanerapp), an outside program that is not here.
 * Usage: FILES_JSON [OUTPUT_DIR] [--stamp-amzn-src-id-to-html-id]. FILES_JSON is the manifest
 * EpubHtmlCleaner writes ({"input_files": [...], "output_files": [...], "ncx_files": [{"input",
 * "output", "deleteInput"}]}); each HTML file is cleaned into its output and each NCX has its
 * broken links removed, by the project's own Jsoup cleaner (HtmlCleanerPipeline, NcxLinkCleaner),
 * and OUTPUT_DIR gets srcIdInfo.json and htmlcleanermetrics.json. Exit 0, or 101 when the
 * manifest cannot be read. Run by bin/htmlcleanerapp. */
package standin;

import com.amazon.html.cleaner.steps.CleanerReport;
import com.amazon.html.cleaner.steps.HtmlCleanerPipeline;
import com.amazon.ncx.clean.NcxLinkCleaner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public class HtmlCleanerApp {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage: htmlcleanerapp <files.json> [<output dir>] [--stamp-amzn-src-id-to-html-id]");
            System.exit(2);
        }
        JSONObject manifest;
        try {
            manifest = new JSONObject(new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("Cannot read " + args[0] + ": " + e.getMessage());
            System.exit(101);
            return;
        }
        CleanerReport report = new CleanerReport();
        HtmlCleanerPipeline pipeline = new HtmlCleanerPipeline(report);
        JSONArray inputs = manifest.optJSONArray("input_files");
        JSONArray outputs = manifest.optJSONArray("output_files");
        for (int i = 0; inputs != null && i < inputs.length(); i++) {
            pipeline.cleanFile(inputs.getString(i), outputs.getString(i));
        }
        NcxLinkCleaner ncxCleaner = new NcxLinkCleaner(report);
        JSONArray ncxFiles = manifest.optJSONArray("ncx_files");
        for (int i = 0; ncxFiles != null && i < ncxFiles.length(); i++) {
            JSONObject pair = ncxFiles.getJSONObject(i);
            ncxCleaner.clean(pair.getString("input"), pair.getString("output"), pair.optBoolean("deleteInput"));
        }
        if (args.length > 1 && !args[1].startsWith("--")) {
            new File(args[1]).mkdirs();
            report.writeHtmlInfoJson(new File(args[1], "srcIdInfo.json").getPath());
            report.writeMetricsJson(new File(args[1], "htmlcleanermetrics.json").getPath());
        }
    }
}
