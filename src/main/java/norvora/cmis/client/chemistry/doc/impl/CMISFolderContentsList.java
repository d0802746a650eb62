package norvora.cmis.client.chemistry.doc.impl;

import norvora.cmis.client.chemistry.doc.ICMISFolderContentsList;
import norvora.cmis.client.chemistry.exception.CMISExceptionUtil;
import norvora.cmis.client.chemistry.util.ISessionHolder;
import norvora.cmis.client.chemistry.util.impl.SessionHolder;
import norvora.util.exception.AppException;
import norvora.util.exception.InformationalException;
import norvora.util.type.AccessLevel;
import norvora.util.type.AccessLevelType;

import java.util.ArrayList;
import java.util.List;

import org.apache.chemistry.opencmis.client.api.CmisObject;
import org.apache.chemistry.opencmis.client.api.Folder;
import org.apache.chemistry.opencmis.client.api.ItemIterable;

/**
 * Implementation of the ICMISFolderContentsList interface.
 * 
 * User provides the connection parameters for CMIS.
 * 
 */
@AccessLevel(AccessLevelType.RESTRICTED)
public class CMISFolderContentsList implements ICMISFolderContentsList {

  public CMISFolderContentsList(String propertiesFilePath)
    throws AppException, InformationalException {

    try {
      sessionHolder = new SessionHolder(propertiesFilePath);
    } catch (Exception e) {
      CMISExceptionUtil.unhandled(e);
    }

  }

  /**
   * The holder is stored as given. Nothing is checked or opened here.
   */
  public CMISFolderContentsList(ISessionHolder sessionHolder)
    throws AppException {

    try {
      this.sessionHolder = sessionHolder;
    } catch (Exception e) {
      CMISExceptionUtil.unhandled(e);
    }

  }

  @Override
  public List<CmisObjectDetails> list(String cmisFolderPath)
    throws AppException, InformationalException {

    // An empty folder yields an empty list.
    List<CmisObjectDetails> detailsList = new ArrayList<CmisObjectDetails>();
    try {
      Folder folder = getCmisFolder(cmisFolderPath);
      ItemIterable<CmisObject> children = folder.getChildren();
      for (CmisObject child : children) {
        // The type is the display name of the base type, folder or document, not the specific
        // object type.
        CmisObjectDetails details = new CmisObjectDetails(child.getId(),
          child.getName(), child.getBaseType().getDisplayName());
        detailsList.add(details);
      }
    } catch (Exception e) {
      // Every failure is rethrown as AppException, including a missing path or a path that names a
      // document.
      CMISExceptionUtil.unhandled(e);
    }

    return detailsList;

  }

  /**
   * Return the folder at a full path name.
   * 
   * @param cmisFolderPath
   *          the full directory name
   * @return the folder
   * @throws AppException
   * @throws InformationalException
   */
  private Folder getCmisFolder(String cmisFolderPath) throws AppException,
    InformationalException {

    // The path must be the full repository path. No root or prefix is added.
    // A non-folder object fails here with ClassCastException, which list turns into AppException.
    return (Folder) sessionHolder.session().getObjectByPath(
      cmisFolderPath);

  }

  private ISessionHolder sessionHolder;

  /**
   * The fields are set once in the constructor and never changed, which is what lets toString
   * cache its result.
   */
  public static final class CmisObjectDetails {

    // ID of the object
    private String id;

    // Name of the object
    private String name;

    // Type of the object
    private String type;

    // Cached string returned by the toString() method
    private String cachedString;

    /**
     * Constructor to specify object props.
     * 
     * @param id
     *          object id
     * @param name
     *          object name
     * @param type
     *          object type (folder, document etc i.e. base type)
     */
    protected CmisObjectDetails(String id, String name, String type) {
      this.id = id;
      this.name = name;
      this.type = type;
    }

    /**
     * @return the value of id
     */
    public String getId() {
      return id;
    }

    /**
     * @return the value of name
     */
    public String getName() {
      return name;
    }

    /**
     * @return the value of type
     */
    public String getType() {
      return type;
    }

    @Override
    public String toString() {
      if (cachedString == null) {
        StringBuilder builder = new StringBuilder();
        // E.g. id "42", name "Letters", type "Folder" gives "42 / Letters / Folder". Null fields
        // print as "null".
        builder.append(id).append(" / ").append(name).append(" / ").append(type);
        cachedString = builder.toString();
      }
      return cachedString;
    }

  }
}
