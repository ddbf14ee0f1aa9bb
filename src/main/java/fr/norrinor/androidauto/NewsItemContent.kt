/*
 * Draws one news entry as a card in a lazy list, picking it by index from the list the class
 * holds. The card shows an optional cropped image, a bold title, the date rewritten with French
 * month names, and the body text with tags removed. When the entry has a link, it also shows a
 * button whose action is built from the item and the context.
 */
package fr.norrinor.androidauto

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * The list and context are fixed at construction, and every index the lazy list passes in must be
 * inside the list.
 */
class NewsItemContent(
    private val items: List<NewsItem>,
    private val context: Context,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Accent colour used for both the date text and the link button.
        val morganiteOrange = Color(0xFFB07D12)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF202020))
                .border(1.dp, Color(0xFF3A3A3A), RoundedCornerShape(16.dp))
        ) {
            // A blank image URL leaves out the image, so the card starts with the title.
            if (item.imageUrl.isNotBlank()) {
                AsyncImage(
                    model = item.imageUrl,
                    contentDescription = item.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(150.dp),
                    contentScale = ContentScale.Crop
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                Text(
                    text = item.title,
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(0.dp))
                // --- FORMATAGE DE LA DATE EN FRANÇAIS ---
                val displayDate = run {
                    // Only the first ten characters are read, in the form year-month-day, split on
                    // hyphens.
                    val parts = item.date.take(10).split("-")
                    if (parts.size == 3) {
                        val year = parts[0]
                        // toIntOrNull drops leading zeros, so a day of "05" prints as 5 and a
                        // month of "03" picks index 3, MARS.
                        val monthIndex = parts[1].toIntOrNull()
                        val day = parts[2].toIntOrNull()
                        // Index 0 is a placeholder, so month numbers 1 to 12 map straight to their
                        // names.
                        val months = listOf("", "JANVIER", "FÉVRIER", "MARS", "AVRIL", "MAI", "JUIN", "JUILLET", "AOÛT", "SEPTEMBRE", "OCTOBRE", "NOVEMBRE", "DÉCEMBRE")

                        // The year is printed as given. A non-numeric month or day, or a month
                        // outside 1..12, falls back to the raw ten characters.
                        if (monthIndex != null && day != null && monthIndex in 1..12) {
                            "$day ${months[monthIndex]} $year" // Bien le jour et l'année
                        } else {
                            item.date.take(10)
                        }
                    } else {
                        // Text without exactly three hyphen-separated parts is shown cut to ten
                        // characters but not reformatted.
                        item.date.take(10)
                    }
                }
                Text(
                    text = displayDate,
                    color = morganiteOrange,
                    fontSize = 14.sp
                )

                Spacer(modifier = Modifier.height(10.dp))

                // Removes everything between angle brackets, then trims. Entities such as &amp;
                // are left as they are.
                val cleanContent = item.content.replace(Regex("<[^>]*>"), "").trim()
                Text(
                    text = cleanContent,
                    color = Color.LightGray,
                    fontSize = 15.sp
                )

                if (item.link.isNotBlank()) {
                    Spacer(modifier = Modifier.height(16.dp))
                    // Keyed on item and context, so recomposition reuses the same action object
                    // until either one changes.
                    val clickAction = remember(item, context) {
                        OpenNewsLinkAction(item, context)
                    }
                    Button(
                        onClick = clickAction,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = morganiteOrange)
                    ) {
                        Text("Lire sur le site")
                    }
                }
            }
        }
    }
}
