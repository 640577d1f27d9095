/*
 * Lists three chat start modes: LIST, GROUP and DIRECT.
 */
package com.jalvibex.dtbm.ui.screens

enum class ChatStartMode { LIST, GROUP, DIRECT }
