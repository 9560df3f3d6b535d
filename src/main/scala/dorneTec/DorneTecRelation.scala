package dorneTec

import org.apache.spark.sql.sources.RelationProvider
import org.apache.spark.sql.SQLContext
import dorneTec.configurations.DorneTecConfig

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

    // container, objectPrefix and timestampField come from DorneTecConfig (OS_CONTAINER_NAME,
    // PARENT_OBJECT, RECORD_TIMESTAMP) when the parameters lack them. dbChoiceName may be absent.
    val conf = DorneTecConfig
    return new DorneTecScan(
      parameters.get("dbChoiceName"),
      parameters.get("container").orElse(Option(conf.OS_CONTAINER_NAME)),
      parameters.get("objectPrefix").orElse(Option(conf.PARENT_OBJECT)),
      parameters.get("timestampField").orElse(Option(conf.RECORD_TIMESTAMP))
    )(sqlContext)
  }
}
