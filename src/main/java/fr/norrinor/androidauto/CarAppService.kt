/*
 * Car App Library entry service: each session request gets a new CarSession, and the allow-all
 * validator lets every host bind.
 */
package fr.norrinor.androidauto

import androidx.car.app.Session
import androidx.car.app.validation.HostValidator

class CarAppService : androidx.car.app.CarAppService() {
    override fun onCreateSession(): Session {
        return CarSession()
    }

    override fun createHostValidator(): HostValidator {
        return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR
    }
}
