/*
 * Collects the raster requests assigned to one RasterizerEngine, along with the script report for
 * that batch. Requests keep insertion order until sortRequests orders them by source file, and
 * toJson writes them as an array under the workList key.
 */
package com.amazon.rasterizer.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.amazon.rasterizer.RasterizerEngine;

import org.json.JSONObject;

public class WorkList {
  private static final String WORK_LIST_KEY = "workList";

  private final RasterizerEngine owner;
  private final List<RasterRequest> requests;
  private RasterScriptReport report = new RasterScriptReport();

  public WorkList(RasterizerEngine owner) {
    this.owner = owner;
    this.requests = new ArrayList<>();
  }

  public void addRequest(RasterRequest req) {
    requests.add(req);
  }

  public RasterizerEngine getOwner() {
    return owner;
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    // An empty list never calls append, so the result is an empty object with no workList key.
    for (RasterRequest req : requests) {
      json.append(WORK_LIST_KEY, req.toJson());
    }
    return json;
  }

  public void sortRequests() {
    Collections.sort(this.requests, new Comparator<RasterRequest>() {
      public int compare(RasterRequest o1, RasterRequest o2) {
        String f1 = o1.getSourceFile();
        String f2 = o2.getSourceFile();
        // Null source files sort last, so ["b", null, "a"] becomes ["a", "b", null].
        if (f1 == null && f2 == null) return 0;
        else if (f1 == null) return 1;
        else if (f2 == null) return -1;
        else return f1.compareTo(f2);
      }
    });
  }

  public List<RasterRequest> getRequests() {
    return requests;
  }

  public void setReport(RasterScriptReport report) {
    this.report = report;
  }

  public RasterScriptReport getReport() {
    return report;
  }
}
