package com.amazon.adapter.activity.task;

import app.workflow.Listener;
import com.amazon.adapter.workflow.activity.transform.ActivityMessage;
import com.amazon.adapter.transform.Transformer2;

public abstract class SingleInputActivity extends BaseActivity implements Transformer2 {

  @Override
  public abstract ActivityMessage transform(ActivityMessage activityMessage) throws Exception;

  @Override
  public void execute(final Object o, final Listener listener) {
    try {
      listener.onStart(transform((ActivityMessage) o));
    } catch (Exception e) {
      listener.onComplete(e);
    } catch (Error e) {
      listener.onComplete(new RuntimeException(e));
    }
  }

}
