/*
 * Declares the HTTP endpoints the app calls, as a Retrofit interface of suspend functions meant to
 * run inside coroutines; Retrofit generates the implementation and resolves each relative path
 * against its configured base URL. Every call except downloadApk returns an ApiResponse wrapping a
 * model, a list or a PageResponse, so callers unwrap that envelope before using the data. Devices,
 * projects, tasks, vehicles, GPR and TEM records share one shape: list, fetch by id, POST to
 * create, PUT to update and DELETE. PATCH is used for status-like changes. Incident creation,
 * handling records and evaluation photos go as multipart forms, and the evaluation reads are
 * filtered by a parent id passed as a query parameter.
 */
package com.jalvibex.dtbm.network

import com.google.gson.JsonObject
import com.jalvibex.dtbm.constants.ApiConstants
import com.jalvibex.dtbm.model.ApiResponse
import com.jalvibex.dtbm.model.AppVersion
import com.jalvibex.dtbm.model.CallResponse
import com.jalvibex.dtbm.model.ChatContact
import com.jalvibex.dtbm.model.ChatMessage
import com.jalvibex.dtbm.model.Device
import com.jalvibex.dtbm.model.DeviceCreateRequest
import com.jalvibex.dtbm.model.DeviceUpdateRequest
import com.jalvibex.dtbm.model.EvalEvent
import com.jalvibex.dtbm.model.EvalEventBody
import com.jalvibex.dtbm.model.EvalIndicatorDef
import com.jalvibex.dtbm.model.EvalInstrument
import com.jalvibex.dtbm.model.EvalObservation
import com.jalvibex.dtbm.model.EvalObservationBody
import com.jalvibex.dtbm.model.EvalReading
import com.jalvibex.dtbm.model.EvalReadingBody
import com.jalvibex.dtbm.model.EvalRun
import com.jalvibex.dtbm.model.EvalSegment
import com.jalvibex.dtbm.model.EvalUnit
import com.jalvibex.dtbm.model.EvalWaterLevel
import com.jalvibex.dtbm.model.EvalWaterLevelBody
import com.jalvibex.dtbm.model.GPRRequest
import com.jalvibex.dtbm.model.GroundPenetratingRadar
import com.jalvibex.dtbm.model.Incident
import com.jalvibex.dtbm.model.IncidentHandlingRecord
import com.jalvibex.dtbm.model.IncidentMapPoint
import com.jalvibex.dtbm.model.IncidentProcessLog
import com.jalvibex.dtbm.model.IncidentRequest
import com.jalvibex.dtbm.model.IncidentSuggestion
import com.jalvibex.dtbm.model.InspectorVO
import com.jalvibex.dtbm.model.KbDoc
import com.jalvibex.dtbm.model.LoginRequest
import com.jalvibex.dtbm.model.LoginResponse
import com.jalvibex.dtbm.model.PageResponse
import com.jalvibex.dtbm.model.PersonUser
import com.jalvibex.dtbm.model.Project
import com.jalvibex.dtbm.model.ProjectRequest
import com.jalvibex.dtbm.model.StatusChangeRequest
import com.jalvibex.dtbm.model.SuggestionRequest
import com.jalvibex.dtbm.model.TEMRequest
import com.jalvibex.dtbm.model.Task
import com.jalvibex.dtbm.model.TaskCreateRequest
import com.jalvibex.dtbm.model.TaskStatusRequest
import com.jalvibex.dtbm.model.TaskUpdateRequest
import com.jalvibex.dtbm.model.TransientElectromagnetic
import com.jalvibex.dtbm.model.User
import com.jalvibex.dtbm.model.Vehicle
import com.jalvibex.dtbm.model.VehicleLiveStatus
import com.jalvibex.dtbm.model.VehicleRequest
import com.jalvibex.dtbm.model.VehicleTrackPoint
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Kotlin default arguments are filled in at the call site, so the ApiConstants page and size
 * values are sent as query parameters even when callers omit them. Only a nullable parameter left
 * as null, such as keyword in getUsers, is dropped from the URL.
 */
interface ApiService {

    // ── 设备管理 ──

    @GET("devices")
    suspend fun getDevices(
        @Query("page") page: Int = ApiConstants.DEFAULT_PAGE, @Query("size") size: Int = ApiConstants.DEFAULT_PAGE_SIZE
    ): ApiResponse<List<Device>>

    @GET("devices/{id}")
    suspend fun getDevice(@Path("id") id: Long): ApiResponse<Device>

    @POST("devices")
    suspend fun createDevice(@Body request: DeviceCreateRequest): ApiResponse<Device>

    @PUT("devices/{id}")
    suspend fun updateDevice(@Path("id") id: Long, @Body request: DeviceUpdateRequest): ApiResponse<Device>

    @DELETE("devices/{id}")
    suspend fun deleteDevice(@Path("id") id: Long): ApiResponse<Unit>

    // ── 认证 ──

    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): ApiResponse<LoginResponse>

    /**
     * Takes a plain string map rather than a typed request, so the field names the server reads
     * are chosen by the caller and are not checked at compile time.
     */
    @POST("auth/register")
    suspend fun register(@Body request: Map<String, String>): ApiResponse<User>

    @POST("auth/logout")
    suspend fun logout(): ApiResponse<Unit>

    // ── 更新 ──

    @GET("app-versions/latest")
    suspend fun getLatestVersion(@Query("platform") platform: String = "android"): ApiResponse<AppVersion>

    @Streaming
    @GET("app-versions/{id}/download")
    suspend fun downloadApk(@Path("id") id: Long): ResponseBody

    // ── 事故 ──

    @GET("incidents")
    suspend fun getIncidents(
        @Query("page") page: Int = ApiConstants.DEFAULT_PAGE, @Query("size") size: Int = ApiConstants.DEFAULT_PAGE_SIZE
    ): ApiResponse<List<Incident>>

    @GET("incidents/{id}")
    suspend fun getIncident(@Path("id") id: Long): ApiResponse<Incident>

    @GET("incidents/for-map")
    suspend fun getIncidentsForMap(): ApiResponse<List<IncidentMapPoint>>

    @GET("incidents/pending")
    suspend fun getPendingIncidents(): ApiResponse<List<Incident>>

    @POST("incidents/{id}/suggestions")
    suspend fun addIncidentSuggestion(@Path("id") id: Long, @Body request: SuggestionRequest): ApiResponse<IncidentSuggestion>

    @GET("incidents/{id}/suggestions")
    suspend fun getIncidentSuggestions(@Path("id") id: Long): ApiResponse<List<IncidentSuggestion>>

    @GET("incidents/inspectors")
    suspend fun getInspectors(): ApiResponse<List<InspectorVO>>

    /**
     * The body is an untyped map with nullable Long values, so the key name the server expects is
     * set by the caller.
     */
    @PATCH("incidents/{id}/assign")
    suspend fun assignIncident(@Path("id") id: Long, @Body body: Map<String, Long?>): ApiResponse<Incident>

    /**
     * Uses the same StatusChangeRequest as the status, close and reopen calls. It POSTs that
     * request as a new entry and returns the log entry rather than the incident.
     */
    @POST("incidents/{id}/process-logs")
    suspend fun addIncidentProcessLog(@Path("id") id: Long, @Body request: StatusChangeRequest): ApiResponse<IncidentProcessLog>

    @GET("incidents/{id}/process-logs")
    suspend fun getIncidentProcessLogs(@Path("id") id: Long): ApiResponse<List<IncidentProcessLog>>

    /**
     * changeIncidentStatus, closeIncident and reopenIncident send the same request type and differ
     * only in path, so which transition is asked for is carried by the URL. Each returns an
     * Incident.
     */
    @PATCH("incidents/{id}/status")
    suspend fun changeIncidentStatus(@Path("id") id: Long, @Body request: StatusChangeRequest): ApiResponse<Incident>

    @PATCH("incidents/{id}/close")
    suspend fun closeIncident(@Path("id") id: Long, @Body request: StatusChangeRequest): ApiResponse<Incident>

    @PATCH("incidents/{id}/reopen")
    suspend fun reopenIncident(@Path("id") id: Long, @Body request: StatusChangeRequest): ApiResponse<Incident>

    @GET("incidents/ongoing")
    suspend fun getOngoingIncidents(): ApiResponse<List<Incident>>

    @GET("incidents/assigned")
    suspend fun getAssignedIncidents(): ApiResponse<List<Incident>>

    @GET("incidents/my")
    suspend fun getMyIncidents(
        @Query("page") page: Int = ApiConstants.DEFAULT_PAGE, @Query("size") size: Int = ApiConstants.DEFAULT_PAGE_SIZE
    ): ApiResponse<List<Incident>>

    /**
     * Hits the same path as getIncidents but sends no page or size parameters, so the number of
     * incidents returned depends on how the server treats a request without them.
     */
    @GET("incidents")
    suspend fun getAllIncidents(): ApiResponse<List<Incident>>

    /**
     * Only name is required; every other part defaults to null, and Retrofit leaves null parts out
     * of the form. Named text parts take a RequestBody that the caller builds. Unnamed parts must
     * be MultipartBody.Part instances whose field name and filename the caller sets. Each element
     * of photo becomes its own part, so several photos can go in one request.
     */
    @Multipart
    @POST("incidents")
    suspend fun createIncident(
        @Part("projectId") projectId: RequestBody? = null,
        @Part("name") name: RequestBody,
        @Part("severity") severity: RequestBody? = null,
        @Part("status") status: RequestBody? = null,
        @Part("memo") memo: RequestBody? = null,
        @Part("startPos") startPos: RequestBody? = null,
        @Part("county") county: RequestBody? = null,
        @Part("city") city: RequestBody? = null,
        @Part photo: List<MultipartBody.Part>? = null,
        @Part audioFile: MultipartBody.Part? = null,
        @Part videoFile: MultipartBody.Part? = null,
    ): ApiResponse<Incident>

    @PUT("incidents/{id}")
    suspend fun updateIncident(@Path("id") id: Long, @Body request: IncidentRequest): ApiResponse<Incident>

    @DELETE("incidents/{id}")
    suspend fun deleteIncident(@Path("id") id: Long): ApiResponse<Unit>

    /**
     * Follows the multipart rules of createIncident. The incident id goes in the path, content is
     * an optional text part, and the photos and audio are caller-built parts, so a record can
     * carry any subset of them.
     */
    @Multipart
    @POST("incidents/{id}/handling-records")
    suspend fun addIncidentHandlingRecord(
        @Path("id") id: Long,
        @Part("content") content: RequestBody? = null,
        @Part photo: List<MultipartBody.Part>? = null,
        @Part audioFile: MultipartBody.Part? = null,
    ): ApiResponse<IncidentHandlingRecord>

    @GET("incidents/{id}/handling-records")
    suspend fun getIncidentHandlingRecords(@Path("id") id: Long): ApiResponse<List<IncidentHandlingRecord>>

    /**
     * Both the incident id and the suggestion id are placed in the path; neither has a default.
     */
    @DELETE("incidents/{id}/suggestions/{suggestionId}")
    suspend fun deleteIncidentSuggestion(@Path("id") id: Long, @Path("suggestionId") suggestionId: Long): ApiResponse<Unit>

    // ── 项目 ──

    @GET("projects")
    suspend fun getProjects(
        @Query("page") page: Int = ApiConstants.DEFAULT_PAGE, @Query("size") size: Int = ApiConstants.DEFAULT_PAGE_SIZE
    ): ApiResponse<PageResponse<Project>>

    @GET("projects/{id}")
    suspend fun getProject(@Path("id") id: Long): ApiResponse<Project>

    /**
     * Same path as getProjects without page or size, yet still typed as a PageResponse, so callers
     * read the items out of the page wrapper here too.
     */
    @GET("projects")
    suspend fun getAllProjects(): ApiResponse<PageResponse<Project>>

    @POST("projects")
    suspend fun createProject(@Body request: ProjectRequest): ApiResponse<Project>

    @PUT("projects/{id}")
    suspend fun updateProject(@Path("id") id: Long, @Body request: ProjectRequest): ApiResponse<Project>

    @DELETE("projects/{id}")
    suspend fun deleteProject(@Path("id") id: Long): ApiResponse<Unit>

    // ── 任务 ──

    @GET("tasks")
    suspend fun getTasks(
        @Query("page") page: Int = ApiConstants.DEFAULT_PAGE, @Query("size") size: Int = ApiConstants.DEFAULT_PAGE_SIZE,
        @Query("withDetails") withDetails: Boolean = true
    ): ApiResponse<List<Task>>

    @GET("tasks/{id}")
    suspend fun getTask(@Path("id") id: Long): ApiResponse<Task>

    /**
     * Same path as getTasks but sends neither paging nor withDetails, whereas getTasks sends
     * withDetails=true by default. The server's defaults decide both here.
     */
    @GET("tasks")
    suspend fun getAllTasks(): ApiResponse<List<Task>>

    @POST("tasks")
    suspend fun createTask(@Body request: TaskCreateRequest): ApiResponse<Task>

    @PUT("tasks/{id}")
    suspend fun updateTask(@Path("id") id: Long, @Body request: TaskUpdateRequest): ApiResponse<Task>

    @DELETE("tasks/{id}")
    suspend fun deleteTask(@Path("id") id: Long): ApiResponse<Unit>

    @PATCH("tasks/{id}/status")
    suspend fun updateTaskStatus(@Path("id") id: Long, @Body request: TaskStatusRequest): ApiResponse<Task>

    /**
     * Filters incidents by task id through the path, under the incidents resource even though it
     * is grouped with tasks. getIncidentsByProject does the same for a project id.
     */
    @GET("incidents/task/{taskId}")
    suspend fun getIncidentsByTask(@Path("taskId") taskId: Long): ApiResponse<List<Incident>>

    @GET("incidents/project/{projectId}")
    suspend fun getIncidentsByProject(@Path("projectId") projectId: Long): ApiResponse<List<Incident>>

    // ── 车辆 ──

    @GET("vehicles")
    suspend fun getVehicles(): ApiResponse<List<Vehicle>>

    @GET("vehicles/{id}")
    suspend fun getVehicle(@Path("id") id: Long): ApiResponse<Vehicle>

    @POST("vehicles")
    suspend fun createVehicle(@Body request: VehicleRequest): ApiResponse<Vehicle>

    @PUT("vehicles/{id}")
    suspend fun updateVehicle(@Path("id") id: Long, @Body request: VehicleRequest): ApiResponse<Vehicle>

    @DELETE("vehicles/{id}")
    suspend fun deleteVehicle(@Path("id") id: Long): ApiResponse<Unit>

    /**
     * The new status travels in an untyped string map, so its key name is chosen by the caller.
     */
    @PATCH("vehicles/{id}/status")
    suspend fun updateVehicleStatus(@Path("id") id: Long, @Body request: Map<String, String>): ApiResponse<Vehicle>

    // ── GPR ──

    @GET("ground-penetrating-radar")
    suspend fun getGPRList(): ApiResponse<List<GroundPenetratingRadar>>

    @GET("ground-penetrating-radar/{id}")
    suspend fun getGPR(@Path("id") id: Long): ApiResponse<GroundPenetratingRadar>

    @POST("ground-penetrating-radar")
    suspend fun createGPR(@Body request: GPRRequest): ApiResponse<GroundPenetratingRadar>

    @PUT("ground-penetrating-radar/{id}")
    suspend fun updateGPR(@Path("id") id: Long, @Body request: GPRRequest): ApiResponse<GroundPenetratingRadar>

    @DELETE("ground-penetrating-radar/{id}")
    suspend fun deleteGPR(@Path("id") id: Long): ApiResponse<Unit>

    // ── TEM ──

    @GET("transient-electromagnetic")
    suspend fun getTEMList(): ApiResponse<List<TransientElectromagnetic>>

    @GET("transient-electromagnetic/{id}")
    suspend fun getTEM(@Path("id") id: Long): ApiResponse<TransientElectromagnetic>

    @POST("transient-electromagnetic")
    suspend fun createTEM(@Body request: TEMRequest): ApiResponse<TransientElectromagnetic>

    @PUT("transient-electromagnetic/{id}")
    suspend fun updateTEM(@Path("id") id: Long, @Body request: TEMRequest): ApiResponse<TransientElectromagnetic>

    @DELETE("transient-electromagnetic/{id}")
    suspend fun deleteTEM(@Path("id") id: Long): ApiResponse<Unit>

    // ── 联系人 ──

    @GET("chat/contacts")
    suspend fun getContacts(): ApiResponse<List<ChatContact>>

    /**
     * Defaults to 50 per page rather than ApiConstants.DEFAULT_PAGE_SIZE. When keyword is left
     * null it is omitted from the query, and no filter is sent.
     */
    @GET("users")
    suspend fun getUsers(
        @Query("page") page: Int = ApiConstants.DEFAULT_PAGE,
        @Query("size") size: Int = 50,
        @Query("keyword") keyword: String? = null
    ): ApiResponse<PageResponse<PersonUser>>

    // ── 单呼 ──

    @GET("call-responses/{id}")
    suspend fun getCall(@Path("id") id: Long): ApiResponse<CallResponse>

    @GET("call-responses")
    suspend fun getCallsByIncident(@Query("incidentId") incidentId: Long): ApiResponse<List<CallResponse>>

    @GET("call-responses?myPending=1")
    suspend fun getMyPendingCalls(): ApiResponse<List<CallResponse>>

    /**
     * The body is a Gson JsonObject that the caller assembles, so the fields of the response to
     * the call are not typed by this interface.
     */
    @POST("call-responses/{id}/respond")
    suspend fun respondCall(@Path("id") id: Long, @Body body: JsonObject): ApiResponse<CallResponse>

    // ── 聊天历史 ──

    @GET("chat/group/history")
    suspend fun getGroupHistory(@Query("limit") limit: Int = 50): ApiResponse<List<ChatMessage>>

    /**
     * Unlike getGroupHistory, which sends limit=50 by default, this sends no limit, so the
     * server's default decides how many messages come back.
     */
    @GET("chat/direct/{userId}/history")
    suspend fun getDirectHistory(@Path("userId") userId: Long): ApiResponse<List<ChatMessage>>

    // ── 轨迹 ──

    @GET("vehicle/status")
    suspend fun getVehicleLiveStatusList(): ApiResponse<List<VehicleLiveStatus>>

    /**
     * Takes the vehicle id as a String under the singular vehicle prefix it shares with
     * getVehicleLiveStatusList, unlike the Long ids used under vehicles.
     */
    @GET("vehicle/track/{vehicleId}")
    suspend fun getVehicleTrack(@Path("vehicleId") vehicleId: String): ApiResponse<List<VehicleTrackPoint>>

    // ── 评估数据 ──

    @GET("eval/runs")
    suspend fun getEvalRuns(@Query("projectId") projectId: Long): ApiResponse<List<EvalRun>>

    /**
     * Each evaluation list is filtered by a parent id in the query. Runs, segments and events are
     * filtered by project, units and water levels by run, instruments by segment, observations by
     * unit, and readings by instrument.
     */
    @GET("eval/segments")
    suspend fun getEvalSegments(@Query("projectId") projectId: Long): ApiResponse<List<EvalSegment>>

    @GET("eval/observations")
    suspend fun getEvalObservations(@Query("unitId") unitId: Long): ApiResponse<List<EvalObservation>>

    @GET("eval/readings")
    suspend fun getEvalReadings(@Query("instrumentId") instrumentId: Long): ApiResponse<List<EvalReading>>

    @GET("eval/events")
    suspend fun getEvalEvents(@Query("projectId") projectId: Long): ApiResponse<List<EvalEvent>>

    @GET("eval/units")
    suspend fun getEvalUnits(@Query("runId") runId: Long): ApiResponse<List<EvalUnit>>

    @GET("eval/water-levels")
    suspend fun getEvalWaterLevels(@Query("runId") runId: Long): ApiResponse<List<EvalWaterLevel>>

    @GET("eval/instruments")
    suspend fun getEvalInstruments(@Query("segmentId") segmentId: Long): ApiResponse<List<EvalInstrument>>

    /**
     * The dictionary version is sent as a query string and defaults to DICT_1_0 when the caller
     * gives none. The indicator definitions come back as a flat list.
     */
    @GET("eval/dict")
    suspend fun getEvalDict(@Query("version") version: String = "DICT_1_0"): ApiResponse<List<EvalIndicatorDef>>

    /**
     * Resolves one knowledge-base document from a code string, not from a numeric id.
     */
    @GET("kb-docs/by-code")
    suspend fun resolveKbDoc(@Query("code") code: String): ApiResponse<KbDoc>

    /**
     * Each submit call POSTs a typed body to the same path that the matching list call reads, and
     * returns the single stored record.
     */
    @POST("eval/observations")
    suspend fun submitEvalObservation(@Body body: EvalObservationBody): ApiResponse<EvalObservation>

    @POST("eval/readings")
    suspend fun submitEvalReading(@Body body: EvalReadingBody): ApiResponse<EvalReading>

    @POST("eval/water-levels")
    suspend fun submitEvalWaterLevel(@Body body: EvalWaterLevelBody): ApiResponse<EvalWaterLevel>

    @POST("eval/events")
    suspend fun submitEvalEvent(@Body body: EvalEventBody): ApiResponse<EvalEvent>

    /**
     * Sends one caller-built part and returns a string map instead of a model, so the keys in the
     * response are set by the server and are not declared here.
     */
    @Multipart
    @POST("eval/photos")
    suspend fun uploadEvalPhoto(@Part photo: MultipartBody.Part): ApiResponse<Map<String, String>>
}
