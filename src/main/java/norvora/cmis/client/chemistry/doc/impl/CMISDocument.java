/*
 * Carries a document's repository id, name and full content bytes in public, mutable fields.
 */
package norvora.cmis.client.chemistry.doc.impl;

public class CMISDocument {
  public String id;
  public String name;
  /**
   * Holds the whole content in memory as a single array.
   */
  public byte[] data;
}
