package norvora.cmis.client.chemistry;

import norvora.cmis.client.chemistry.doc.impl.CMISDocument;
import norvora.cmis.client.chemistry.doc.impl.CMISDocumentDownload;
import norvora.cmis.client.chemistry.doc.impl.CMISDocumentReplace;
import norvora.cmis.client.chemistry.doc.impl.CMISDocumentUpload;
import norvora.cmis.client.chemistry.doc.impl.CMISFolderContentsList;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The README example: uploads a local file to a repository folder, lists the
 * folder, downloads the file by path and by ID, and replaces it by ID.
 * Arguments: the properties file, the local file, the repository folder path.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    String properties = args[0];
    File file = new File(args[1]);
    String folder = args[2];
    byte[] data = Files.readAllBytes(file.toPath());
    List<String> path = Arrays.asList(folder, file.getName());

    String id = new CMISDocumentUpload(properties).create(path, data, null);
    System.out.println("uploaded: " + id);

    for (CMISFolderContentsList.CmisObjectDetails details
      : new CMISFolderContentsList(properties).list(folder)) {
      System.out.println("listed: " + details);
    }

    CMISDocumentDownload download = new CMISDocumentDownload(properties);
    CMISDocument byPath = download.read(path);
    System.out.println("by path: " + byPath.name + ", "
      + byPath.data.length + " bytes");
    CMISDocument byID = download.read(id);
    System.out.println("by ID: " + byID.name + ", " + byID.data.length
      + " bytes");

    byte[] newData = (new String(data, "UTF-8") + "\nreplaced\n")
      .getBytes("UTF-8");
    String newID = new CMISDocumentReplace(properties).replace(id, folder,
      null, newData, null);
    System.out.println("replaced: " + newID + ", now "
      + download.read(newID).data.length + " bytes");
  }
}
