package norvora.core.impl;

/**
 * Names of the settings read through Configuration.
 */
public final class EnvVars {

  /**
   * When true, uploads default to the object type NorvoraDocument.
   */
  public static final String ENV_CMS_METADATA_ENABLED =
    "norvora.cms.metadata.enabled";

  private EnvVars() {
  }
}
