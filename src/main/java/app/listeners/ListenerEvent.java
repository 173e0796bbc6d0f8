package app.listeners;

/** What is sent to one listener's value. */
public interface ListenerEvent {
  void invoke(Object value);
}
