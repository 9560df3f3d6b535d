package dorneTec.MdService

/*
 * cloudant (iotp) database names reflect range of time that they cover:
 * iotp_{orgid}_{type}_{YYYY-MM-DD}
 */
trait MetadataService {
  /**
   * The result is a date with " 00:00:00" appended, as in "2016-01-01 00:00:00".
   */
  def getMinTimestamp(dbChoiseName: Option[String]): String

  def getDatabases(tsMin:Option[String], tsMax:Option[String],
                   dbChoiseName: Option[String]): Seq[String]
}
