package dorneTec

import dorneTec.providers.{CloudantProvider, ObjectstoreProvider}
import dorneTec.MdService.MetadataServiceAdapter
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.sources.{Filter, IsNotNull, PrunedFilteredScan, BaseRelation}
import org.apache.spark.sql.types.StructType
import org.apache.spark.sql.{Row, DataFrame, SQLContext}

/**
 * Spark-Sql access interface to the data
 *
 * @param dbChoiseName
 * @param container
 * @param objectPrefix
 * @param timestampField  - the field on which the unification will be implemented.
 * @param sqlContext  - given spark-sql context
 *                    extends: BaseRelation      - Represents a collection of tuples with a known schema.
 *                             PrunedFilteredScan- Filters rows using the given filters and returns only the specified columns
 */
case class DorneTecScan(dbChoiseName:Option[String], container:Option[String], objectPrefix:Option[String], timestampField:Option[String])
                                  (@transient val sqlContext: SQLContext)
  extends BaseRelation with PrunedFilteredScan {

  val osProvider = new ObjectstoreProvider(sqlContext, container.get, objectPrefix, timestampField.get)
  val caProvider = new CloudantProvider(sqlContext)
  val mdService = new MetadataServiceAdapter(sqlContext.sparkContext.getConf)
  val queryAnalyzer = new QueryAnalyzer(timestampField.get)

  /**
   * Lazy, so metadata is queried only when Spark first needs the schema; head throws if no
   * database matches dbChoiseName.
   */
  override lazy val schema: StructType = {
    // TODO - need to grantee all cloudant and objectStore will have the same schema
    // and get schema both from cloudant and objectstorage

    // get schema from cloudant
    caProvider.getSchema( mdService.getDatabases(None, None,  dbChoiseName).head )
  }

  /**
   * Builds scanner that retrieves an array of rows, according to the given docs with a requested columns
   * after filtering the rows according to the given filters.
   *
   * @param requiredColumns - the fields that should be in the partially created doc
   * @param filters  - filter that used for row pruning.
   * @return the built RDD
   */
  def buildScan(requiredColumns: Array[String], filters: Array[Filter]): RDD[Row] = {
    // generate the query string from the required columns and filters
    val requiredFilters = filters.filter(cleanFilter)
    val query = queryAnalyzer.asString(requiredColumns, requiredFilters)
    // Returned as (max, min), the reverse of the getDatabases argument order below.
    val (tsMax, tsMin) = queryAnalyzer.getMaxMinTimestamps(requiredFilters)
    val dbs = mdService.getDatabases(tsMin, tsMax,  dbChoiseName)
    val minCloudantTs = mdService.getMinTimestamp( dbChoiseName )

    //gets the parts of the query that should be fetched from cloudant and from objectStorage
    val (isCloudantRequired, isObjstorRequired) = checkRequiredSources(tsMax, tsMin, minCloudantTs)
    val cloudantData = if (isCloudantRequired) Option(caProvider.getDataFrame(query, dbs)) else None

    val objectstoreData = if (isObjstorRequired)
      // nonEmpty is false when only IsNotNull filters were given, since those were dropped above.
      Option(osProvider.getDataFrame(query, minCloudantTs, requiredFilters.nonEmpty))
    else None

    //reduce to sequence of exists data frames
    val optionalData = Seq[Option[DataFrame]](objectstoreData, cloudantData).flatten
    // Also reached when both sources are skipped, which needs tsMax < minCloudantTs < tsMin, an
    // empty time range.
    if (optionalData.isEmpty) throw new Exception("no data source found for query!")

    //reduce the optional data structures to one data frame
    val mergedData = optionalData.reduce((a, b) => a.unionAll(b) )
    return mergedData.rdd
  }

  /**
   * Drops IsNotNull filters, keeps all others
   */
  private def cleanFilter(filter: Filter): Boolean = filter match {
    // IsNotNull filters are kept out of the query string, the timestamp bounds and the nonEmpty
    // check.
    case _: IsNotNull => false
    case _ => true
  }

  /**
   * Determines if it is required to fetch data from Cloudant and/or Object Storage based on the data timestamps
   * and the query timestamp filters
   * @param tsMax - latest time in query filters
   * @param tsMin - earliest time in query filters
   * @param minTsInCloudant - earliest time in cloudant DBs
   * @return (Boolean, Boolean)
   */
  private def checkRequiredSources(tsMax: Option[String], tsMin: Option[String], minTsInCloudant:String):
  (Boolean, Boolean) = {
    // Without a bound on either side, both sources are read.
    var isCloudantRequired = true
    var isObjstorRequired = true
    // if elements not influent
    if( tsMax.isDefined && tsMax.get < minTsInCloudant) isCloudantRequired = false
    if( tsMin.isDefined && tsMin.get > minTsInCloudant) isObjstorRequired = false

    return (isCloudantRequired, isObjstorRequired)
  }
}
