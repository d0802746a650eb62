package norvora.util.type;

import java.lang.annotation.Documented;

/**
 * Marks the access level of an API.
 */
@Documented
public @interface AccessLevel {

  /**
   * @return the access level.
   */
  AccessLevelType value();
}
