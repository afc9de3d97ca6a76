package com.tornevo.materia.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Medication
import androidx.compose.material.icons.filled.NoDrinks
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tornevo.materia.data.entity.Caution

/** Small section heading, set in small capitals. */
@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(
        text,
        modifier = modifier,
        style = MaterialTheme.typography.labelLarge.copy(fontFeatureSettings = "smcp, c2sc"),
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 1.5.sp,
        color = MaterialTheme.colorScheme.tertiary,
    )
}

/** The ornamental divider under a heading: a rule with a flower in the middle. */
@Composable
fun Fleuron(modifier: Modifier = Modifier) {
    val color = MaterialTheme.colorScheme.tertiary
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        HorizontalDivider(Modifier.weight(1f), color = color.copy(alpha = 0.4f))
        Text("❧", Modifier.padding(horizontal = 8.dp), color = color, style = MaterialTheme.typography.bodyMedium)
        HorizontalDivider(Modifier.weight(1f), color = color.copy(alpha = 0.4f))
    }
}

/** A raised card with a thin border, its content in a padded column. */
@Composable
fun PaperCard(
    modifier: Modifier = Modifier,
    borderColor: Color = MaterialTheme.colorScheme.outline,
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(
        modifier,
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surfaceContainer,
        border = BorderStroke(1.dp, borderColor),
    ) {
        Column(Modifier.padding(16.dp), content = content)
    }
}

/** A small outlined label, with an optional leading icon. */
@Composable
fun Tag(text: String, color: Color = MaterialTheme.colorScheme.onSurfaceVariant, icon: ImageVector? = null) {
    Row(
        Modifier
            .border(1.dp, color.copy(alpha = 0.5f), MaterialTheme.shapes.small)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = color)
            Spacer(Modifier.width(4.dp))
        }
        Text(text, style = MaterialTheme.typography.labelMedium, color = color)
    }
}

fun cautionIcon(caution: Caution): ImageVector = when (caution) {
    Caution.SWALLOW_WHOLE -> Icons.Filled.Medication
    Caution.WITH_WATER -> Icons.Filled.WaterDrop
    Caution.SPACE_EVENLY -> Icons.Filled.Schedule
    Caution.FINISH_COURSE -> Icons.Filled.DoneAll
    Caution.DROWSINESS -> Icons.Filled.Bedtime
    Caution.AVOID_ALCOHOL -> Icons.Filled.NoDrinks
    Caution.KEEP_REFRIGERATED -> Icons.Filled.AcUnit
}

/** A row of caution icons, each described by its caution's label. */
@Composable
fun CautionIconStrip(cautions: List<Caution>, color: Color) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        cautions.forEach { Icon(cautionIcon(it), contentDescription = it.label, modifier = Modifier.size(18.dp), tint = color) }
    }
}

@Composable
fun SelectableCautionChip(caution: Caution, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(caution.label) },
        leadingIcon = { Icon(cautionIcon(caution), contentDescription = null, modifier = Modifier.size(18.dp)) },
    )
}

/** A round disc, filled with [color] when [on], showing [label] in its middle. */
@Composable
fun StatusDisc(on: Boolean, color: Color, modifier: Modifier = Modifier, label: String? = null, size: Dp = 34.dp) {
    Box(
        modifier
            .size(size)
            .clip(CircleShape)
            .background(if (on) color else Color.Transparent)
            .border(1.5.dp, color, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (label != null) {
            Text(
                label,
                color = if (on) MaterialTheme.colorScheme.surface else color,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** The interaction warning: the other medicines this one is noted not to be taken with. */
@Composable
fun WarningBanner(names: List<String>, modifier: Modifier = Modifier) {
    Surface(
        modifier,
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.error.copy(alpha = 0.06f),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.4f)),
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(
                "⚠ Check before taking together",
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.error,
            )
            Text(
                "Noted not to be taken with: " + names.joinToString(", "),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}
