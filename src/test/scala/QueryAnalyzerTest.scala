/*
 * Checks QueryAnalyzer, built with ts as the timestamp field. asString turns Spark's pushed-down
 * source filters back into SQL text over _TABLE_NAME_. getMaxMinTimestamps reads the upper and
 * lower ts bounds from those filters. checkRequiredSources uses the bounds and a minimum timestamp
 * to say which of two sources a query needs.
 */
import dorneTec.QueryAnalyzer
import org.apache.spark.sql.sources._
import org.junit.Assert._
import org.junit.Test

class QueryAnalyzerTest {
  val analyzer = new QueryAnalyzer("ts")

  @Test def asStringSelectsColumnsWithTheFiltersJoinedByAnd(): Unit = {
    // No columns gives *, and no filters gives no WHERE; the text always ends in a space.
    assertEquals("SELECT * FROM _TABLE_NAME_ ", analyzer.asString(Array(), Array()))
    // Quotes inside values are doubled, and IN lists are joined by a comma and a space.
    assertEquals("SELECT a,ts FROM _TABLE_NAME_ WHERE a IN ('x', 'it''s') AND ts > '2016-01-01' ",
      analyzer.asString(Array("a", "ts"), Array(In("a", Array("x", "it's")), GreaterThan("ts", "2016-01-01"))))
    // OR is parenthesised, and the top-level filters are joined by AND.
    assertEquals("SELECT a FROM _TABLE_NAME_ WHERE (a = 'it''s' OR a <= 'b') AND a IS NOT NULL ",
      analyzer.asString(Array("a"), Array(Or(EqualTo("a", "it's"), LessThanOrEqual("a", "b")), IsNotNull("a"))))
    assertEquals("SELECT a FROM _TABLE_NAME_ WHERE NOT (a IS NULL) AND startswith(a, 'x') AND contains(a, 'y') ",
      analyzer.asString(Array("a"), Array(Not(IsNull("a")), StringStartsWith("a", "x"), StringContains("a", "y"))))
  }

  @Test def timestampBoundsComeFromComparisonsOnTheTimestampField(): Unit = {
    def bounds(filters: Filter*) = analyzer.getMaxMinTimestamps(filters.toArray)
    // Equality sets both the maximum and the minimum.
    assertEquals((Some("b"), Some("b")), bounds(EqualTo("ts", "b")))
    // Strictness is dropped: < and >= both yield the bare value.
    assertEquals((Some("b"), Some("a")), bounds(LessThan("ts", "b"), GreaterThanOrEqual("ts", "a")))
    // Nested ANDs are searched, and filters on other columns are ignored.
    assertEquals((Some("b"), Some("a")), bounds(And(LessThanOrEqual("ts", "b"), And(GreaterThan("ts", "a"), EqualTo("x", "c")))))
    // An OR yields no bound.
    assertEquals((None, None), bounds(Or(LessThan("ts", "b"), GreaterThan("ts", "a")), LessThan("other", "b")))
  }

  @Test def checkRequiredSourcesRulesOutASourceOnlyByATimestampBound(): Unit = {
    def sources(filters: Filter*) = analyzer.checkRequiredSources(filters.toArray, "2016-01-01 00:00:00")
    assertEquals((true, true), sources())
    assertEquals((true, true), sources(LessThan("other", "2015"), GreaterThan("other", "2017")))
    // Bounds inside an OR rule nothing out.
    assertEquals((true, true), sources(Or(LessThan("ts", "2015"), GreaterThan("ts", "2017"))))
    // ts < 2015-12-31 lies wholly before 2016-01-01 00:00:00, so the first flag turns false.
    assertEquals((false, true), sources(LessThan("ts", "2015-12-31")))
    assertEquals((true, false), sources(GreaterThanOrEqual("ts", "2016-01-02")))
    // Bounds that straddle the minimum keep both sources.
    assertEquals((true, true), sources(GreaterThan("ts", "2015-12-31"), LessThan("ts", "2016-01-02")))
  }
}
