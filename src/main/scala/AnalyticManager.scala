import dorneTec.configurations.DorneTecConfig
import org.apache.spark.sql.SQLContext
import org.apache.spark.{SparkConf, SparkContext}

/**
 * Internal manager
 */
object AnalyticManager {

  def main(args: Array[String]) {

    println("Inializing Spark-Sql...")
    val sparkConf = new SparkConf().setAppName("unificationApp").setMaster("local[*]")
    val sc = new SparkContext(setDataSources(sparkConf))
    val sqlContext = new SQLContext(sc)

    println("Setting testing data sources...")
    // one table for each topic named on the command line
    args.foreach(createTable(_, sqlContext))

    sc.stop()
  }

  /**
   * Puts the data sources' settings from DorneTecConfig into sparkConf, under the keys that the
   * object storage and Cloudant parts read. Must be done before the SparkContext starts.
   */
  def setDataSources(sparkConf: SparkConf): SparkConf = {
    val conf = DorneTecConfig
    sparkConf
      .set("Objectstore.auth.url", conf.OS_AUTH_URL)
      .set("Objectstore.tenant", conf.OS_TENATNT)
      .set("Objectstore.username", conf.OS_USERNAME)
      .set("Objectstore.password", conf.OS_PASSWORD)
      .set("Objectstore.region", conf.OS_REGION)
      .set("cloudant.host", conf.CLOUDANT_HOST)
      .set("cloudant.protocol", conf.CLOUDANT_PROTOCOL)
      .set("cloudant.username", conf.CLOUDANT_USER)
      .set("cloudant.password", conf.CLOUDANT_PASSWORD)
      .set("cloudant.iotp.orgid", conf.CLOUDANT_IOTP_ORGID)
  }

  /**
   * Create new temp table
   * @param topic
   * @param sqlContext
   */
  def createTable(topic:String, sqlContext :SQLContext): Unit ={
    // The topic is spliced in unquoted as the table name, so it must be a valid SQL identifier.
    sqlContext.sql( s"CREATE TEMPORARY TABLE ${topic} USING dorneTec.DorneTecRelation".trim)
  }

}
