package outcome;

/** The outcome of an operation that failed, with its error. */
public final class Outcomes {
  public final Throwable error;

  /**
   * Private, so failure is the only way to make one.
   */
  private Outcomes(Throwable error) {
    this.error = error;
  }

  public static Outcomes failure(Throwable error) {
    return new Outcomes(error);
  }
}
