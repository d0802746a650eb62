package norvora.cmis.client.chemistry.util.impl;

import norvora.cmis.client.chemistry.util.ISessionHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.client.runtime.SessionFactoryImpl;
import org.apache.chemistry.opencmis.commons.SessionParameter;
import org.apache.chemistry.opencmis.commons.enums.BindingType;

/**
 * Opens a session with a CMIS repository from the OpenCMIS session parameters
 * held in a Java properties file or object.
 */
public class SessionHolder implements ISessionHolder {

  private Session session;

  private BindingType bindingType;

  /**
   * Constructor.
   *
   * @param propertiesFilePath
   * The Chemistry (the OpenCMIS client) configuration properties file.
   *
   * @throws IOException
   * When the file cannot be read.
   */
  public SessionHolder(String propertiesFilePath) throws IOException {
    this(load(propertiesFilePath));
  }

  /**
   * Constructor. Every entry is taken as an OpenCMIS session parameter, and the
   * session is opened with the repository they name, else with the first one
   * the server lists.
   *
   * @param properties
   * The Java properties object representation of the configuration
   * properties file.
   */
  public SessionHolder(Properties properties) {
    Map<String, String> parameters = new HashMap<String, String>();
    for (String name : properties.stringPropertyNames()) {
      parameters.put(name, properties.getProperty(name));
    }
    bindingType = BindingType.fromValue(
      parameters.get(SessionParameter.BINDING_TYPE));
    SessionFactoryImpl factory = SessionFactoryImpl.newInstance();
    if (parameters.containsKey(SessionParameter.REPOSITORY_ID)) {
      session = factory.createSession(parameters);
    } else {
      session = factory.getRepositories(parameters).get(0).createSession();
    }
  }

  private static Properties load(String propertiesFilePath)
    throws IOException {
    Properties properties = new Properties();
    try (InputStream istream = new FileInputStream(propertiesFilePath)) {
      properties.load(istream);
    }
    return properties;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Session session() {
    return session;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public BindingType bindingType() {
    return bindingType;
  }
}
