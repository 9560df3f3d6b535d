package dorneTec.providers

import org.apache.spark.SparkConf
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.SQLContext

class CloudantProvider(private[this] val sqlContext: SQLContext) extends Serializable {
  
  val conf: SparkConf = sqlContext.sparkContext.getConf
  
  /**
   * Generates a dataframe with all Cloudant data that matches the given sql filter
   * 
   * @param queryString: The query requested by the user
   * @param cloudantDatabases: Dabases to be read in Cloudant
   * 
   * @return a dataframe with the data from Cloudant, or null when no database is given
   */
  def getDataFrame(queryString: String, cloudantDatabases: Seq[String]): DataFrame = {
    println("Preparing Cloudant Data...")  
    
    val dbQuery = (db: String) => getDbQuery(queryString, db)
    
    // An empty list returns null, so callers must check for it. The guard also keeps reduce from
    // throwing on an empty sequence.
    if(cloudantDatabases.isEmpty) null else {
      val cloudantData = cloudantDatabases.map(database => {
        // The temporary table has to be registered before the query that names it runs; one of
        // the same name from an earlier call is dropped first, as Spark refuses to create it twice.
        sqlContext.dropTempTable(cleanTableName(database))
        sqlContext.sql(sqlCreateTableString(database))
        sqlContext.sql(dbQuery(database))
      }).reduce((df1, df2) => df1.unionAll(df2))

      dropInternalColumns(cloudantData)
    }
  }
  
  /**
   * Formats the sql statement to create a temporal table in Spark.
   * 
   * @param database: CLoudant database to be mapped as a temporal table in Spark
   * 
   * @return the sql string for table creation
   */
  private def sqlCreateTableString(database: String): String = {
    // The Spark table name has hyphens removed, while OPTIONS keep the real database name. For
    // example, "my-db" is read as table "mydb".
    s"""CREATE TEMPORARY TABLE ${cleanTableName(database)}
        |USING com.cloudant.spark
        |OPTIONS (
        |database '${database}'
        |)""".stripMargin
  }
  
  /**
   * Replaces the table placeholder of the query with the table name of the given database
   */
  private def getDbQuery(queryString: String, db: String): String = queryString.replace("_TABLE_NAME_", cleanTableName(db))
  
  /**
   * Retrieves an inferred schema from a sample document in Cloudant 
   * 
   * @param sampleDB: Cloudant database to take the sample from
   * 
   * @return a StructType schema
   */
  def getSchema(sampleDB: String): org.apache.spark.sql.types.StructType = {
    val sampleDf = getDataFrame("SELECT * FROM _TABLE_NAME_ LIMIT 1", Seq(sampleDB))
    dropInternalColumns(sampleDf).schema
  }
  
  /**
   * Drop Cloudant internal columns
   * 
   * @param df: input DataFrame
   * 
   * @return dataframe without internal columns
   */
  def dropInternalColumns(df: DataFrame): DataFrame = df.drop("_id").drop("_rev")
  
  /**
   * Formats a Cloudant database name so it can be mapped as a temporal table in Spark.
   * 
   * @param database: CLoudant database to be mapped as a temporal table in Spark
   * 
   * @return clean string corresponding to the table name created in Spark from this database
   */
  private def cleanTableName(database: String): String = database.replace("-", "")

}
