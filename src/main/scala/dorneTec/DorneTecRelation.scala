package dorneTec

import org.apache.spark.sql.sources.RelationProvider
import org.apache.spark.sql.SQLContext

class DorneTecRelation extends RelationProvider {
  /**
   * @param sqlContext
   * @param parameters Map:
   *                   CLOUDANT
   *                     a. dbChoiceName [Optional]
   *                   OBJECTSTORE
   *                     a. container [Required]
   *                     b. objectPrefix [Optional]
   *                     c. timestampField [Required]
   * @return BaseRelation of [[org.apache.spark.sql.sources.PrunedFilteredScan]]
   */
  def createRelation(sqlContext: SQLContext, parameters: Map[String, String]): DorneTecScan = {
    println("----- Creating Cloudant Objectstore Relation... ")

    // container and timestampField must be present, because the scan calls .get on both while it
    // is built, so a missing key throws NoSuchElementException. dbChoiceName and objectPrefix may
    // be absent.
    return new DorneTecScan(
      parameters.get("dbChoiceName"),
      parameters.get("container"),
      parameters.get("objectPrefix"),
      parameters.get("timestampField")
    )(sqlContext)
  }
}
