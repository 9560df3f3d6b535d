package dorneTec.MdService

import collection.JavaConverters._
import com.cloudant.client.api.ClientBuilder
import org.apache.spark.SparkConf

class IotpMetadataService(conf: SparkConf) extends MetadataService {

  val DB_DELIMITER:String = "_"
  val ORGID = conf.get("cloudant.iotp.orgid")
  // cloudant.host (with cloudant.protocol, https by default) points the client at a given server;
  // without it, the account's host is used.
  val client = (if (conf.contains("cloudant.host"))
      ClientBuilder.url(new java.net.URL(conf.get("cloudant.protocol", "https") + "://" + conf.get("cloudant.host")))
    else ClientBuilder.account(conf.get("cloudant.account")))
      .username(conf.get("cloudant.username"))
      .password(conf.get("cloudant.password"))
      .build

  def getMinTimestamp(dbChoiseName: Option[String]): String = {
    val bucketDbs = client.getAllDbs.asScala.filter(_.startsWith(getDbPrefix(getDbChoiceName(dbChoiseName))))
    val bucketsInterval = bucketDbs.map{getInterval}
    // Lexicographic minimum of the date suffixes, so 2016-01-03 and 2016-01-01 give "2016-01-01
    // 00:00:00". Throws if no database matches the prefix.
    s"${bucketsInterval.min} 00:00:00"
  }

  /*
   * get list of bucketed databases based on selected time range
   * if lower range is not specified, take time 0 (we will take all the databases up to maxtime)
   * if upper range is not specified, take time z (Imagine that there will be no year that starts with z..)
   */
  def getDatabases(tsMin:Option[String], tsMax:Option[String], dbChoiseName: Option[String]): Seq[String] = {
    val bucketDbs = client.getAllDbs.asScala.filter(_.startsWith(getDbPrefix(getDbChoiceName(dbChoiseName))))
    val max = if (tsMax.isDefined) getDate(tsMax.get) else MAX_TIMESTAMP
    val min = if (tsMin.isDefined) getDate(tsMin.get) else MIN_TIMESTAMP
    println(s"adapter database range is min: $min and max: $max")

    val bucketsInterval = bucketDbs.map{getInterval}
    println("bucketsInterval:")
    for (x <- bucketsInterval){println(x)}

    // choose all buckets that lie within [min, max]
    val relevantIntervals = bucketsInterval.filter(ts => ts <= max && ts >= min && ts.charAt(0).isDigit)
    println("relevantIntervals:")
    for (x <- relevantIntervals){println(x)}

    return bucketDbs.filter(db => relevantIntervals.contains(getInterval(db)))
  }

  private def getInterval(bucketDb: String): String = {
    bucketDb.split(DB_DELIMITER).last
  }

  private def getDbPrefix(dbChoiseName: String): String = {
    Seq("iotp", ORGID, dbChoiseName).mkString(DB_DELIMITER) + DB_DELIMITER
  }

  private def getDbChoiceName(dbChoiseName: Option[String]): String = {
    dbChoiseName match {
      case Some(s1) => s1
      case _ => "default"
    }
  }

  private def getDate(ts: String): String = {
    // Keeps only the date before the first space, so a bound covers its whole day.
    ts.split(" ")(0)
  }
  /**
   * Defaults for missing bounds: "0" sorts below any date and "z" sorts above it.
   */
  val MIN_TIMESTAMP = "0" //all timestamps bigger
  val MAX_TIMESTAMP = "z"
}
