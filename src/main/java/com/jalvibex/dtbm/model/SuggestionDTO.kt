package com.jalvibex.dtbm.model

/** getIncidentSuggestions 返回的建议条目 */
typealias SuggestionDTO = IncidentSuggestion
