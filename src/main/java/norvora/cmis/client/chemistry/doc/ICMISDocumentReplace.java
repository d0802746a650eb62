package norvora.cmis.client.chemistry.doc;

import norvora.util.exception.AppException;
import norvora.util.exception.InformationalException;

import java.util.List;
import java.util.Map;

/**
 * Defines an operation for changing a document that already exists in the CMIS
 * repository.
 */
public interface ICMISDocumentReplace {

  /**
   * Replaces the contents of a document that already exists in the CMIS
   * repository.
   *
   * @param filepath
   * The parameter contains the vector that defines the filepath of the
   * file that is to be replaced. The final element of the vector contains
   * the name of the file that is to be replaced.
   *
   * @param newFilename
   * The parameter contains the name to be used for the file being replaced.
   *
   * @param data
   * The parameter contains the new data to be used to replace the contents
   * of the file.
   *
   * @param fileProperties
   * The parameter contains the properties to use for this file.
   *
   * @return The unique id of the file that was replaced.
   *
   * @throws AppException
   * A general exception that is reported to the user to indicate a failure.
   *
   * @throws InformationalException
   * Used to display information or warning messages to the user.
   */
  public String replace(List<String> filepath,
    String newFilename, byte[] data,
    Map<String, Object> fileProperties)
    throws AppException, InformationalException;

  /**
   * Replaces the contents of a document that already exists in the CMIS
   * repository.
   *
   * @param objectID
   * The parameter contains the unique ID for the file that is to be
   * replaced.
   *
   * @param withinFolder
   * The parameter contains the folder path under which the file to be
   * replaced is filed.
   *
   * @param newFilename
   * The parameter contains the name to be used for the file being replaced.
   *
   * @param data
   * The parameter contains the data to be used to replace the contents of
   * the file.
   *
   * @param fileProperties
   * The parameter contains the properties to use for this file.
   *
   * @return The id of the file that was replaced, which is different than
   * the input id if a new version was checked in.
   *
   * @throws AppException
   * A general exception that is reported to the user to indicate a failure.
   *
   * @throws InformationalException
   * Used to display information or warning messages to the user.
   */
  public String replace(String objectID,
    String withinFolder, String newFilename, byte[] data,
    Map<String, Object> fileProperties)
    throws AppException, InformationalException;
}
