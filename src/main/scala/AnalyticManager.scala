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
    val sc = new SparkContext(sparkConf)
    new SQLContext(sc)

    println("Setting testing data sources...")
    val conf = DorneTecConfig

    sc.stop()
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
