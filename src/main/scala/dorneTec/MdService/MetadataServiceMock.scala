/*
 * Returns fixed answers whatever the arguments: a constant earliest timestamp, and a one-element
 * list holding the configured test database name.
 */
package dorneTec.MdService

import dorneTec.configurations.DorneTecConfig

/*
 * mock version for driver testing
 */
class MetadataServiceMock extends MetadataService {

  val conf = DorneTecConfig

  def getMinTimestamp(dbChoiseName: Option[String]): String = {
    "2016-01-01 00:00:00"
  }

  def getDatabases(tsMin:Option[String], tsMax:Option[String],
                   dbChoiseName: Option[String]): Seq[String] = {
    // The time range and choice name are ignored.
    Seq(conf.CLOUDANT_TEST_DB)
  }
  val MIN_TIMESTAMP = "0" //all timestamps bigger
  val MAX_TIMESTAMP = "z"
}
