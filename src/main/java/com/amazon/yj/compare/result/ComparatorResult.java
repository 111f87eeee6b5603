/*
 * Reads the comparator's JSON output file and wraps its integer similarity score in an immutable
 * result. fromJsonFile is the only way to build one, and it logs and records a metric when the
 * file cannot be read or parsed.
 */
package com.amazon.yj.compare.result;

import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.IOUtils;

public class ComparatorResult
{
    private final static Logger2 logger = MessageLoaderFactory.getInstance();
    /**
     * Fetched once, when the class is first loaded, and shared by all calls.
     */
    private final static MetricsRecorder errorReporter = AdapterHolder.getAdapter().getRecorder();
    private final int similarityScore;

    private ComparatorResult(int score)
    {
        this.similarityScore = score;
    }

    public int getSimilarityScore()
    {
        return this.similarityScore;
    }

    /**
     * Returns null when the file cannot be opened or parsed, or when it holds JSON null. The
     * reader is closed once parsing ends.
     */
    public static ComparatorResult fromJsonFile(String path)
    {
        Reader reader = null;
        JsonParser parser = new JsonParser();
        JsonElement element;
        try
        {
            reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
            element = parser.parse(reader);
        }
        catch (JsonIOException | JsonSyntaxException | UnsupportedEncodingException | FileNotFoundException error)
        {
            logger.error(MessageCode.YJ_IMAGE_COMPARATOR_ERROR_WHILE_READING_JSON_FILE, path);
            errorReporter.recordError(MetricName.IMAGE_COMPARATOR_ERROR, MessageCode.YJ_IMAGE_COMPARATOR_ERROR_WHILE_READING_JSON_FILE.name());
            return null;
        }
        finally
        {
            // Runs on success and failure alike; closeQuietly accepts the null reader left when
            // the file cannot be opened.
            IOUtils.closeQuietly(reader);
        }
        if (element instanceof JsonNull)
        {
            return null;
        }
        // Expects a top-level object with an integer member, e.g. {"similarityScore": 87} gives a
        // score of 87; other shapes are not caught here and throw.
        int score = element.getAsJsonObject().get("similarityScore").getAsInt();
        return new ComparatorResult(score);
    }
}
