import java.io.ByteArrayOutputStream

import com.google.gson.JsonParser
import dorneTec.MdService.IotpMetadataService
import org.apache.spark.sql.SQLContext
import org.apache.spark.{SparkConf, SparkContext}

/**
 * The tests' Spark SQL context, with the shipped settings, and the data they put into the
 * stand-ins started by stubs/start.sh
 */
object StandIns {

  lazy val sqlContext = new SQLContext(new SparkContext(
    AnalyticManager.setDataSources(new SparkConf().setAppName("tests").setMaster("local[2]"))))

  /** the program's own client, built from the shipped settings */
  lazy val cloudant = new IotpMetadataService(AnalyticManager.setDataSources(new SparkConf())).client

  /** Creates the Cloudant database anew, holding the given JSON documents */
  def database(name: String, docs: String*): Unit = {
    if (cloudant.getAllDbs.contains(name)) cloudant.deleteDB(name)
    val db = cloudant.database(name, true)
    docs.foreach(doc => db.save(new JsonParser().parse(doc).getAsJsonObject))
  }

  /** Writes the JSON rows as Parquet into the Swift stand-in's folder, at container/prefix */
  def archive(path: String, rows: String*): Unit = {
    import sqlContext.implicits._
    sqlContext.read.json(sqlContext.createDataset(rows)).write.mode("overwrite").parquet("stubs/swift/data/" + path)
  }

  /** What the code prints while it runs */
  def output(run: => Unit): String = {
    val out = new ByteArrayOutputStream
    Console.withOut(out)(run)
    out.toString
  }
}
