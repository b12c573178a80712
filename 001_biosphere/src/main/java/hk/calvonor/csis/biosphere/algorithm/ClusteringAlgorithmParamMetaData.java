package hk.calvonor.csis.biosphere.algorithm;

import java.io.Serializable;

/**
 * Describes one parameter of a clustering algorithm: its name, type, whether it must be given,
 * whether the user sets it and what it means.
 */
public class ClusteringAlgorithmParamMetaData implements Serializable {
  protected String name = null;
  protected String type = null;
  protected boolean mandatory = false;
  protected boolean userSpecified = false;
  protected String description = null;

  /**
   * Leaves the strings null and the flags false until the setters fill them.
   */
  public ClusteringAlgorithmParamMetaData() {}

  public ClusteringAlgorithmParamMetaData(String name, String type, boolean mandatory,
                                          boolean userSpecified, String description) {
    this.name = name;
    this.type = type;
    this.mandatory = mandatory;
    this.userSpecified = userSpecified;
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public boolean isMandatory() {
    return mandatory;
  }

  public boolean isUserSpecified() {
    return userSpecified;
  }

  public String getDescription() {
    return description;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setMandatory(boolean mandatory) {
    this.mandatory = mandatory;
  }

  public void setUserSpecified(boolean userSpecified) {
    this.userSpecified = userSpecified;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
