package norvora.util.type;

/**
 * The access levels that an API can be marked with.
 */
public enum AccessLevelType {
  RESTRICTED
}
