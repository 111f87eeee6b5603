/*
 * Builds a UTF-8 CSV report from the message stores listed in a JSON file. The report holds three
 * fixed intro rows and a header row, then KindleGen errors and warnings, then messages from each
 * ET step. Stores are deserialized through the SDK singleton, and each row gets its first four
 * cells from fillRow. Step messages of publisher origin also get a recommended-fix cell. Step
 * messages of any other origin only set the shared hasEtErrors flag, which convert then turns into
 * one generic row placed before the step rows. When no row was added beyond the intro and header
 * rows, the whole table is replaced by a single success row.
 */
package com.amazon.publisher.messaging.csv;

import com.amazon.kfxconverter.metrics.ConversionStep;
import com.amazon.kfxconverter.util.AppUtils;
import com.amazon.publisher.messaging.ActionableAlert;
import com.amazon.publisher.messaging.ActionableMessage;
import com.amazon.publisher.messaging.MessageDetails;
import com.amazon.publisher.messaging.MessageLocation;
import com.amazon.publisher.messaging.MessageStore;
import com.amazon.publisher.messaging.YJPublisherMessagingSDK;
import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.publisher.messaging.filter.PublisherOnlyChecker;
import com.amazon.publisher.messaging.types.FilenameMatchMode;
import com.amazon.publisher.messaging.types.Severity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCsvConverter {

    /**
     * message and recommendedFix fill the generic ET row, and successMessage is the only cell
     * written when no issue rows exist. All three come from the locale's resource bundle.
     */
    private final String message;
    private final String recommendedFix;
    private final String successMessage;
    private final YJPublisherMessagingSDK sdk;
    /**
     * addEtRows sets this to true, and only the constructor sets it back to false, so on a reused
     * instance it keeps its value across convert calls.
     */
    private boolean hasEtErrors = false;

    /**
     * Uses the "en" bundle.
     */
    public MessageCsvConverter() throws PublisherException {
        this("en");
    }

    public MessageCsvConverter(String locale) throws PublisherException {
        this.sdk = YJPublisherMessagingSDK.getInstance();
        // The bundle name is the fixed prefix plus the locale, so "en" gives
        // ...generic_message_en. getString throws MissingResourceException when a key is absent.
        ResourceBundle messageBundle = ResourceBundle.getBundle("com.amazon.language.resources.generic_message_" + locale);
        if (messageBundle == null) {
            throw new PublisherException("Internal error message bundle not present for locale " + locale);
        }

        this.message = messageBundle.getString("message");
        this.recommendedFix = messageBundle.getString("recommended_fix");
        this.successMessage = messageBundle.getString("success_message");

        hasEtErrors = false;
    }

    public void convert(String inputFile, String outputFile) throws Exception {

        // The input JSON must hold a "messageIonFilePaths" object that maps step names to
        // serialized message store paths. getJSONObject throws JSONException when that object is
        // absent.
        JSONObject messageIonFilePaths = AppUtils.parseFile(inputFile).getJSONObject("messageIonFilePaths");

        CsvTable tableData = new CsvTable();

        addIntroRows(tableData);
        tableData.addRow(createHeaderRow());
        // The table has four rows at this point, three intro rows plus the header, and this count
        // is used later to tell whether any issue rows were added.
        int introAndHeaderRowCount = tableData.getRows().size();

        // The CREATEMOBI store supplies the KindleGen rows, which go directly after the header.
        if (messageIonFilePaths.has(ConversionStep.CREATEMOBI.getValue())) {
            MessageStore providedKindleGenMessageStore = loadStore(messageIonFilePaths.getString(ConversionStep.CREATEMOBI.getValue()));
            addWarningRows(providedKindleGenMessageStore, tableData);
        }
        // Position where the generic ET error row is inserted, ahead of the rows of the ET steps
        int indexToAddEtErrorRow = tableData.getRows().size();

        // Steps are read in this fixed order, which becomes the order of their rows, and entries
        // that are absent or blank are skipped.
        addMessagesByKey(ConversionStep.PROCESSEPUB.getValue(), messageIonFilePaths, tableData);
        addMessagesByKey(ConversionStep.CREATEYJ.getValue(), messageIonFilePaths, tableData);
        addMessagesByKey(ConversionStep.IMGOPTIMISATION.getValue(), messageIonFilePaths, tableData);
        addMessagesByKey(ConversionStep.CREATEPOSMAP.getValue(), messageIonFilePaths, tableData);
        addMessagesByKey(ConversionStep.CREATELOCMAP.getValue(), messageIonFilePaths, tableData);

        // Messages that did not originate from the publisher are reported as one generic row
        // with the bundle's message and recommended fix
        if (hasEtErrors) {
            // For example, with two KindleGen rows the index is 4 + 2 = 6, so the generic row
            // lands after them and ahead of every step row.
            tableData.insertRow(indexToAddEtErrorRow, createEtErrorRow());
        }


        // Reached only when no row was added after the three intro rows and header row.
        if (tableData.getRows().size() == introAndHeaderRowCount) {
            // An inserted generic ET row also counts as an added row, so a run whose step messages
            // all come from other origins gets no success row.
            appendSuccessRow(tableData);
        }

        try {
            // Only IOException is rewrapped, keeping its message as the reason, and any other
            // exception from writing propagates unchanged.
            tableData.writeToFile(outputFile);
        } catch (IOException e) {
            throw new PublisherException("Failed to write into CSV file. Reason=" + e.getMessage());
        }
    }

    /**
     * Adds no rows when the key is missing or its path is null, empty or whitespace as judged by
     * StringUtils.isBlank.
     */
    private void addMessagesByKey(String key, JSONObject messageIonFilePaths, CsvTable tableData) throws PublisherException, JSONException {
        if (!messageIonFilePaths.has(key)) {
            return;
        }

        String filePath = messageIonFilePaths.getString(key);
        if (StringUtils.isBlank(filePath)) {
            return;
        }

        MessageStore messageStore = loadStore(filePath);
        addEtRows(messageStore, tableData);
    }

    private MessageStore loadStore(String filePath) throws PublisherException {
        // Creates a new deserializer on each call.
        return this.sdk.getDeserializerFactory().createDeserializer().deserialize(filePath);
    }

    /**
     * Walks the store once. ERROR messages become "Blocking" rows at once, while WARNING messages
     * are collected and appended afterwards as "Kindlegen Warning" rows, so all errors come before
     * all warnings. Messages of other severities are dropped, and these rows carry only four
     * cells, with no recommended fix.
     */
    private void addWarningRows(MessageStore store, CsvTable tableData) throws PublisherException {
        List<MessageDetails> allMessages = store.getAllMessages();
        List<ActionableAlert> allKindleGenWarnings = new ArrayList();
        for (MessageDetails messageDetails : allMessages) {
            Severity severity = messageDetails.getSeverity();
            if (severity == Severity.WARNING) {
                allKindleGenWarnings.add(messageDetails.getWarningInfo());
            }
            if (severity == Severity.ERROR) {
                CsvRow csvRow = new CsvRow();
                fillRow(csvRow, messageDetails, "Blocking");
                tableData.addRow(csvRow);
            }
        }

        for (ActionableAlert warning : allKindleGenWarnings) {
            CsvRow csvRow = new CsvRow();
            fillRow(csvRow, warning, "Kindlegen Warning");
            tableData.addRow(csvRow);
        }
    }

    /**
     * Each message that passes PublisherOnlyChecker becomes a five-cell "ET Error" row. Any other
     * message adds no row and only sets hasEtErrors.
     */
    public void addEtRows(MessageStore store, CsvTable tableData) throws PublisherException {
        List<MessageDetails> messageDetails = store.getAllMessages();
        for (MessageDetails message : messageDetails) {
            if (PublisherOnlyChecker.isPublisherOnly(message)) {
                CsvRow csvRow = new CsvRow();
                fillRow(csvRow, message, "ET Error");
                fillLocationCells(csvRow, message);
                tableData.addRow(csvRow);
            } else {
                hasEtErrors = true;
            }
        }
    }

    /**
     * Adds exactly one cell, the recommended fix taken from the warning or error info. The cell is
     * empty when that fix is blank or when the severity is neither WARNING nor ERROR.
     */
    private void fillLocationCells(CsvRow csvRow, MessageDetails message) throws PublisherException {
        Severity msgSeverity = message.getSeverity();
        ActionableMessage warningMessage = null;
        if (msgSeverity.equals(Severity.WARNING)) {
            warningMessage = message.getWarningInfo();
        } else if (msgSeverity.equals(Severity.ERROR)) {
            warningMessage = message.getErrorInfo();
        } else {
            csvRow.addEmptyCell();
            return;
        }

        String recommendedFix = warningMessage.getRecommendedFix2();
        if (!StringUtils.isBlank(recommendedFix)) {
            csvRow.addCell(recommendedFix);
        } else {
            csvRow.addEmptyCell();
        }

    }

    /**
     * Always appends exactly four cells: the type label, the message text, the file name and the
     * line number. The severity string is used only when the label is blank, and every caller here
     * passes a label. The line number is filled only for FILENAME_LINE_NO_BASED locations, and a
     * null location gives two empty cells.
     */
    private void fillRow(CsvRow csvRow, MessageDetails messageDetails, String type) throws PublisherException {
        if (StringUtils.isBlank(type)) {
            csvRow.addCell(messageDetails.getSeverity().getStrValue());
        } else {
            csvRow.addCell(type);
        }
        csvRow.addCell(messageDetails.getMessage());
        MessageLocation location = messageDetails.getLocation();
        if (location != null) {
            csvRow.addCell(location.getFileName());
            if (location.getType() == FilenameMatchMode.FILENAME_LINE_NO_BASED) {
                csvRow.addCell(Integer.toString(location.asFileNameLineNumberBasedSourceLocation().getLineNumber()));
            } else {
                csvRow.addEmptyCell();
            }
        } else {
            csvRow.addEmptyCell();
            csvRow.addEmptyCell();
        }
    }

    /**
     * Five columns. fillRow supplies the first four, and only fillLocationCells or
     * createEtErrorRow adds the fifth.
     */
    private CsvRow createHeaderRow() {
        CsvRow row = new CsvRow();
        row.addCell("Type");
        row.addCell("Description");
        row.addCell("Source File");
        row.addCell("Line Number");
        row.addCell("Recommended Fix");
        return row;
    }

    /**
     * One row stands for all messages of other origins together, with the bundle's message and fix
     * and empty file and line cells.
     */
    private CsvRow createEtErrorRow() {
        CsvRow row = new CsvRow();
        row.addCell("ET Error");
        row.addCell(message);
        row.addEmptyCell();
        row.addEmptyCell();
        row.addCell(recommendedFix);
        return row;
    }

    /**
     * The intro and header rows are discarded along with everything else.
     */
    private void appendSuccessRow(CsvTable tableData) {
        // Only the success row remains in the csv file
        CsvRow successRow = new CsvRow();
        tableData.clearRows();
        successRow.addCell(this.successMessage);
        tableData.addRow(successRow);
    }

    private void addIntroRows(CsvTable tableData) {
        CsvRow row1 = new CsvRow();
        row1.addCell("Blocking \u2013 these errors will block the book from ingestion.");
        CsvRow row2 = new CsvRow();
        row2.addCell("Kindlegen warnings \u2013 these warnings may block the book from ingestion so we recommend fixing these issues.");
        CsvRow row3 = new CsvRow();
        row3.addCell("ET Errors \u2013 these errors will cause the book to not have Enhanced typesetting enabled.");
        tableData.addRow(row1);
        tableData.addRow(row2);
        tableData.addRow(row3);
    }
}
