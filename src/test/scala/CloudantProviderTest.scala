/*
 * Checks that CloudantProvider runs one query, with _TABLE_NAME_ in place of the table, over each
 * listed Cloudant database and unites the rows, and that it reads a database's schema; the two
 * databases hold v 1, then v 2 and 3.
 */
import dorneTec.providers.CloudantProvider
import org.junit.Assert._
import org.junit.Test

class CloudantProviderTest {
  StandIns.database("iotp_myorg_cptest_2016-02-01", """{"ts":"2016-02-01 10:00:00","v":1}""")
  StandIns.database("iotp_myorg_cptest_2016-02-02", """{"ts":"2016-02-02 10:00:00","v":2}""", """{"ts":"2016-02-02 11:00:00","v":3}""")
  val provider = new CloudantProvider(StandIns.sqlContext)
  val dbs = Seq("iotp_myorg_cptest_2016-02-01", "iotp_myorg_cptest_2016-02-02")

  @Test def getDataFrameUnitesTheQueryOverEachDatabase(): Unit = {
    for (_ <- 1 to 2) {  // the tables of the databases are created again on each call
      // The string comparison v < '3' keeps 1 from the first database and 2 from the second,
      // dropping 3.
      val data = provider.getDataFrame("SELECT * FROM _TABLE_NAME_ WHERE v < '3' ", dbs)
      assertEquals(Seq("ts", "v"), data.columns.toSeq)
      assertEquals(Seq(1L, 2L), data.collect().map(_.getLong(1)).sorted.toSeq)
    }
    // An empty list of databases yields null, not an empty frame.
    assertNull(provider.getDataFrame("SELECT * FROM _TABLE_NAME_", Seq()))
  }

  @Test def getSchemaIsInferredFromASample(): Unit = {
    assertEquals(Seq("ts", "v"), provider.getSchema(dbs.head).fieldNames.toSeq)
  }
}
