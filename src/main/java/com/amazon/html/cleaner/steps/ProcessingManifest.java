/*
 * Holds the html and ncx file pairs for one cleaning run and serializes them for the native
 * cleaner. File pairs live in two parallel lists and ncx pairs in three, and each add call appends
 * to all of its lists together, so index i refers to one pair. The in-process path reads the pairs
 * back by index, and toJson writes the same data as JSON.
 */
package com.amazon.html.cleaner.steps;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The input and output files to be processed by the html cleaner.
 */
public class ProcessingManifest {

  private List<String> inputFiles;
  private List<String> outputFiles;

  private List<String> ncxInputs;
  private List<String> ncxOutputs;
  /**
   * Third parallel ncx list; addItemPair sets it to true when the ncx input is the cleaned .html
   * output of an html pair.
   */
  private List<Boolean> ncxDeleteInput;

  public ProcessingManifest() {
    inputFiles = new ArrayList<String>();
    outputFiles = new ArrayList<String>();
    ncxInputs = new ArrayList<String>();
    ncxOutputs = new ArrayList<String>();
    ncxDeleteInput = new ArrayList<Boolean>();
  }

  public void addFilePair(String input, String output) {
    inputFiles.add(input);
    outputFiles.add(output);
  }

  public void addNcxPair(String input, String output, boolean deleteInput) {
    ncxInputs.add(input);
    ncxOutputs.add(output);
    ncxDeleteInput.add(deleteInput);
  }

  /**
   * Writes the keys ncx_files, input_files and output_files; each ncx entry is an object with
   * input, output and deleteInput, e.g. nav.html, nav.ncx and true. On any exception it prints the
   * stack trace and returns null.
   */
  public String toJson() {
    JSONObject jsonObj = new JSONObject();
    JSONArray inputArr = new JSONArray();
    JSONArray outputArr = new JSONArray();
    JSONArray ncxFileArr = new JSONArray();

    try {
      for(String inp : inputFiles) {
        inputArr.put((Object) inp);
      }

      for(String outp : outputFiles) {
          outputArr.put((Object) outp);
      }

      for(int i=0; i<ncxOutputs.size(); i++) {
        JSONObject ncxPair = new JSONObject();
        ncxPair.put("input", ncxInputs.get(i));
        ncxPair.put("output", ncxOutputs.get(i));
        ncxPair.put("deleteInput", ncxDeleteInput.get(i));
        ncxFileArr.put(ncxPair);
      }

      jsonObj.put("ncx_files", ncxFileArr);
      jsonObj.put("input_files", inputArr);
      jsonObj.put("output_files", outputArr);

      return jsonObj.toString();
    } catch(Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Returns the backing list itself, so changes made by the caller change the manifest.
   */
  public List<String> getInputFiles() {
      return inputFiles;
  }

  public List<String> getOutputFiles() {
      return outputFiles;
  }

  public int getInputCount() {
      return inputFiles.size();
  }

  public String getInputFile(int index) {
      return inputFiles.get(index);
  }

  public String getOutputFile(int index) {
      return outputFiles.get(index);
  }

  public int getNcxCount() {
      return ncxInputs.size();
  }

  public String getNcxInput(int index) {
      return ncxInputs.get(index);
  }

  public String getNcxOutput(int index) {
      return ncxOutputs.get(index);
  }

  public Boolean getNcxDeleteInput(int index) {
      return ncxDeleteInput.get(index);
   }
}
