package app.result;

/** A result that is already known. */
public final class ImmediateResult {

  public final Object value;

  public ImmediateResult(Object value) {
    this.value = value;
  }
}
