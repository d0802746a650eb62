package norvora.cmis.client.chemistry.doc;

import norvora.cmis.client.chemistry.doc.impl.CMISFolderContentsList;
import norvora.util.exception.AppException;
import norvora.util.exception.InformationalException;
import norvora.util.type.AccessLevel;
import norvora.util.type.AccessLevelType;

import java.util.List;

/**
 * Defines the operation for listing the contents of a folder within the CMIS
 * repository.
 */
@AccessLevel(AccessLevelType.RESTRICTED)
public interface ICMISFolderContentsList {

  /**
   * Returns a list of the subfolders and files within a folder within the
   * CMIS repository.
   *
   * @param cmisFolderPath
   * The parameter contains the full repository path of the folder whose
   * content is to be read.
   *
   * @return The list of the files and subfolders within this folder.
   *
   * @throws AppException
   * A general exception that is reported to the user to indicate a failure.
   *
   * @throws InformationalException
   * Used to display information or warning messages to the user.
   */
  public List<CMISFolderContentsList.CmisObjectDetails> list(String cmisFolderPath)
    throws AppException, InformationalException;
}
