/*
 * Composes one concert card for each lazy-list index, laid out as a rounded dark row. The image
 * appears only when there is an imageUrl, and the text column and ticket button appear only when
 * there is a ticketUrl. The date line rewrites a leading yyyy-MM-dd as day, French month name and
 * year, and appends the time when one is set. The button's press state comes from a remembered
 * interaction source and only scales how it is drawn; a tap runs an OpenTicketAction built from
 * the event and context. ButtonClickAction opens ticketUrl through an ACTION_VIEW intent and
 * swallows only the case where no app can handle it.
 */
package fr.norrinor.androidauto

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import java.util.Locale

/**
 * Any exception other than ActivityNotFoundException, such as a SecurityException from the target
 * app, passes on to the caller.
 */
private fun ButtonClickAction(
    event: ConcertEvent,
    context: Context
) {
    // Opens ticketUrl in whatever app handles ACTION_VIEW for that URI. This is only reached from
    // the button, which exists only when ticketUrl is not blank.
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(event.ticketUrl)))
    } catch (e: ActivityNotFoundException) {
        // No app opens this link: the tap does nothing.
    }
}

/**
 * Has the shape of an indexed lazy-list content lambda. Because it is an extension function type,
 * the LazyItemScope receiver arrives as invoke's first parameter.
 */
internal class ConcertItemContent(
    private val items: List<ConcertEvent>,
    private val context: Context
) : @Composable LazyItemScope.(Int) -> Unit {
    /**
     * Nothing here is remembered except the button's interaction source, so the date text and the
     * ticket action are rebuilt each time the card recomposes.
     */
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must be within items, or the lookup throws.
        val event = items[index]
        // Modifier order matters here: clip and then background fill only the area inside the 16dp
        // corners, the border follows the same shape, and padding comes last so the 10dp inset
        // sits inside the border.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF202020))
                .border(1.dp, Color(0xFF3A3A3A), RoundedCornerShape(16.dp))
                .padding(10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A blank imageUrl drops the image, so the text column starts the row.
            if (event.imageUrl.isNotBlank()) {
                AsyncImage(
                    model = event.imageUrl,
                    contentDescription = event.title,
                    modifier = Modifier
                        .size(72.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop
                )
            }

            // Without a ticket link neither the texts nor the button render, so the card shows at
            // most the image.
            if (event.ticketUrl.isNotBlank()) {
                // Weight 1 gives the text column whatever width the image and the 68 dp button
                // leave.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 5.dp, end = 8.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Uppercasing follows the device locale. The negative offset moves the title
                    // up when drawn without changing the column's measured height.
                    Text(
                        text = event.title.uppercase(Locale.getDefault()),
                        modifier = Modifier.offset(y = (-8).dp),
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )

                    // A zero-height spacer adds no room, so the date line starts right below the
                    // title's measured slot, and only the title's drawing is raised.
                    Spacer(modifier = Modifier.height(0.dp))
                    // The text is rebuilt on each composition from event.date and event.time. For
                    // example, a date whose month part is 03 and day part is 05 shows as 5 MARS
                    // followed by the year, then two spaces, a middle dot and two more spaces
                    // before a non-blank time.
                    Text(
                        text = buildString {
                            // Turns "yyyy-MM-dd" into "day MONTH year" when the parts are valid
                            val datePart = event.date.take(10)
                            // An empty date splits into a single empty part, so it is shown as
                            // datePart, like any string whose first ten characters do not hold
                            // exactly two dashes.
                            val parts = datePart.split("-")
                            // Only a three-part split is reformatted; anything else shows its
                            // first ten characters unchanged.
                            val formatted = if (parts.size == 3) {
                                val year = parts[0]
                                // Non-digit text gives null, and a month of 0 or 13 fails the
                                // range check; in either case the raw ten characters are shown.
                                val month = parts[1].toIntOrNull()
                                // Only the month is range-checked, so any integer day passes: a
                                // day part of 45 prints as 45.
                                val day = parts[2].toIntOrNull()
                                // The empty first entry lets the month number index the list
                                // directly, and the 1..12 check keeps it in bounds.
                                val months = listOf("", "JANVIER", "FÉVRIER", "MARS", "AVRIL", "MAI", "JUIN", "JUILLET", "AOÛT", "SEPTEMBRE", "OCTOBRE", "NOVEMBRE", "DÉCEMBRE")
                                // toIntOrNull drops leading zeros, so a day part 05 prints as 5.
                                // The year stays as written.
                                if (month != null && day != null && month in 1..12) "$day ${months[month]} $year" else datePart
                            } else datePart
                            append(formatted)
                            // A blank time leaves the date on its own, with no trailing separator.
                            if (event.time.isNotBlank()) {
                                append("  ·  ")
                                append(event.time)
                            }
                        },
                        color = Color(0xFFB07D12),
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // Without a city, the column holds only the title and date lines.
                    if (event.city.isNotBlank()) {
                        Text(
                            text = event.city,
                            modifier = Modifier.padding(top = 2.dp),
                            color = Color.LightGray,
                            fontSize = 12.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }

                // Inside this Row the spacer has height but no width, so it adds no gap; the text
                // column's 8dp end padding is what separates the text from the button.
                Spacer(modifier = Modifier.height(14.dp))

                // remember keeps one interaction source per item across recompositions, so
                // isPressed tracks this button.
                val buttonInteractionSource = remember { MutableInteractionSource() }
                // Because isPressed is a delegated state, it is read only inside the graphicsLayer
                // block, so a press redraws the layer rather than recomposing the card.
                val isPressed by buttonInteractionSource.collectIsPressedAsState()

                // A new OpenTicketAction is built on every recomposition, holding this card's
                // event and context.
                Button(
                    onClick = OpenTicketAction(event, context),
                    interactionSource = buttonInteractionSource,
                    modifier = Modifier
                        .width(68.dp)
                        .graphicsLayer {
                            // Scaling in graphicsLayer affects only drawing, so the 92% press
                            // shrink never shifts neighbouring layout.
                            scaleX = if (isPressed) 0.92f else 1f
                            scaleY = if (isPressed) 0.92f else 1f
                        },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFB07D12))
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // FontWeight.Black is the heaviest standard weight, 900.
                        Text("VOIR ICI", fontSize = 10.sp, fontWeight = FontWeight.Black)
                    }
                }
            }
        }
    }
}
