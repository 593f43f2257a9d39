package jsonfactory;

/** Makes an empty instance of a collection type for the JSON reader. */
public interface ObjectFactory {
  Object createEnumSet();
}
