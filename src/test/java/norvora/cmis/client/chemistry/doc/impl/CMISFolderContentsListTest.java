/*
 * Tests that CMISFolderContentsList returns the direct children of a folder, both documents and
 * subfolders, as CmisObjectDetails entries.
 */
package norvora.cmis.client.chemistry.doc.impl;

import static norvora.cmis.client.chemistry.doc.impl.CMISDocumentUploadTest.PROPS;
import static norvora.cmis.client.chemistry.doc.impl.CMISDocumentUploadTest.newRoot;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Folder listing against the stand-in repository started by stubs/cmis-server.
 */
public class CMISFolderContentsListTest {

  @Test
  public void listsDocumentsAndSubfolders() throws Exception {
    String root = newRoot();
    CMISDocumentUpload upload = new CMISDocumentUpload(PROPS);
    String id = upload.create(Arrays.asList(root, "d.txt"), new byte[1], null);
    upload.create(Arrays.asList(root, "sub", "e.txt"), new byte[1], null);

    List<CMISFolderContentsList.CmisObjectDetails> list =
      new CMISFolderContentsList(PROPS).list(root);
    // Two entries are expected, d.txt and the folder sub. e.txt sits inside sub and is not
    // counted, so the listing goes only one level deep.
    assertEquals(2, list.size());
    // The order of the entries is not fixed, so the document is picked out by its name.
    CMISFolderContentsList.CmisObjectDetails doc =
      list.get(0).getName().equals("d.txt") ? list.get(0) : list.get(1);
    // toString is expected to join the ID, the name and the base type with " / ".
    assertEquals(id + " / d.txt / Document", doc.toString());
  }
}
