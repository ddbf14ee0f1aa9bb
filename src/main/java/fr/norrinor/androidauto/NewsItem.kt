package fr.norrinor.androidauto

/**
 * One news post of the band site. The date starts with "yyyy-MM-dd"; the content keeps its HTML.
 */
data class NewsItem(
    val title: String,
    val date: String,
    val content: String,
    val link: String,
    val imageUrl: String
)
