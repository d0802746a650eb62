/*
 * Tests CMISDocumentReplace both by path list and by object ID together with an enclosing folder.
 * Each test first uploads its document under a fresh newRoot folder. It then checks the returned
 * ID and reads the result back through CMISDocumentDownload. The tests cover unchanged content,
 * new content, renaming, an empty request, and documents filed in no folder or in several folders
 * within the given one.
 */
package norvora.cmis.client.chemistry.doc.impl;

import static norvora.cmis.client.chemistry.doc.impl.CMISDocumentUploadTest.PROPS;
import static norvora.cmis.client.chemistry.doc.impl.CMISDocumentUploadTest.assertFails;
import static norvora.cmis.client.chemistry.doc.impl.CMISDocumentUploadTest.newRoot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import norvora.cmis.client.chemistry.util.impl.SessionHolder;
import norvora.message.CMSINFRASTRUCTURE;
import norvora.util.exception.AppException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.Folder;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.junit.Test;

/**
 * Replace against the stand-in repository started by stubs/cmis-server.
 */
public class CMISDocumentReplaceTest {

  /**
   * JUnit 4 builds a new test instance for each test method, so both clients are opened again for
   * every test.
   */
  private final CMISDocumentUpload upload;

  private final CMISDocumentReplace replace;

  public CMISDocumentReplaceTest() throws Exception {
    upload = new CMISDocumentUpload(PROPS);
    replace = new CMISDocumentReplace(PROPS);
  }

  @Test
  public void replacesContentByPath() throws Exception {
    List<String> path = Arrays.asList(newRoot(), "f.txt");
    String id = upload.create(path, new byte[] {1}, null);

    // Replacing with bytes identical to the stored ones is expected to return the same ID, while
    // different bytes must return a new ID.
    assertEquals(id, replace.replace(path, null, new byte[] {1}, null));
    String newID = replace.replace(path, null, new byte[] {2}, null);
    assertNotEquals(id, newID);
    assertArrayEquals(new byte[] {2},
      new CMISDocumentDownload(PROPS).read(path).data);
  }

  @Test
  public void replacesContentOfDocumentWithoutContent() throws Exception {
    // The document is created directly in the repository root folder with a null content stream,
    // so it has no content yet, and the nanoTime suffix keeps its name unique between runs.
    String name = "e" + System.nanoTime() + ".txt";
    Map<String, Object> props = new HashMap<String, Object>();
    props.put(PropertyIds.OBJECT_TYPE_ID, "NorvoraDocument");
    props.put(PropertyIds.NAME, name);
    new SessionHolder(PROPS).session().getRootFolder().createDocument(props,
      null, VersioningState.MAJOR);
    // An empty first element names the repository root folder, which is where the document was
    // created.
    List<String> path = Arrays.asList("", name);

    replace.replace(path, null, new byte[] {2}, null);
    assertArrayEquals(new byte[] {2},
      new CMISDocumentDownload(PROPS).read(path).data);
  }

  @Test
  public void replacesNameAndMetadataByPath() throws Exception {
    List<String> path = Arrays.asList(newRoot(), "g.txt");
    String id = upload.create(path, new byte[] {1}, null);
    Map<String, Object> props = new HashMap<String, Object>();
    props.put(PropertyIds.DESCRIPTION, "described");

    // A rename together with new metadata is expected to produce a new version, whose name is then
    // read back by the new ID.
    String newID = replace.replace(path, "h.txt", null, props);
    assertNotEquals(id, newID);
    assertEquals("h.txt", new CMISDocumentDownload(PROPS).read(newID).name);
  }

  @Test
  public void refusesReplaceWithNothingToReplace() throws Exception {
    try {
      // An empty new name with null content and null metadata counts as nothing to replace. The
      // path does not exist, yet the expected error is the no-arguments one, so the arguments are
      // checked before any lookup.
      replace.replace(Arrays.asList(newRoot(), "g.txt"), "", null, null);
      fail();
    } catch (AppException e) {
      assertFails(CMSINFRASTRUCTURE.ERR_REPLACE_FILE_NO_ARGUMENTS_TO_REPLACE, e);
    }
  }

  @Test
  public void replacesContentByIDWithinFolder() throws Exception {
    String root = newRoot();
    List<String> path = Arrays.asList(root, "i.txt");
    String id = upload.create(path, new byte[] {1}, null);

    // The second argument is the folder the document must be filed within; here it is the very
    // folder the document was uploaded to.
    String newID = replace.replace(id, root, null, new byte[] {2}, null);
    assertNotEquals(id, newID);
    assertArrayEquals(new byte[] {2},
      new CMISDocumentDownload(PROPS).read(path).data);
  }

  @Test
  public void refusesIDNotFiledOnceWithinFolder() throws Exception {
    String root = newRoot();
    // The file lands in root/a, which lies within root but not within /elsewhere.
    String id = upload.create(Arrays.asList(root, "a", "j.txt"), new byte[1],
      null);
    try {
      replace.replace(id, "/elsewhere", null, new byte[] {2}, null);
      fail();
    } catch (AppException e) {
      assertEquals(
        "The document j.txt is not filed within the folder /elsewhere.",
        e.getMessage());
    }

    // This upload exists only so that the folder root/b is created.
    upload.create(Arrays.asList(root, "b", "k.txt"), new byte[1], null);
    Session session = new SessionHolder(PROPS).session();
    ((Document) session.getObject(id)).addToFolder(
      (Folder) session.getObjectByPath(root + "/b"), true);
    try {
      replace.replace(id, root, null, new byte[] {2}, null);
      fail();
    } catch (AppException e) {
      assertEquals("The document j.txt is filed in more than one folder"
        + " within " + root + ".", e.getMessage());
    }
  }
}
