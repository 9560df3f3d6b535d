/*
 * Checks the table scan, built on dorneTec.DorneTecRelation, which unites rows from the day
 * buckets in Cloudant with older rows from the archive's Parquet. Cloudant holds v 1 on 2016-03-01
 * and v 2 on 2016-03-02, while the archive holds v 0 and its own copy of v 1. The tests check
 * filtering, and use what the data source prints to see which sources and buckets a timestamp
 * bound skips.
 */
import org.junit.Assert._
import org.junit.Test

class DorneTecScanTest {
  val sqlContext = StandIns.sqlContext
  StandIns.database("iotp_myorg_scan_2016-03-01", """{"ts":"2016-03-01 10:00:00","device":"a","v":1}""")
  StandIns.database("iotp_myorg_scan_2016-03-02", """{"ts":"2016-03-02 10:00:00","device":"b","v":2}""")
  // the oldest bucket starts at 2016-03-01 00:00:00: the archive's copy of row 1 is left out
  StandIns.archive("archive/scan", """{"ts":"2016-02-28 10:00:00","device":"a","v":0}""",
    """{"ts":"2016-03-01 10:00:00","device":"a","v":1}""")
  sqlContext.dropTempTable("scan")  // created again for each test
  sqlContext.sql("""CREATE TEMPORARY TABLE scan USING dorneTec.DorneTecRelation
    OPTIONS (dbChoiceName 'scan', container 'archive', objectPrefix 'scan', timestampField 'ts')""")

  /** the values of v that the query returns, and what the data source printed meanwhile */
  def select(where: String): (Seq[Long], String) = {
    // A var, because the result is only set inside the block that StandIns.output runs.
    var values = Seq[Long]()
    val printed = StandIns.output {
      values = sqlContext.sql("SELECT v, device, ts FROM scan " + where).collect().map(_.getLong(0)).sorted.toSeq
    }
    (values, printed)
  }

  @Test def selectUnitesCloudantAndTheArchive(): Unit = {
    assertEquals(Seq(0L, 1L, 2L), select("")._1)
    assertEquals(Seq(0L, 1L), select("WHERE device IN ('a', 'c')")._1)
    assertEquals(Seq(2L), select("WHERE v = 2")._1)
    assertEquals(Seq(0L, 1L), select("WHERE device LIKE 'a%' OR v = 5")._1)  // the archive's copy of row 1 stays out
  }

  @Test def aTimestampBoundLeavesOutTheSourcesAndBucketsOutsideIt(): Unit = {
    // 2016-03-02 lies after the oldest bucket's start, so only Cloudant is read, and the 03-01
    // bucket is never named.
    val (after, cloudantOnly) = select("WHERE ts >= '2016-03-02'")
    assertEquals(Seq(2L), after)
    assertFalse(cloudantOnly.contains("Preparing Cleversafe Data..."))
    assertFalse(cloudantOnly.contains("iotp_myorg_scan_2016-03-01"))
    // This bound lies before 2016-03-01 00:00:00, so only the archive is read, giving v 0.
    val (before, archiveOnly) = select("WHERE ts < '2016-02-29'")
    assertEquals(Seq(0L), before)
    assertFalse(archiveOnly.contains("Preparing Cloudant Data..."))
    try {
      // No row can be both before 02-01 and after 03-05; the source throws instead of returning
      // nothing.
      select("WHERE ts < '2016-02-01' AND ts > '2016-03-05'")
      fail("an empty range was read")
    } catch {
      case e: Exception => assertEquals("no data source found for query!", e.getMessage)
    }
  }
}
