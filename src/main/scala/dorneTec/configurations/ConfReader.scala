package dorneTec.configurations

import java.util.Properties

/**
 * Loads the settings file that ships with the code: src/main/resources/dorneTec.properties
 */
object ConfReader {

  def read: Properties = {
    val prop = new Properties()
    val in = getClass.getResourceAsStream("/dorneTec.properties")
    try prop.load(in) finally in.close()
    prop
  }
}
