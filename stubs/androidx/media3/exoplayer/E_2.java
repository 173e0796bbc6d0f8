// Plain stand-in for a shrunk media player, which no registry here serves: it keeps its
// skip-silence flag (b0_3) and queues the events sent to its listeners (n).
package androidx.media3.exoplayer;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class E_2 {
  public boolean b0_3;

  public final ListenerQueue n = new ListenerQueue();

  public static final class ListenerQueue {
    public final List<Pair<Integer, Object>> queued = new ArrayList<>();

    public void e(int eventFlag, Object event) {
      queued.add(Pair.create(eventFlag, event));
    }
  }
}
