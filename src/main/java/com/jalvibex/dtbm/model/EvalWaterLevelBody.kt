/*
 * Carries a water level value with its run and kind, where temperature and lead time may be left
 * out.
 */
package com.jalvibex.dtbm.model

data class EvalWaterLevelBody(
    val runId: Long,
    val kind: String,
    val valueM: Double,
    val riverWaterTempC: Double? = null,
    val leadTimeH: Double? = null,
)
