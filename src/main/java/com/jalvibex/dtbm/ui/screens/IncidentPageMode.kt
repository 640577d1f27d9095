/*
 * Selects which incident page openPageFor opens: info, suggestion or handling.
 */
package com.jalvibex.dtbm.ui.screens

enum class IncidentPageMode {
  INFO,
  SUGGESTION,
  HANDLING,
}
