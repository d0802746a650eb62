package norvora.cmis.client.chemistry.doc;

import norvora.util.exception.AppException;
import norvora.util.exception.InformationalException;

import java.util.List;
import java.util.Map;

/**
 * Defines an operation for putting a document into a CMIS repository.
 */
public interface ICMISDocumentUpload {

  /**
   * Uploads data for a document to the CMIS repository.
   *
   * @param filepath
   * The parameter contains the vector that defines the filepath to upload to.
   * The filepath starts at the root of the repository and includes the filename
   * at the end of the vector.
   *
   * @param data
   * The parameter contains the data for the new file.
   *
   * @param fileProperties
   * The parameter contains the properties to use for this file.
   *
   * @return The unique ID for the file.
   *
   * @throws AppException
   * A general exception that is reported to the user to indicate a failure.
   *
   * @throws InformationalException
   * Used to display information or warning messages to the user.
   */
  public String create(List<String> filepath, byte[] data,
    Map<String, Object> fileProperties)
    throws AppException, InformationalException;

}
