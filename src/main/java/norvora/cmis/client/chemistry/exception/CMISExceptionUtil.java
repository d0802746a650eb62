/*
 * Converts every exception into a thrown AppException, so callers route all failures through one
 * method.
 */
package norvora.cmis.client.chemistry.exception;

import norvora.message.CMSINFRASTRUCTURE;
import norvora.util.exception.AppException;

public class CMISExceptionUtil {
  /**
   * Never returns normally; null yields the generic CMIS error with no cause.
   */
  public static void unhandled(Exception e) throws AppException {
    if (null == e) {
      throw new AppException(CMSINFRASTRUCTURE.ERR_GENERIC_CMIS);
    } else if (e instanceof AppException) {
      throw (AppException) e;
    } else {
      throw new AppException(CMSINFRASTRUCTURE.ERR_GENERIC_CMIS, e);
    }
  }
}
