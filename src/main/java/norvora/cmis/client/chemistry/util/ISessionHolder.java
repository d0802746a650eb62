package norvora.cmis.client.chemistry.util;

import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.commons.enums.BindingType;

/**
 * Holds the open session with a CMIS repository.
 */
public interface ISessionHolder {

  /**
   * @return the OpenCMIS session with the repository.
   */
  public Session session();

  /**
   * @return the binding the session talks to the repository over.
   */
  public BindingType bindingType();
}
