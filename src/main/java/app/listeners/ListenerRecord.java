package app.listeners;

/** One registered listener: its value, its owner, and whether it was removed or reached. */
public final class ListenerRecord {

  public final Object value;

  public final Owner owner;

  public volatile boolean removed;

  public volatile boolean dispatched;

  public ListenerRecord(Object value, Owner owner) {
    this.value = value;
    this.owner = owner;
  }

  public interface Owner {
    void onChanged(int version);
  }
}
