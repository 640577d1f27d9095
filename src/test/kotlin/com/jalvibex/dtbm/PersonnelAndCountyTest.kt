/*
 * Runs two checks without any screen: personnel search against the backend after logging in as
 * inspector, and CountyLocator's lookup of a county and its city from coordinates.
 */
package com.jalvibex.dtbm

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jalvibex.dtbm.utils.CountyLocator
import com.jalvibex.dtbm.viewmodel.LoginViewModel
import com.jalvibex.dtbm.viewmodel.PersonnelViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PersonnelAndCountyTest : BackendTest() {
    /**
     * Polls up to 150 times, 100 ms apart, so about 15 s. Each round first runs the queued
     * main-looper work so that coroutines on the main thread can advance, then tests cond.
     */
    private fun until(cond: () -> Boolean) {
        repeat(150) { shadowOf(Looper.getMainLooper()).idle(); if (cond()) return; Thread.sleep(100) }
        throw AssertionError("timed out")
    }

    @Test fun personnelSearchNarrowsByKeyword() {
        val login = LoginViewModel()
        login.login("inspector", "inspector123")
        until { login.uiState.value.isLoginSuccess }
        val vm = PersonnelViewModel()
        vm.loadOnce()
        // Four users are listed at first, and the keyword 巡查 leaves only one of them.
        until { vm.state.value.users.size == 4 }
        vm.search("巡查")
        until { vm.state.value.users.size == 1 }
        assertEquals("inspector", vm.state.value.users.single().username)
    }

    @Test fun countyLocatorFindsPlaceholderCountyOrNull() = runBlocking {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        // locate takes longitude first and then latitude, and returns the county and city as a
        // pair.
        assertEquals("湘潭县" to "湘潭市", CountyLocator.locate(ctx, 112.8, 27.8))
        assertEquals("望城区" to "长沙市", CountyLocator.locate(ctx, 112.82, 28.4))
        // A point in no listed county gives null.
        assertNull(CountyLocator.locate(ctx, 112.0, 28.0))
    }
}
