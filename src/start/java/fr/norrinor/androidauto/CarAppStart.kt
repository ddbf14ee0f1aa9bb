/*
 * Runs the car app's startup as a Robolectric test, then prints the session and screen class names
 * and the last template the screen returned.
 */
package fr.norrinor.androidauto

import android.content.Intent
import androidx.car.app.testing.ScreenController
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestCarContext
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the car app in its host, Robolectric, doing the car host's part: CarAppService creates
 * the session, the session its first screen, and the screen's template is printed.
 * Run: mvn -B -Pstart test -Dtest=CarAppStart
 */
@RunWith(RobolectricTestRunner::class)
class CarAppStart {
    @Test
    fun start() {
        val carContext = TestCarContext.createCarContext(ApplicationProvider.getApplicationContext())
        // create() runs the service's onCreate, and get() then hands back the instance, which is
        // asked for a session.
        val session = Robolectric.buildService(CarAppService::class.java).create().get().onCreateSession()
        // The session is moved to CREATED before onCreateScreen is called, which is the order a
        // host follows.
        SessionController(session, carContext, Intent()).moveToState(Lifecycle.State.CREATED)
        val screen = session.onCreateScreen(Intent())
        println("session: ${session.javaClass.simpleName}, screen: ${screen.javaClass.simpleName}")
        val controller = ScreenController(screen).moveToState(Lifecycle.State.RESUMED)
        screen.invalidate()
        // last() throws NoSuchElementException if the controller recorded no template.
        println("template: ${controller.templatesReturned.last()}")
    }
}
