/*
 * Holds server paths and client settings. BASE_URL is read from the dtbm.baseUrl system property,
 * falling back to the emulator host address, and the URL helpers build absolute addresses on
 * API_BASE. The other members are relative paths, timeouts, HTTP codes and paging defaults.
 */
package com.jalvibex.dtbm.constants

/**
 * API Constants
 */
object ApiConstants {
    // Base URLs - 取系统属性 dtbm.baseUrl；未设置时为 10.0.2.2（模拟器访问主机的特殊地址）
    val BASE_URL: String get() = System.getProperty("dtbm.baseUrl") ?: "http://10.0.2.2:5090"
    val API_BASE: String get() = "$BASE_URL/api"
    /**
     * Matches the suffix API_BASE appends to BASE_URL.
     */
    const val API_PREFIX = "/api"
    
    // Auth endpoints
    const val AUTH_LOGIN = "/auth/login"
    const val AUTH_REGISTER = "/auth/register"
    const val AUTH_LOGOUT = "/auth/logout"
    
    // User endpoints
    const val USERS = "/users"
    /**
     * Paths ending in a slash take an id appended, e.g. USER_DETAIL plus 5 gives /users/5.
     */
    const val USER_DETAIL = "/users/"
    
    // Project endpoints
    const val PROJECTS = "/projects"
    const val PROJECT_DETAIL = "/projects/"
    
    // Vehicle endpoints
    const val VEHICLES = "/vehicles"
    const val VEHICLE_DETAIL = "/vehicles/"
    /**
     * The status, mileage and usage-time paths have no resource prefix of their own, and the four
     * *_STATUS constants share the value /status.
     */
    const val VEHICLE_STATUS = "/status"
    const val VEHICLE_MILEAGE = "/mileage"
    
    // Ground penetrating radar endpoints
    const val GROUND_PENETRATING_RADAR = "/ground-penetrating-radar"
    const val GPR_DETAIL = "/ground-penetrating-radar/"
    const val GPR_STATUS = "/status"
    const val GPR_USAGE_TIME = "/usage-time"
    
    // Transient electromagnetic endpoints
    const val TRANSIENT_ELECTROMAGNETIC = "/transient-electromagnetic"
    const val TEM_DETAIL = "/transient-electromagnetic/"
    const val TEM_STATUS = "/status"
    const val TEM_USAGE_TIME = "/usage-time"
    
    // Task endpoints
    const val TASKS = "/tasks"
    const val TASK_DETAIL = "/tasks/"
    const val TASK_STATUS = "/status"
    
    // Device endpoints
    const val DEVICES = "/devices"
    const val DEVICE_DETAIL = "/devices/"
    
    // Incident endpoints
    const val INCIDENTS = "/incidents"
    /**
     * The INCIDENTS_BY_* paths also end in a slash and take their key appended.
     */
    const val INCIDENTS_BY_PROJECT = "/incidents/project/"
    const val INCIDENTS_BY_STATUS = "/incidents/status/"
    const val INCIDENTS_BY_SEVERITY = "/incidents/severity/"
    const val INCIDENTS_PENDING = "/incidents/pending"
    const val INCIDENTS_ONGOING = "/incidents/ongoing"
    const val INCIDENTS_MY = "/incidents/my"
    const val INCIDENT_DETAIL = "/incidents/"

    // ---- Incident file URLs ----
    // These helpers return absolute URLs built on API_BASE, unlike the relative paths above; ids
    // and index go in unchanged.

    fun incidentPhotoItemUrl(incidentId: Long, index: Int) =
        "$API_BASE/incidents/$incidentId/photo-item/$index"

    fun incidentHandlingRecordPhotoUrl(incidentId: Long, recordId: Long, index: Int) =
        "$API_BASE/incidents/$incidentId/handling-records/$recordId/photo/$index"

    fun incidentHandlingRecordAudioUrl(incidentId: Long, recordId: Long) =
        "$API_BASE/incidents/$incidentId/handling-records/$recordId/audio"

    fun incidentAttachmentUrl(incidentId: Long, type: String) =
        "$API_BASE/incidents/$incidentId/attachment/$type"

    fun incidentReportPhotoUrl(incidentId: Long, index: Int) =
        "$API_BASE/incidents/$incidentId/report-photo/$index"

    // Photo helper functions
    fun evalPhotoUrl(path: String) = "$API_BASE/eval/photos/${path.replaceFirst(Regex("^/"), "")}"
    
    // Timeout settings
    const val CONNECT_TIMEOUT = 30L
    const val READ_TIMEOUT = 30L
    const val WRITE_TIMEOUT = 30L
    
    // HTTP Status codes
    const val HTTP_OK = 200
    const val HTTP_CREATED = 201
    const val HTTP_BAD_REQUEST = 400
    const val HTTP_UNAUTHORIZED = 401
    const val HTTP_FORBIDDEN = 403
    const val HTTP_NOT_FOUND = 404
    const val HTTP_SERVER_ERROR = 500
    
    // Pagination
    const val DEFAULT_PAGE_SIZE = 20
    const val DEFAULT_PAGE = 0
}
