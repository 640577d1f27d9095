package com.jalvibex.dtbm.model

/** 新增处置建议请求：建议内容 */
data class SuggestionRequest(val content: String)
