package norvora.cmis.client.chemistry.doc.impl;

import com.sun.xml.messaging.saaj.util.ByteInputStream;

import norvora.cmis.client.chemistry.doc.ICMISDocumentUpload;
import norvora.cmis.client.chemistry.exception.CMISExceptionUtil;
import norvora.cmis.client.chemistry.util.ISessionHolder;
import norvora.cmis.client.chemistry.util.impl.SessionHolder;
import norvora.core.impl.EnvVars;
import norvora.message.CMSINFRASTRUCTURE;
import norvora.util.exception.AppException;
import norvora.util.exception.InformationalException;
import norvora.util.resources.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.chemistry.opencmis.client.api.CmisObject;
import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.Folder;
import org.apache.chemistry.opencmis.client.api.ObjectId;
import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.enums.BindingType;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.apache.chemistry.opencmis.commons.exceptions.CmisConstraintException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisInvalidArgumentException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisRuntimeException;
import org.apache.chemistry.opencmis.commons.impl.MimeTypes;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ContentStreamImpl;

/**
 * Class which handles CMIS document upload to a CMIS repository.
 * 
 * Uses the apache chemistry OpenCMIS java client libraries see:
 * http://chemistry.apache.org/java/developing/dev-download.html
 */
public class CMISDocumentUpload implements ICMISDocumentUpload {

  /**
   * Forward slash.
   */
  final private static char fileSeparator = '/';

  /**
   * Set only by the constructors, and every repository call goes through it.
   */
  private ISessionHolder    sessionHolder;
  /**
   * Holds the caller's metadata map for one create call. setDefaultMetadata and upload add and
   * remove entries on this same map, so the caller's map is changed too.
   */
  private Map<String, Object> fileProperties;

  /**
   * {@inheritDoc}
   * 
   */
  @Override
  public String create(List<String> filepath, byte[] data,
    Map<String, Object> fileProperties) throws AppException,
    InformationalException {

    // Replaced on every call. A null map is replaced with a new one in setDefaultMetadata.
    this.fileProperties = fileProperties;

    // The last element is the file name and all earlier ones are folder names, e.g. ["/cases",
    // "letters", "a.pdf"]. An empty list throws here, before the try block, so that error is not
    // turned into AppException.
    String filename = filepath.get(filepath.size() - 1);
    // The array length also serves as the declared content length.
    InputStream istream = new ByteInputStream(data, data.length);

    String result = "";
    try {
      ContentStream cs = readContentStream(istream, filename,
        BigInteger.valueOf(data.length));
      Folder folder = createCmisFolder(filepath);
      ObjectId objectId = upload(filename, folder, cs);
      istream.close();
      result = objectId.getId();
    } catch (IOException e) {
      CMISExceptionUtil.unhandled(e);
    } catch (Exception e) {
      CMISExceptionUtil.unhandled(e);
    }
    // Only reached with an ID on success, since unhandled always throws.
    return result;
  }

  /**
   * Create a folder in CMIS, if it does not already exist. Full path names will
   * be used as per: <folder>/<subfolder>/<subfolder> ...
   * 
   * @param folderpath
   *          Array of folder names, root first and then progressively getting
   *          deeper.
   * @return CMIS folder
   * @throws InformationalException
   * @throws AppException
   */
  private Folder createCmisFolder(List<String> folderpath) throws AppException,
    InformationalException {
    CmisObject folderObject = sessionHolder.session().getRootFolder();
    StringBuffer currentFolder = new StringBuffer();
    // Stops before the last element, which is the file name. A list holding only a file name
    // returns the repository root folder.
    for (int i = 0; i < folderpath.size() - 1; i++) {
      // Segments are joined with "/" and no leading one is added, e.g. ["/a", "b", "f"] looks up
      // "/a" and then "/a/b".
      if (i > 0) {
        currentFolder.append(fileSeparator);
      }
      currentFolder.append(folderpath.get(i));
      currentFolder.trimToSize();
      boolean folderDoesNotExist = false;
      try {
        folderObject = sessionHolder.session().getObjectByPath(
          currentFolder.toString());
      } catch (CmisObjectNotFoundException e) {
        folderDoesNotExist = true;
      } catch (CmisInvalidArgumentException e) {
        folderDoesNotExist = true;
      } catch (CmisRuntimeException e) {
        folderDoesNotExist = true;
      }

      if (folderDoesNotExist) {
        try {
          // The cast assumes the last object found is a folder.
          folderObject = createSubFolder((Folder) folderObject,
            folderpath.get(i));
        } catch (CmisRuntimeException e) {
          folderObject = createRootCMISFolder(currentFolder.toString());
        } catch (CmisConstraintException e) {
          folderObject = createRootCMISFolder(currentFolder.toString());
        } catch (CmisInvalidArgumentException e) {
          folderObject = createRootCMISFolder(currentFolder.toString());
        }
      }
    }

    // A path that resolves to a document rather than a folder fails here with ClassCastException.
    return (Folder) folderObject;
  }

  /**
   * Create a sub folder within the specified parent. The method requires folder
   * names with no slashes (i.e. delimiters).
   * 
   * @param parent
   *          CMIS folder, into which we will place the sub-folder.
   * @param child
   *          Name of the folder to create.
   * @return Folder which was newly created.
   * @throws InformationalException
   * @throws AppException
   */
  private CmisObject createSubFolder(Folder parent, String child)
    throws AppException, InformationalException {
    Map<String, Object> properties = new HashMap<String, Object>();
    // Only the type and name are set. The name becomes a single path segment, so it must not
    // contain "/".
    properties.put(PropertyIds.OBJECT_TYPE_ID, "cmis:folder");
    properties.put(PropertyIds.NAME, child);
    return parent.createFolder(properties);
  }

  /**
   * Create a CMIS folder when all we have (and require) is the full path name
   * expected to be of the form:
   * 
   * /root
   * 
   * Subsequent folder levels may not begin with a "/".
   * 
   * @param folder
   *          Full path name of the folder, including the root directory.
   * @return the deepest folder of the path.
   * @throws AppException
   * @throws InformationalException
   */
  private CmisObject createRootCMISFolder(String folder) throws AppException,
    InformationalException {
    CmisObject folderObject = sessionHolder.session().getRootFolder();
    // Must start with "/" and must not end "/"
    // Nor must it be all "/" nor "//".
    if (!folder.matches("[" + fileSeparator + "[^\0^" + fileSeparator + "]+]+")
      || !folder.startsWith("/") || folder.startsWith("//")
      || folder.endsWith("/")) {
      throw new AppException(CMSINFRASTRUCTURE.ERR_BAD_ROOT_FOLDER);
    }

    // Start at 1, as element 0 is empty because of the leading "/".
    String[] folderpath = folder.split(String.valueOf(fileSeparator));
    StringBuffer currentFolder = new StringBuffer();
    // E.g. "/a/b" splits into ["", "a", "b"], which gives lookups of "/a" and then "/a/b".
    for (int i = 1; i < folderpath.length; i++) {
      currentFolder.append(fileSeparator);
      currentFolder.append(folderpath[i]);
      currentFolder.trimToSize();
      boolean folderDoesNotExist = false;
      try {
        folderObject = sessionHolder.session().getObjectByPath(
          currentFolder.toString());
      } catch (CmisObjectNotFoundException e) {
        folderDoesNotExist = true;
      } catch (CmisInvalidArgumentException e) {
        folderDoesNotExist = true;
      }

      if (folderDoesNotExist) {
        folderObject = createSubFolder((Folder) folderObject, folderpath[i]);
      }
    }

    return folderObject;
  }

  /**
   * Upload a file and some of it's metadata to enterprise content management
   * (eCM)/content management system (CMS) or document management system (DMS).
   * 
   * @param cmisFilename
   *          Name of the file to upload
   * @param folder
   *          CMIS folder into which the file will be placed.
   * @param contentStream
   *          CMIS content stream object.
   * @return object ID from CMIS after it has been checked in.
   * @throws InformationalException
   * @throws AppException
   */
  private ObjectId upload(final String cmisFilename, Folder folder,
    ContentStream contentStream) throws AppException, InformationalException {

    // Must run before createDocument, which takes the type ID and name from the map.
    setDefaultMetadata(cmisFilename);

    ObjectId objectId = null;

    // The document is created without content and then checked out. The content is written to the
    // private working copy, which is checked in as a new major version.
    try {

      // create major version
      Document doc = folder.createDocument(fileProperties, null,
        VersioningState.MAJOR);

      // checkout
      ObjectId pwcObjectId = doc.checkOut();

      // check-in
      Document pwc = (Document) sessionHolder.session().getObject(pwcObjectId);
      // true overwrites any content already on the working copy.
      pwc.setContentStream(contentStream, true);

      // With the name removed, check-in sends only the other properties, and the name given at
      // creation stays.
      fileProperties.remove(PropertyIds.NAME); // done with this! but not the
                                               // title.
      objectId = pwc.checkIn(true, this.fileProperties, null, "");

    } catch (IllegalArgumentException e) {
      // Both kinds of argument error are reported as metadata that the repository type does not
      // define.
      throw new AppException(CMSINFRASTRUCTURE.ERR_EXTRA_UNDEFINED_METADATA, e);
    } catch (CmisInvalidArgumentException e) {
      throw new AppException(CMSINFRASTRUCTURE.ERR_EXTRA_UNDEFINED_METADATA, e);
    } catch (CmisConstraintException cce) {
      // A constraint failure is reported as missing required metadata.
      cce.printStackTrace();
      throw new AppException(CMSINFRASTRUCTURE.ERR_MISSING_REQUIRED_METADATA,
        cce);
    }

    // This is the ID returned by check-in, i.e. of the checked-in version, not the ID from
    // createDocument.
    return objectId;
  }

  /**
   * Fills in the object type only when the caller gave none: "NorvoraDocument" when CMS metadata is
   * enabled, else "cmis:document". The name is always overwritten with the file name.
   */
  private void setDefaultMetadata(final String filename) {
    String baseObjectType = "cmis:document";
    if (Configuration.getBooleanProperty(EnvVars.ENV_CMS_METADATA_ENABLED)) {
      baseObjectType = "NorvoraDocument";
    }
    if (fileProperties == null) {
      // Sized for the two entries put in here.
      fileProperties = new HashMap<String, Object>(2);
      fileProperties.put(PropertyIds.OBJECT_TYPE_ID, baseObjectType);
    } else {
      Object typeObj = fileProperties.get(PropertyIds.OBJECT_TYPE_ID);
      if (null == typeObj) {
        fileProperties.put(PropertyIds.OBJECT_TYPE_ID, baseObjectType);
      }
    }

    // Set this, even if there is already a file name. The entity value is
    // the good one.
    fileProperties.put(PropertyIds.NAME, filename);
  }

  /**
   * Build an Apache CMIS client content stream containing the file data and it's
   * MIME type.
   * 
   * @param istream
   *          the file data
   * @param filename
   *          the file name
   * @param length
   *          the length of the file data
   * @return the content stream
   * @throws IOException
   */
  private ContentStream readContentStream(InputStream istream, String filename,
    BigInteger length) throws IOException {

    // The MIME type is null for any binding other than ATOMPUB.
    String mimetype = getMimeType(filename);
    return new ContentStreamImpl(filename, length, mimetype, istream);
  }

  /**
   * Determines the MIME type of a file from its extension, using the OpenCMIS
   * MIME type mapping. Only done for the ATOMPUB binding.
   * 
   * @param filename
   *          Used to find the file extension for Mime type determination.
   * @return the MIME type, or null if the binding is not ATOMPUB.
   */

  private String getMimeType(String filename) {

    String mimetype = null;

    // Only bother if this is an ATOM-PUB  interface
    if (sessionHolder.bindingType().equals(BindingType.ATOMPUB)) {
      // Only the extension is passed to the lookup, not the whole file name.
      int indexOfPeriod = filename.lastIndexOf(".");
      String extension = "";
      // E.g. "a.tar.gz" gives "gz", while "README" and "notes." give "".
      if (indexOfPeriod != -1 && indexOfPeriod + 1 < filename.length()) {
        extension = filename.substring(indexOfPeriod + 1);
      }
      mimetype = MimeTypes.getMIMEType(extension);
    }

    return mimetype;
  }

  /**
   * Any failure in building the session is rethrown as AppException by unhandled.
   */
  public CMISDocumentUpload(String propertiesFilePath) throws AppException,
    InformationalException {
    try {
      sessionHolder = new SessionHolder(propertiesFilePath);
    } catch (Exception e) {
      CMISExceptionUtil.unhandled(e);
    }

  }

  public CMISDocumentUpload(Properties properties) throws AppException,
    InformationalException {
    if (sessionHolder == null) {
      try {
        sessionHolder = new SessionHolder(properties);
      } catch (Exception e) {
        CMISExceptionUtil.unhandled(e);
      }
    }
  }
}
