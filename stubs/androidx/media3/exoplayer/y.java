// Stand-in for a shrunk player event, which no registry here serves: the new skip-silence value.
package androidx.media3.exoplayer;

public final class y {
  public final boolean value;

  public y(boolean value) {
    this.value = value;
  }
}
