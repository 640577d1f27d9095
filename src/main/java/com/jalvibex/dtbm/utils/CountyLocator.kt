/*
 * Maps a longitude/latitude pair to the county and prefecture-level city whose boundary contains
 * it, using county polygons read from a bundled GeoJSON asset. The first locate call parses the
 * asset into an in-memory list that later calls reuse. Each lookup skips counties whose bounding
 * box excludes the point, runs an even-odd ray test on the rest, and returns the first county that
 * matches, or null if none does.
 */
package com.jalvibex.dtbm.utils

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * 县级行政区定位器。
 *
 * 经纬度 → (县区名, 地级市名) 或 null（不在任何县内）。
 *
 * 数据源：assets/hunan_counties.geojson（湖南省县级区划边界）。
 */
object CountyLocator {

    /** 一个多边形（若干环，每环为 [lon, lat] 顶点数组，射线法判断点是否在内）。 */
    private class Poly(val rings: List<Array<DoubleArray>>)

    /**
     * The bounds cover every vertex of all the county's polygons, so a point outside them cannot
     * lie inside any of them.
     */
    private class County(
        val name: String,
        val city: String,          // 地级市名（例 "郴州市"），无法映射时为 ""
        val polys: List<Poly>,
        val minLon: Double, val maxLon: Double,
        val minLat: Double, val maxLat: Double
    )

    /** adcode（地级市，6 位）→ 市名。基于湖南省地级行政区。 */
    private val CITY = mapOf(
        "430100" to "长沙市",
        "430200" to "株洲市",
        "430300" to "湘潭市",
        "430400" to "衡阳市",
        "430500" to "邵阳市",
        "430600" to "岳阳市",
        "430700" to "常德市",
        "430800" to "张家界市",
        "430900" to "益阳市",
        "431000" to "郴州市",
        "431100" to "永州市",
        "431200" to "怀化市",
        "431300" to "娄底市",
        "433100" to "湘西土家族苗族自治州"
    )

    /**
     * Null until the first load finishes; it is volatile so the unlocked first check in
     * ensureLoaded sees a list published by another thread.
     */
    @Volatile
    private var counties: List<County>? = null

    /** 加载并缓存县级边界（仅首次调用时解析，解析失败则缓存空列表）。 */
    private fun ensureLoaded(context: Context) {
        if (counties != null) return
        synchronized(this) {
            // The second null test inside the lock keeps two threads that both passed the first
            // test from parsing twice.
            if (counties == null) {
                // Any failure, such as a missing asset or malformed JSON, is cached as an empty
                // list, so later calls return null without retrying.
                counties = try {
                    parse(context)
                } catch (e: Throwable) {
                    emptyList()
                }
            }
        }
    }

    /**
     * Returns (county name, city name), where the city may be an empty string; the work runs on
     * the IO dispatcher because the first call reads and parses the asset.
     */
    suspend fun locate(context: Context, lon: Double, lat: Double): Pair<String, String>? {
        return withContext(Dispatchers.IO) {
            ensureLoaded(context)
            val cs = counties ?: return@withContext null
            for (c in cs) {
                if (lon < c.minLon || lon > c.maxLon) continue
                if (lat < c.minLat || lat > c.maxLat) continue
                for (p in c.polys) {
                    if (pointInPoly(lon, lat, p)) return@withContext (c.name to c.city)
                }
            }
            null
        }
    }

    // ----- 内部实现 -----

    private fun parse(context: Context): List<County> {
        val text = context.assets.open("hunan_counties.geojson")
            .bufferedReader(Charsets.UTF_8).use { it.readText() }
        val root = JSONObject(text)
        val features = root.getJSONArray("features")
        val out = ArrayList<County>(features.length())
        for (i in 0 until features.length()) {
            val f = features.getJSONObject(i)
            val props = f.optJSONObject("properties") ?: continue
            val name = props.optString("name")
            // A missing parent gives an empty key and a missing adcode gives "0"; neither is in
            // CITY, so the city falls back to an empty string.
            val parentAdcode = props.optJSONObject("parent")?.optInt("adcode")?.toString() ?: ""
            val city = CITY[parentAdcode] ?: ""
            val geom = f.optJSONObject("geometry") ?: continue
            val gtype = geom.optString("type")
            val coords = geom.optJSONArray("coordinates") ?: continue
            // Polygon 包一层，统一按 MultiPolygon 结构处理
            val polys = if (gtype == "Polygon") JSONArray().put(coords) else coords
            val cPolys = ArrayList<Poly>()
            var minLon = Double.MAX_VALUE; var maxLon = -Double.MAX_VALUE
            var minLat = Double.MAX_VALUE; var maxLat = -Double.MAX_VALUE
            // Each polygon is an array of rings and each ring an array of [lon, lat] points; only
            // the first two numbers of a point are read.
            for (pi in 0 until polys.length()) {
                val poly = polys.getJSONArray(pi)
                val rings = poly.length()
                val rList = ArrayList<Array<DoubleArray>>(rings)
                for (ri in 0 until rings) {
                    val ring = poly.getJSONArray(ri)
                    val np = ring.length()
                    val pa = Array(np) { DoubleArray(0) }
                    for (j in 0 until np) {
                        val pt = ring.getJSONArray(j)
                        val lon = pt.getDouble(0)
                        val lat = pt.getDouble(1)
                        if (lon < minLon) minLon = lon
                        if (lon > maxLon) maxLon = lon
                        if (lat < minLat) minLat = lat
                        if (lat > maxLat) maxLat = lat
                        pa[j] = doubleArrayOf(lon, lat)
                    }
                    rList.add(pa)
                }
                if (rList.isNotEmpty()) cPolys.add(Poly(rList))
            }
            // Features with no usable polygons are dropped, so every stored county has geometry.
            if (cPolys.isNotEmpty()) out.add(County(name, city, cPolys, minLon, maxLon, minLat, maxLat))
        }
        return out
    }

    /**
     * Flips inside for each ring edge that straddles the horizontal line through the point and
     * crosses it to the point's right; the flag is shared across rings, so a point in a hole flips
     * an even number of times and ends outside. Example: square (0,0),(2,0),(2,2),(0,2) with point
     * (1,1): edges x=2 and x=0 straddle y=1, only x=2 lies right of 1, giving one flip and true.
     */
    private fun pointInPoly(x: Double, y: Double, p: Poly): Boolean {
        var inside = false
        for (ring in p.rings) {
            var j = ring.size - 1
            for (i in ring.indices) {
                val xi = ring[i][0]; val yi = ring[i][1]
                val xj = ring[j][0]; val yj = ring[j][1]
                if ((yi > y) != (yj > y)) {
                    // The straddle test guarantees yi != yj here, so this never divides by zero.
                    val xIntersect = (xj - xi) * (y - yi) / (yj - yi) + xi
                    if (x < xIntersect) inside = !inside
                }
                j = i
            }
        }
        return inside
    }
}
