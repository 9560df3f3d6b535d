/*
 * Checks which Cloudant databases IotpMetadataService picks. Names follow iotp_, then the org, the
 * type and the day. The org must be myorg, the type is the one given (default when none), and the
 * day must lie in the optional range. The rollover database and the other org's database never
 * appear. The oldest bucket's day also gives the minimum timestamp.
 */
import dorneTec.MdService.IotpMetadataService
import org.apache.spark.SparkConf
import org.junit.Assert._
import org.junit.Test

class IotpMetadataServiceTest {
  Seq("iotp_myorg_mdtest_2016-01-01", "iotp_myorg_mdtest_2016-01-02", "iotp_myorg_mdtest_2016-01-03",
    "iotp_myorg_mdtest_rollover", "iotp_other_mdtest_2016-01-02", "iotp_myorg_default_2016-01-05")
    .foreach(StandIns.database(_))
  val service = new IotpMetadataService(AnalyticManager.setDataSources(new SparkConf()))

  @Test def getDatabasesKeepsTheBucketsOfTheOrgAndTypeInTheDateRange(): Unit = {
    def dbs(min: Option[String], max: Option[String]) = service.getDatabases(min, max, Some("mdtest")).sorted
    assertEquals(Seq("iotp_myorg_mdtest_2016-01-01", "iotp_myorg_mdtest_2016-01-02", "iotp_myorg_mdtest_2016-01-03"),
      dbs(None, None))
    // Both bounds inside 2016-01-02 keep only that day's bucket.
    assertEquals(Seq("iotp_myorg_mdtest_2016-01-02"), dbs(Some("2016-01-02 10:00:00"), Some("2016-01-02 11:00:00")))
    // A bare date works as a lower bound.
    assertEquals(Seq("iotp_myorg_mdtest_2016-01-02", "iotp_myorg_mdtest_2016-01-03"), dbs(Some("2016-01-02"), None))
    assertEquals(Seq("iotp_myorg_mdtest_2016-01-01"), dbs(None, Some("2016-01-01 23:59:59")))
    // With no type, every bucket returned belongs to the default type.
    val defaults = service.getDatabases(None, None, None)
    assertTrue(defaults.contains("iotp_myorg_default_2016-01-05"))
    assertTrue(defaults.forall(_.startsWith("iotp_myorg_default_")))
  }

  @Test def getMinTimestampIsTheStartOfTheOldestBucket(): Unit = {
    // The oldest bucket, 2016-01-01, gives midnight of that day.
    assertEquals("2016-01-01 00:00:00", service.getMinTimestamp(Some("mdtest")))
  }
}
