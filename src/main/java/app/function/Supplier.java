package app.function;

/** Gives a value when asked. */
public interface Supplier {
  Object invoke();
}
