/*
 * Plain value for one concert, with the date, the time and both links kept as raw strings.
 */
package fr.norrinor.androidauto

data class ConcertEvent(
    val title: String,
    val date: String,
    val time: String,
    val venue: String,
    val city: String,
    val imageUrl: String,
    val ticketUrl: String
)
