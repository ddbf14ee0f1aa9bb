/*
 * Sends the contact form's trimmed fields through envoyerMessageContact and writes the outcome
 * back into the shared Compose states. The sending flag is cleared, and then either the success
 * flag is set or an error message is filled in.
 */
package fr.norrinor.androidauto

import android.util.Log
import androidx.compose.runtime.MutableState

internal suspend fun sendContactMessage(
    contactName: MutableState<String>,
    contactEmail: MutableState<String>,
    contactSubject: MutableState<String>,
    contactMessage: MutableState<String>,
    contactSending: MutableState<Boolean>,
    contactSuccess: MutableState<Boolean>,
    contactErrorMessage: MutableState<String>,
) {
    val name = contactName.value.trim()
    val email = contactEmail.value.trim()
    val subject = contactSubject.value.trim()
    val message = contactMessage.value.trim()

    val sent =
        envoyerMessageContact(name, email, subject, message)
    // The flag is cleared before branching, so the sending state ends on both success and failure.
    contactSending.value = false

    // ✅ succès ou échec
    if (sent) {
        contactSuccess.value = true
        contactErrorMessage.value = ""
        Log.d("LaRudaContact", "MESSAGE ENVOYÉ AVEC SUCCÈS")

    } else {
        contactSuccess.value = false
        // This replaces any earlier error text, just as the success branch blanks it.
        contactErrorMessage.value =
            "L'envoi a échoué. Vérifie ta connexion et réessaie."
        Log.e("LaRudaContact", "ÉCHEC DE L'ENVOI")
    }
}
