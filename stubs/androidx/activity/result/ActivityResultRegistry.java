// Stand-in for androidx's activity result registry under a shrunk build's field names, which no
// registry here serves: request codes to keys (a), launched keys (d), callbacks by key (e), results
// kept for a later callback (f) and pending raw results (g).
package androidx.activity.result;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityResultRegistry {
  public final Map<Integer, String> a = new HashMap<>();

  public final List<String> d = new ArrayList<>();

  public final Map<String, CallbackHolder> e = new HashMap<>();

  public final Map<String, Object> f = new HashMap<>();

  public final Map<String, Object> g = new HashMap<>();

  /**
   * Hands the result to the callback of requestCode's key if that key was launched, or keeps it
   * under the key when there is no callback; false for an unknown request code.
   */
  public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
    String key = a.get(requestCode);
    if (key == null) {
      return false;
    }
    Result result = new Result(resultCode, data);
    CallbackHolder holder = e.get(key);
    if (holder != null && holder.callback != null) {
      if (d.remove(key)) {
        holder.callback.onActivityResult(result);
      }
    } else {
      g.remove(key);
      f.put(key, result);
    }
    return true;
  }

  public interface Callback {
    void onActivityResult(Object result);
  }

  public static final class CallbackHolder {
    public final Callback callback;

    public CallbackHolder(Callback callback) {
      this.callback = callback;
    }
  }

  public static final class Result {
    public final int resultCode;

    public final Intent data;

    public Result(int resultCode, Intent data) {
      this.resultCode = resultCode;
      this.data = data;
    }
  }
}
