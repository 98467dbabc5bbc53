/*
 * Measures how long an image request takes, from submit until the final image is set, and passes
 * the milliseconds to an optional callback.
 */
package image.timing;

import android.graphics.drawable.Animatable;

import image.listener.BaseRequestListener;

public class LoadTimingListener extends BaseRequestListener {

  private TimingCallback listener;
  private long submitTimeMs = -1;
  private long finishTimeMs = -1;

  public LoadTimingListener(TimingCallback listener) {
    this.listener = listener;
  }

  @Override
  public void onSubmit(String id, Object callerContext) {
    submitTimeMs = System.currentTimeMillis();
  }

  @Override
  public void onFinalImageSet(
      String id, Object imageInfo, Animatable animatable) {
    finishTimeMs = System.currentTimeMillis();
    // If onSubmit never ran, submitTimeMs is still -1, and the reported value is the current time
    // plus one.
    if (listener != null) {
      listener.onTiming(finishTimeMs - submitTimeMs);
    }
  }
}
