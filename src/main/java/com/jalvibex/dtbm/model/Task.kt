package com.jalvibex.dtbm.model

/**
 * 任务数据模型
 */
data class Task(
    val id: Long,
    val name: String,
    val equipmentId: Long? = null, // 设备标识id
    val equipmentName: String? = null, // 设备名称
    val taskType: String? = null, // 任务类别：设备巡检、预警核查、隐患处置
    val status: String, // 任务状态：未开始、执行中、已完成、已取消
    val priority: String? = null, // 优先级：高、中、低
    val progress: Int? = null, // 完成进度（0-100）
    val projectId: Long? = null, // 关联项目ID
    val projectName: String? = null, // 关联项目名称（计算字段）
    val incidentId: Long? = null, // 关联事件记录ID
    val incidentName: String? = null, // 关联事件名称（计算字段）

    val operaterId: Long, // 操作人id
    val operaterName: String? = null, // 操作人姓名，如“张三”

    // 兼容性字段
    val operatorName: String? = null, // 巡检人员（兼容字段）

    val startPos: TaskPositionInfo? = null, // 开始位置：经纬度及位置信息
    val endPos: TaskPositionInfo? = null, // 结束位置：经纬度及位置信息
    val startTime: String? = null, // 开始时间（yyyy-MM-dd HH:mm:ss）
    val endTime: String? = null, // 结束时间（yyyy-MM-dd HH:mm:ss）
    val memo: String? = null, // 备注
    val parameters: String? = null, // 参数（ mm）

    // 任务描述（兼容字段）
    val description: String? = null, // 任务描述

    // 实际测线数据
    val testTime: String? = null, // 测线人测试时间
    val surveyLineLocation: String? = null, // 实际测线所处位置

    // 隐患详细信息（当任务类型为隐患处置时使用）
    val detectionSource: String? = null, // 检测来源（无人机环巡、人工巡检、管理上报等）
    val hazardStartPosition: String? = null, // 隐患段起始位置描述
    val hazardSize: String? = null, // 隐患体尺寸（如：20*30*15 (km)）
    val hazardDepth: String? = null, // 隐患深度（如：3.5 (m)）
    val hazardType: String? = null, // 隐患类型（施工损伤、第三方入侵风险、占压、爆管等）
    val hazardSeverity: String? = null, // 隐患等级（高、中、低）
    val hazardDescription: String? = null, // 隐患描述

    val createdAt: String? = null, // 创建时间（yyyy-MM-dd HH:mm:ss）
    val updatedAt: String? = null // 更新时间（yyyy-MM-dd HH:mm:ss）
)
