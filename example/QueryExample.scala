import org.apache.spark.sql.SQLContext
import org.apache.spark.{SparkConf, SparkContext}

/**
 * A Spark application's part: a local Spark SQL with the data sources' settings, a table over the
 * data source and the rows of the SELECT given on the command line (see README.md).
 */
object QueryExample {

  def main(args: Array[String]): Unit = {
    val sc = new SparkContext(AnalyticManager.setDataSources(
      new SparkConf().setAppName("queryExample").setMaster("local[*]")))
    val sqlContext = new SQLContext(sc)
    sqlContext.sql("CREATE TEMPORARY TABLE t USING dorneTec.DorneTecRelation " +
      "OPTIONS (container 'archive', timestampField 'ts')")
    sqlContext.sql(args.mkString(" ")).collect().foreach(println)
    sc.stop()
  }
}
