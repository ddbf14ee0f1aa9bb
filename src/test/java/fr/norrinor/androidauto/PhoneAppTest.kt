package fr.norrinor.androidauto

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneAppTest {
    @get:Rule(order = 0)
    val site = BandSiteRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun splashThenHomeButtons() {
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithText("DISCOGRAPHIE").assertDoesNotExist()
        compose.mainClock.advanceTimeBy(600)
        for (label in listOf("DISCOGRAPHIE", "MES FAVORIS", "NEWS", "BILLETTERIE", "BOUTIQUE", "CONTACT")) {
            compose.onNodeWithText(label).assertExists()
        }
    }
}
