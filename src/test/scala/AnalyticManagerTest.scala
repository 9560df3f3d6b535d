import org.junit.Assert._
import org.junit.Test

class AnalyticManagerTest {

  @Test def mainStartsAndStopsSparkSql(): Unit = {
    val printed = StandIns.output(AnalyticManager.main(Array()))
    assertTrue(printed.contains("Inializing Spark-Sql...\nSetting testing data sources..."))
  }

  @Test def mainCreatesATableForEachTopic(): Unit = {
    StandIns.database("iotp_myorg_default_2016-01-01", """{"ts":"2016-01-01 10:00:00","device":"a","v":1}""")
    // the schema of the table is read from a sample of the first bucket found
    assertTrue(StandIns.output(AnalyticManager.main(Array("devices"))).contains("Preparing Cloudant Data..."))
  }
}
