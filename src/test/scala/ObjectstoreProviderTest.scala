import dorneTec.providers.ObjectstoreProvider
import org.junit.Assert._
import org.junit.Test

class ObjectstoreProviderTest {
  val sqlContext = StandIns.sqlContext

  @Test def readsRowsOlderThanTheMinimumTimestamp(): Unit = {
    StandIns.archive("archive/records", """{"ts":"2015-12-31 00:00:00","v":1}""", """{"ts":"2016-01-01 00:00:00","v":2}""")
    val provider = new ObjectstoreProvider(sqlContext, "archive", Some("records"), "ts")
    val rows = provider.getDataFrame("SELECT v FROM _TABLE_NAME_", "2016-01-01 00:00:00", false).collect()
    assertEquals(Seq(1L), rows.map(_.getLong(0)).toSeq)
  }
}
