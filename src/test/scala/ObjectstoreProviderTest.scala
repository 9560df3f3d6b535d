/*
 * Checks ObjectstoreProvider, which reads the Parquet rows under a container and an optional
 * prefix. It keeps only rows whose ts lies before the minimum timestamp it is given, 2016-01-01
 * 00:00:00 here, and then applies the query.
 */
import dorneTec.providers.ObjectstoreProvider
import org.apache.spark.SparkEnv
import org.junit.Assert._
import org.junit.Test

class ObjectstoreProviderTest {
  val sqlContext = StandIns.sqlContext
  StandIns.archive("ostest/records", """{"ts":"2015-06-01 00:00:00","v":1}""", """{"ts":"2015-12-31 23:59:59","v":2}""",
    """{"ts":"2016-01-01 00:00:00","v":3}""")
  StandIns.archive("ostest/other", """{"ts":"2015-01-01 00:00:00","v":4}""")
  StandIns.archive("ostestwhole", """{"ts":"2015-01-01 00:00:00","v":5}""", """{"ts":"2015-01-02 00:00:00","v":6}""")

  def values(prefix: Option[String], container: String, query: String, isFiltered: Boolean): Seq[Long] =
    new ObjectstoreProvider(sqlContext, container, prefix, "ts")
      .getDataFrame(query, "2016-01-01 00:00:00", isFiltered).collect().map(_.getLong(0)).sorted.toSeq

  @Test def getDataFrameKeepsRowsStrictlyOlderThanTheMinimumTimestamp(): Unit = {
    // Row v 3 sits exactly on the minimum and is dropped, so the cut is strict.
    assertEquals(Seq(1L, 2L), values(Some("records"), "ostest", "SELECT v FROM _TABLE_NAME_", false))
    // The query's own filter, v > '1', then drops 1 on top of the timestamp cut.
    assertEquals(Seq(2L), values(Some("records"), "ostest", "SELECT v FROM _TABLE_NAME_ WHERE v > '1' ", true))
  }

  @Test def theObjectPrefixNarrowsTheContainer(): Unit = {
    // The prefix other leaves out the rows under records in the same container.
    assertEquals(Seq(4L), values(Some("other"), "ostest", "SELECT v FROM _TABLE_NAME_", false))
    // With no prefix, the whole container is read.
    assertEquals(Seq(5L, 6L), values(None, "ostestwhole", "SELECT v FROM _TABLE_NAME_", false))
  }

  @Test def aMissingSettingFailsConstruction(): Unit = {
    val conf = SparkEnv.get.conf  // the running context's own settings
    // The running context's own conf is changed, so the constructor sees the setting missing.
    conf.remove("Objectstore.password")
    try {
      new ObjectstoreProvider(sqlContext, "ostest", None, "ts")
      fail("built without Objectstore.password")
    } catch {
      // The finally block passes the conf through AnalyticManager.setDataSources again, so later
      // tests in this context still find the setting.
      case e: NoSuchElementException => assertTrue(e.getMessage.contains("Objectstore.password"))
    } finally AnalyticManager.setDataSources(conf)
  }
}
