package com.amazon.adapter.activity.task;

import app.workflow.Listener;
import com.amazon.adapter.workflow.activity.transform.ActivityMessage;
import com.amazon.adapter.transform.Splitter;

public abstract class SingleInputWorker extends BaseActivity implements Splitter {

  @Override
  public void execute(final Object o, final Listener listener) throws Exception {
    try {
      listener.onStart(split((ActivityMessage) o));
    } catch (Exception e) {
      listener.onComplete(e);
    } catch (Error e) {
      listener.onComplete(new RuntimeException(e));
    }
  }
}
