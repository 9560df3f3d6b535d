/*
 * Builds a SQL-like query string with a placeholder table name from a column list and Spark data
 * source filters, and reads timestamp bounds from the filters to decide whether Cloudant, the
 * other source, or both must be read. checkRequiredSources and getMaxMinTimestamps first flatten
 * And trees into single filters, then scan them for the upper and lower bound on the configured
 * timestamp attribute. Bounds are compared as strings, so timestamps must sort lexically.
 */
package dorneTec

import org.apache.spark.sql.sources._

/**
  * class QueryAnalyzer takes an array of Filter and construct a query suitable
  * for Cloudant DB to consume
  */

class QueryAnalyzer (timestampField: String) {
  val TIMESTAMP_ATTR = timestampField

  def asString(columns: Array[String], filters: Array[Filter]) : String = {
    // Columns join with bare commas, so Array("a","b") gives "SELECT a,b"; an empty array selects
    // *.
    val selectQuery = "SELECT " + {if (columns.isEmpty) "*" else columns.reduce((col1, col2) => {col1 + "," + col2})}
    val fromQuery = "FROM _TABLE_NAME_"
    // With no filters this is empty, so the joined string ends with a trailing space after the
    // FROM part.
    val whereQuery = {if (filters.isEmpty) "" else "WHERE " + filters.map(getFilterString(_)).reduce((f1, f2) => {f1 + " AND " + f2}) + " "}

    Seq(selectQuery, fromQuery, whereQuery).mkString(" ")
  }

  /**
   * Both flags start true and only a timestamp bound clears one: with minTsInCloudant "100", an
   * upper bound "050" gives (false, true).
   */
  def checkRequiredSources (filters: Array[Filter], minTsInCloudant: String): (Boolean, Boolean) = {
    var isCloudantRequired = true
    var isObjstorRequired = true
    val cleanedFilters = filters.flatMap(breakComplexFilters(_))

    if (tsExists(filters)) {
      val max = findMaxConstraint(cleanedFilters)
      val min = findMinConstraint(cleanedFilters)
      if (max.isDefined)
        if (max.get < minTsInCloudant) isCloudantRequired = false
      if (min.isDefined)
        if (min.get > minTsInCloudant) isObjstorRequired = false
    }

    (isCloudantRequired, isObjstorRequired)
  }
  
  def getMaxMinTimestamps (filters: Array[Filter]): (Option[String], Option[String]) = {
  	val cleanedFilters = filters.flatMap(breakComplexFilters(_))
    (findMaxConstraint(cleanedFilters), findMinConstraint(cleanedFilters))
  }

  /**
   * Or is parenthesised but And is not, relying on Not to wrap its operand; any unlisted filter
   * type throws MatchError.
   */
  private def getFilterString(f: Filter): String = {
    f match {
      case EqualTo (attr, v) => attr + " = " + quoteLiteral(v)
      case GreaterThan (attr, v) => attr + " > " + quoteLiteral(v)
      case LessThan (attr, v) => attr + " < " + quoteLiteral(v)
      case GreaterThanOrEqual (attr, v) => attr + " >= " + quoteLiteral(v)
      case LessThanOrEqual (attr, v) => attr + " <= " + quoteLiteral(v)
      case In (attr, values) => attr + " IN (" + values.map(quoteLiteral).mkString(", ") + ")"
      case EqualNullSafe (attr, v) => attr + " <=> " + quoteLiteral(v)
      case Or(f1, f2) => "(" + getFilterString(f1) + " OR " + getFilterString(f2) + ")"
      case And(f1, f2) => getFilterString(f1) + " AND " + getFilterString(f2)
      case Not(f1) => "NOT (" + getFilterString(f1) + ")"
      case IsNotNull(attr) => attr + " IS NOT NULL"
      case IsNull(attr) => attr + " IS NULL"
      case StringStartsWith(attr, v) => "startswith(" + attr + ", " + quoteLiteral(v) + ")"
      case StringEndsWith(attr, v) => "endswith(" + attr + ", " + quoteLiteral(v) + ")"
      case StringContains(attr, v) => "contains(" + attr + ", " + quoteLiteral(v) + ")"
    }
  }

  /**
   * Every value, numbers included, becomes a single-quoted string with embedded quotes doubled, so
   * it's becomes 'it''s'.
   */
  private def quoteLiteral(v: Any): String = {
    "'" + String.valueOf(v).replace("'", "''") + "'"
  }

  /**
   * Only And is split recursively; Or and Not stay whole, so timestamp bounds inside them are not
   * seen by the bound finders.
   */
  private def breakComplexFilters(f:Filter): Array[Filter] = {
    var result = Array[Filter]()

    f match {
      case And(f1, f2) => result = breakComplexFilters(f1) ++ breakComplexFilters(f2)
      case _ => result :+= f
    }
    
    result
  }

  private def tsExists(filters: Array[Filter]): Boolean = {
    filters.exists {
      case EqualTo(TIMESTAMP_ATTR, _) => true
      case GreaterThan(TIMESTAMP_ATTR, _) => true
      case LessThan(TIMESTAMP_ATTR, _) => true
      case GreaterThanOrEqual(TIMESTAMP_ATTR, _) => true
      case LessThanOrEqual(TIMESTAMP_ATTR, _) => true
      case _ => false
    }
  }

  /**
   * The last matching filter wins, not the tightest; EqualTo counts as an upper bound, and a
   * non-string value throws ClassCastException.
   */
  private def findMaxConstraint (filters: Array[Filter]) : Option[String] = {
    var max : Option[String] = None

    filters.foreach {
      case f@EqualTo(TIMESTAMP_ATTR, _) => {
        max = Some(f.value.asInstanceOf[String])
      }
      case f@LessThan(TIMESTAMP_ATTR, _) => {
        max = Some(f.value.asInstanceOf[String])
      }
      case f@LessThanOrEqual(TIMESTAMP_ATTR, _) => {
        max = Some(f.value.asInstanceOf[String])
      }
      case _ => None
    }

    max
  }

  /**
   * Mirrors findMaxConstraint for lower bounds, with EqualTo counting as a lower bound as well.
   */
  private def findMinConstraint (filters: Array[Filter]) : Option[String] = {
    var min : Option[String] = None

    filters.foreach {
      case f@EqualTo(TIMESTAMP_ATTR, _) => {
        min = Some(f.value.asInstanceOf[String])
      }
      case f@GreaterThan(TIMESTAMP_ATTR, _) => {
        min = Some(f.value.asInstanceOf[String])
      }
      case f@GreaterThanOrEqual(TIMESTAMP_ATTR, _) => {
        min = Some(f.value.asInstanceOf[String])
      }
      case _ => None
    }

    min
  }
}
