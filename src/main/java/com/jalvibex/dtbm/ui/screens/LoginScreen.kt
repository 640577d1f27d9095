/*
 * Draws the sign-in form and sends the typed credentials to LoginViewModel, whose uiState drives
 * the rest of the screen. The username and password live in saveable local state, while the
 * loading flag, the error text and the success flag come from uiState. The effect below acts on a
 * successful login once. The view model's login state is reset both on that success and when the
 * screen leaves composition.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalvibex.dtbm.viewmodel.LoginViewModel

/** 登录页：用户名 + 密码，登录成功后回调 onLoginSuccess。 */
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit, viewModel: LoginViewModel = viewModel()) {
    // Recomposes whenever the view model publishes a new state. Only isLoading, errorMessage and
    // isLoginSuccess are read below.
    val uiState by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the typed text across configuration changes such as rotation. Both
    // fields start empty.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }

    // 登录成功：先复位状态（退出登录后回到本页时不会再次直接跳转），再通知外层
    LaunchedEffect(uiState.isLoginSuccess) {
        // The effect also runs on first composition and again after the reset flips the flag back
        // to false. This check keeps those runs from navigating.
        if (uiState.isLoginSuccess) {
            viewModel.resetLoginState()
            onLoginSuccess()
        }
    }
    // 登录流先于本页翻转时本页直接离开，离开时同样复位
    DisposableEffect(viewModel) { onDispose { viewModel.resetLoginState() } }

    Box(Modifier.fillMaxSize().background(Color(0xFFF5F6F8)), contentAlignment = Alignment.Center) {
        Column(
            Modifier.fillMaxWidth().padding(24.dp)
                .background(Color.White, RoundedCornerShape(12.dp)).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Box(
                Modifier.size(64.dp).background(Color(0xFFE6F7FF), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Person, null, Modifier.size(38.dp), tint = Color(0xFF1890FF))
            }
            Text(
                "堤防安全评估及智能决策平台",
                color = Color(0xFF333333), fontSize = 18.sp, fontWeight = FontWeight.Bold,
            )
            // Every keystroke also calls clearError, so an old error message disappears as soon as
            // the user edits either field. The field is locked while a request is running.
            OutlinedTextField(
                value = username,
                onValueChange = { username = it; viewModel.clearError() },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("用户名") },
                leadingIcon = { Icon(Icons.Filled.Person, null, tint = Color(0xFF999999)) },
                singleLine = true,
                enabled = !uiState.isLoading,
            )
            // PasswordVisualTransformation only changes what is drawn. The password variable still
            // holds the plain text that is passed to login.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it; viewModel.clearError() },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("密码") },
                leadingIcon = { Icon(Icons.Filled.Lock, null, tint = Color(0xFF999999)) },
                singleLine = true,
                enabled = !uiState.isLoading,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            )
            // The error row is composed only while errorMessage is non-null, so the form grows and
            // shrinks as errors appear and clear.
            uiState.errorMessage?.let {
                Text(it, color = Color(0xFFFF4D4F), fontSize = 13.sp, modifier = Modifier.fillMaxWidth())
            }
            Spacer(Modifier.height(4.dp))
            // No empty-field check happens here; both strings go to login exactly as typed.
            // Disabling the button while loading blocks a second submit until the first request
            // finishes.
            Button(
                onClick = { viewModel.login(username, password) },
                modifier = Modifier.fillMaxWidth().height(46.dp),
                enabled = !uiState.isLoading,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1890FF)),
            ) {
                // While isLoading is true, the spinner takes the label's place inside the same
                // button, so the button keeps its size.
                if (uiState.isLoading) {
                    CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                } else {
                    Text("登录", fontSize = 16.sp)
                }
            }
        }
    }
}
