package norvora.util.resources;

/**
 * Reads the settings of the application from the JVM system properties.
 */
public final class Configuration {

  /**
   * @param name
   * The name of the setting.
   *
   * @return true when the system property of that name is "true".
   */
  public static boolean getBooleanProperty(String name) {
    return Boolean.getBoolean(name);
  }

  private Configuration() {
  }
}
