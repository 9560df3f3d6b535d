/*
 * Reads the configuration once through ConfReader.read when the object is first used, and exposes
 * each setting as a string value under its property key. The settings cover Objectstorage access,
 * Cloudant access and the names of the test databases.
 */
package dorneTec.configurations

object DorneTecConfig {
  
  /**
   * Every value below comes from this single read, so each stays fixed once the object has been
   * set up.
   */
  val prop = ConfReader.read
  
  //Configuration Parameters needed for Objectstorage access
  val OS_USERNAME = prop.getProperty("OS_USERNAME")
  val OS_PASSWORD = prop.getProperty("OS_PASSWORD")
  val OS_AUTH_URL = prop.getProperty("OS_AUTH_URL")
  val OS_SERVICE_PROVIDER = prop.getProperty("OS_SERVICE_PROVIDER")
  val OS_REGION = prop.getProperty("OS_REGION")
  val OS_AUTH_METHOD = prop.getProperty("OS_AUTH_METHOD")
  val OS_TENATNT = prop.getProperty("OS_TENATNT")
  val RECORD_TIMESTAMP = prop.getProperty("RECORD_TIMESTAMP")
  val OS_CONTAINER_NAME = prop.getProperty("OS_CONTAINER_NAME")
  val PARENT_OBJECT = prop.getProperty("PARENT_OBJECT")

  //Configuration Parameters needed for Cloudant access
  val CLOUDANT_HOST = prop.getProperty("CLOUDANT_HOST")
  val CLOUDANT_PROTOCOL = prop.getProperty("CLOUDANT_PROTOCOL")
  val CLOUDANT_IOTP_ORGID = prop.getProperty("CLOUDANT_IOTP_ORGID")
  val CLOUDANT_USER = prop.getProperty("CLOUDANT_USER")
  val CLOUDANT_PASSWORD = prop.getProperty("CLOUDANT_PASSWORD")
  
  //Names of the Testing Databases
  val CLOUDANT_ROLLOVER_DB = prop.getProperty("CLOUDANT_ROLLOVER_DB")
  val CLOUDANT_TEST_DB = prop.getProperty("CLOUDANT_TEST_DB")
}
