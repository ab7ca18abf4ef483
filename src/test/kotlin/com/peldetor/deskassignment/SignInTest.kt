package com.peldetor.deskassignment

import com.peldetor.deskassignment.managers.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {

    @Test
    fun signInOpensTheDashboard() {
        val main = signIn("eve.employee").get()
        waitFor("welcome line") { main.text(R.id.titleText).contains("Eve") }
        assertEquals("Welcome Eve Employee!", main.text(R.id.titleText))
        assertTrue(UserManager.checkToken(main))
    }
}
