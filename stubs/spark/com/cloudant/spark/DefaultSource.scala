/*
 * Stand-in for the com.cloudant.spark connector (not served by any registry reachable here).
 * `CREATE TEMPORARY TABLE t USING com.cloudant.spark OPTIONS (database 'db')` reads every document
 * of the database with cloudant-client and hands them as JSON to Spark's JSON reader, which infers
 * the schema; `_id` and `_rev` are kept. The server comes from the SparkConf settings cloudant.host,
 * cloudant.username, cloudant.password and cloudant.protocol (default https).
 */
package com.cloudant.spark

import java.net.URL

import collection.JavaConverters._
import com.cloudant.client.api.ClientBuilder
import com.google.gson.JsonObject
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.{DataFrame, Row, SQLContext}
import org.apache.spark.sql.sources.{BaseRelation, RelationProvider, TableScan}
import org.apache.spark.sql.types.StructType

class DefaultSource extends RelationProvider {
  def createRelation(sqlContext: SQLContext, parameters: Map[String, String]): BaseRelation =
    CloudantRelation(parameters("database"))(sqlContext)
}

case class CloudantRelation(database: String)(@transient val sqlContext: SQLContext)
  extends BaseRelation with TableScan {

  @transient private lazy val data: DataFrame = {
    val conf = sqlContext.sparkContext.getConf
    val client = ClientBuilder
      .url(new URL(conf.get("cloudant.protocol", "https") + "://" + conf.get("cloudant.host")))
      .username(conf.get("cloudant.username"))
      .password(conf.get("cloudant.password"))
      .build
    val docs = client.database(database, false).getAllDocsRequestBuilder.includeDocs(true).build
      .getResponse.getDocsAs(classOf[JsonObject]).asScala.map(_.toString)
    client.shutdown()
    import sqlContext.implicits._
    sqlContext.read.json(sqlContext.createDataset(docs))
  }

  override def schema: StructType = data.schema

  def buildScan(): RDD[Row] = data.rdd
}
