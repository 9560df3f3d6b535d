package dorneTec.providers

import org.apache.spark.sql.SQLContext
import org.apache.spark.sql.DataFrame
import org.apache.spark.SparkConf
import org.apache.spark.SparkContext

class ObjectstoreProvider(private[this] val sqlContext: SQLContext, 
                          private[this] val container: String,
                          private[this] val objectPrefix: Option[String],
                          private[this] val timestampField: String) extends Serializable {
  
  private val TABLE_NAME = "_OS_TABLE_"
  /**
   * With no prefix the path ends at the container root, so the whole container is read.
   */
  private val objectToRead: String = objectPrefix match { case Some(s) => s case None => "" }
  /**
   * The "cloudantObjstor" segment must match the service name in the
   * fs.swift.service.cloudantObjstor.* keys set below.
   */
  private val parentObjectPath = "swift://" + container + ".cloudantObjstor/" + objectToRead
  
  /**
   * Sets the configuration for Objecstorage access
   */
  private def setObjstorConf(sc: SparkContext): Unit = {
    // SparkConf.get without a default throws when a key is absent, so construction fails if any
    // Objectstore.* setting is missing.
    val conf: SparkConf = sc.getConf
    //Config Provider for Objectstore
    sc.hadoopConfiguration.set("fs.swift.service.cloudantObjstor.auth.url", conf.get("Objectstore.auth.url")) 
    sc.hadoopConfiguration.set("fs.swift.service.cloudantObjstor.tenant", conf.get("Objectstore.tenant"))
    sc.hadoopConfiguration.set("fs.swift.service.cloudantObjstor.username", conf.get("Objectstore.username"))
    sc.hadoopConfiguration.set("fs.swift.service.cloudantObjstor.password", conf.get("Objectstore.password"))
    sc.hadoopConfiguration.set("fs.swift.service.cloudantObjstor.region", conf.get("Objectstore.region"))
  }
  
  //Configuration is set at the creation of the Provider
  setObjstorConf(sqlContext.sparkContext)
  
  /**
   * Generates a dataframe with all Cleversafe data that matches the given sql filter
   * 
   * @param queryString: The query requested by the user
   * @param minTimestamp: Timestamp bound; only documents with a lower timestamp are read from Cleversafe
   * @param isFiltered: Whether the query already has a WHERE clause
   * 
   * @return a dataframe with the data from Cleversafe
   */
  def getDataFrame(queryString: String, minTimestamp: String, isFiltered: Boolean): DataFrame = {    
    println("Preparing Cleversafe Data...")
    //All the Cleversafe data is retrieved. It is filtered in the SQL query
    val objectstoreData = sqlContext.read.parquet(parentObjectPath)
    // Each call re-registers the same table name, replacing the table from the previous call.
    objectstoreData.registerTempTable(TABLE_NAME)
    
    //Query Execution
    sqlContext.sql(getQueryWithMinFilter(queryString, minTimestamp, isFiltered))
  }
  
  /**
   * Calculate the query to be ejecuted over Spark SQL.
   * 
   * @param queryString: The query requested by the user
   * 
   * @return a valid sql query
   */
  private def getQueryWithMinFilter(queryString: String, minTimestamp: String, isFiltered: Boolean): String = {
    // The comparison is strict and on the quoted string. For example, field "ts" with query
    // "SELECT * FROM _TABLE_NAME_" and isFiltered false gives "SELECT * FROM _OS_TABLE_ WHERE  ts
    // < '100'" when minTimestamp is "100".
    val minTimestampFilter = " " + timestampField + " < '" + minTimestamp + "'"
    val query = queryString.replace("_TABLE_NAME_", TABLE_NAME)
    // The filter is appended at the end, so the query must end with its WHERE condition, and
    // isFiltered must match whether a WHERE is already present.
    if(isFiltered) query + " AND " + minTimestampFilter else query + " WHERE " + minTimestampFilter
  } 
  
}
