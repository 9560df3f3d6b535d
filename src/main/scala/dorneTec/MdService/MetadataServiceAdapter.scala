/*
 * Delegates both lookups to an IotpMetadataService, built with its database client as soon as this
 * adapter is constructed, and prints each result before returning it unchanged.
 */
package dorneTec.MdService

import org.apache.spark.SparkConf

/*
 * cloudant (iotp) database names reflect range of time that they cover:
 * iotp_{orgid}_{type}_{YYYY-MM-DD}
 */
class MetadataServiceAdapter(sparkConf: SparkConf){

  val mdService: MetadataService = new IotpMetadataService(sparkConf)

  def getMinTimestamp(dbChoiseName: Option[String]): String = {
    val ts = mdService.getMinTimestamp(dbChoiseName)
    println(s"found minimal ts: $ts")
    ts
  }

  def getDatabases(tsMin:Option[String], tsMax:Option[String],
                            dbChoiseName: Option[String]): Seq[String] = {
    val dbs = mdService.getDatabases(tsMin, tsMax, dbChoiseName)
    println("found dbs:")
    // Prints one database name per line; an empty result prints only the header.
    for (db <- dbs) println(db)
    dbs
  }
}
