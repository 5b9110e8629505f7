/*
 * Renders a TV search page: a text field whose query is submitted with the remote or keyboard OK
 * key, followed by either an idle prompt or horizontal rows of live channel, movie and series
 * results. SearchScreen reads a SearchState and shows results only once searchedQuery is
 * non-blank, keeping the typed inputQuery separate. Typing, submit, click and back events go up
 * through callbacks, and the screen holds no search state of its own. Two FocusRequesters connect
 * the pieces: one is bound to the input field, and the other goes to every result row's first card
 * so an effect can move D-pad focus into the results after a search. Each card tracks its own
 * focus to draw a white border.
 */
package com.talrabex.tv.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.MovieEntity
import com.talrabex.data.model.SeriesEntity
import com.talrabex.tv.ui.components.CardDefaults
import com.talrabex.tv.ui.components.Card
import com.talrabex.tv.ui.components.MaterialTheme
import com.talrabex.tv.ui.components.ScreenTitleBar
import com.talrabex.tv.ui.components.Text
import com.talrabex.tv.ui.theme.CosmicBackdrop
import com.talrabex.tv.ui.theme.LocalUiSizing
import com.talrabex.tv.ui.theme.LunaColors

@Composable
fun SearchScreen(
    state: SearchState,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onChannelClick: (ChannelEntity) -> Unit = {},
    onMovieClick: (MovieEntity) -> Unit = {},
    onSeriesClick: (SeriesEntity) -> Unit = {},
    onBack: () -> Unit
) {
    CosmicBackdrop {
        val scale = LocalUiSizing.current.scale
        // The UI scale from LocalUiSizing sizes only this outer padding, so at scale 1.5 it
        // becomes 60dp while the gaps and paddings further in stay fixed dp.
        val contentPadding = 40.dp * scale
        // Both requesters are remembered so the same instances survive recomposition, because the
        // effect below calls requestFocus on the instances that the field and cards were built
        // with.
        val searchFieldFocusRequester = remember { FocusRequester() }
        val firstResultFocusRequester = remember { FocusRequester() }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = contentPadding, vertical = contentPadding)
        ) {
            ScreenTitleBar(
                title = "Search",
                onBack = onBack,
                modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)
            )
            // The field shows inputQuery while the block below switches on searchedQuery, so edits
            // to the text alone leave the listed results unchanged.
            SearchInputField(
                query = state.inputQuery,
                onQueryChange = onQueryChange,
                onSearch = onSearch,
                focusRequester = searchFieldFocusRequester,
                modifier = Modifier.fillMaxWidth().padding(bottom = 32.dp)
            )
            // A non-blank searchedQuery selects the results view, and a blank or whitespace-only
            // value falls through to the idle prompt in the else branch.
            if (state.searchedQuery.isNotBlank()) {
                // hasResults is true when at least one of the three lists has an entry, and it
                // decides both whether the empty message appears and whether the effect moves
                // focus into the results.
                val hasResults = state.liveChannels.isNotEmpty() ||
                    state.movies.isNotEmpty() ||
                    state.series.isNotEmpty()
                // One scroll state for the whole results column lets the stacked rows run past the
                // screen height, while each LazyRow scrolls sideways on its own.
                val resultsScrollState = rememberScrollState()
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(resultsScrollState),
                    verticalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    // An empty list produces no section at all, so with 0 channels and 3 movies
                    // the Movies header is the first thing shown.
                    if (state.liveChannels.isNotEmpty()) {
                        // The header count comes from the list size, so 5 channels give "Live TV
                        // (5)".
                        SearchResultSection(title = "Live TV (${state.liveChannels.size})") {
                            LazyRow(
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                contentPadding = PaddingValues(
                                    start = 12.dp,
                                    top = 12.dp,
                                    end = 12.dp,
                                    bottom = 12.dp
                                )
                            ) {
                                // Items are built by index, and the click lambda re-reads the list
                                // at that index. The index-0 card of this row, and of each row
                                // below, receives the same shared first-result requester.
                                items(state.liveChannels.size) { index ->
                                    ChannelResultCard(
                                        channel = state.liveChannels[index],
                                        onClick = { onChannelClick(state.liveChannels[index]) },
                                        isFirst = index == 0,
                                        firstResultFocusRequester = firstResultFocusRequester
                                    )
                                }
                            }
                        }
                    }
                    // The movie and series rows use PosterCard with a uniform 12dp padding, the
                    // same value the channel row spells out side by side.
                    if (state.movies.isNotEmpty()) {
                        SearchResultSection(title = "Movies (${state.movies.size})") {
                            LazyRow(
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                contentPadding = PaddingValues(12.dp)
                            ) {
                                items(state.movies.size) { index ->
                                    PosterCard(
                                        title = state.movies[index].movie_name,
                                        imageUrl = state.movies[index].movie_icon,
                                        onClick = { onMovieClick(state.movies[index]) },
                                        isFirst = index == 0,
                                        firstResultFocusRequester = firstResultFocusRequester
                                    )
                                }
                            }
                        }
                    }
                    // This row mirrors the movies row but reads series_name and series_icon
                    // instead.
                    if (state.series.isNotEmpty()) {
                        SearchResultSection(title = "Series (${state.series.size})") {
                            LazyRow(
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                contentPadding = PaddingValues(12.dp)
                            ) {
                                items(state.series.size) { index ->
                                    PosterCard(
                                        title = state.series[index].series_name,
                                        imageUrl = state.series[index].series_icon,
                                        onClick = { onSeriesClick(state.series[index]) },
                                        isFirst = index == 0,
                                        firstResultFocusRequester = firstResultFocusRequester
                                    )
                                }
                            }
                        }
                    }
                    // This is reached only when all three lists are empty after a non-blank
                    // search, so the message can quote that query.
                    if (!hasResults) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(
                                "No results found for \"${state.searchedQuery}\"",
                                style = MaterialTheme.typography.titleLarge,
                                color = Color.White.copy(alpha = 0.6f)
                            )
                        }
                    }
                }
                // Keyed on hasResults and searchedQuery, the effect reruns after each new search
                // or when results appear or vanish, not on every recomposition. With results for
                // "news", it asks the first-result requester for focus so the remote lands in the
                // results without extra navigation.
                LaunchedEffect(hasResults, state.searchedQuery) {
                    if (hasResults) {
                        // requestFocus throws IllegalStateException when the requester is not
                        // attached to any node, for example if no first card has been composed
                        // yet. Swallowing the exception leaves focus where it was instead of
                        // crashing the screen.
                        try {
                            firstResultFocusRequester.requestFocus()
                        } catch (_: Exception) {
                        }
                    } else if (state.searchedQuery.isBlank()) {
                        try {
                            searchFieldFocusRequester.requestFocus()
                        } catch (_: Exception) {
                        }
                    }
                }
            } else {
                // This is the idle state before any search: a centred icon and prompt, with no
                // focus effect attached.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = null,
                            modifier = Modifier.size(64.dp),
                            tint = LunaColors.SoftSky.copy(alpha = 0.5f)
                        )
                        Text(
                            "Search for channels, movies, or series",
                            style = MaterialTheme.typography.titleLarge,
                            color = Color.White.copy(alpha = 0.6f)
                        )
                    }
                }
            }
        }
    }
}

/**
 * A single-line text field styled for TV focus. Text edits go straight to onQueryChange, and
 * submission happens only through the preview key handler below.
 */
@Composable
private fun SearchInputField(
    query: String,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier
) {
    // A local focus flag, set by onFocusChanged, chooses between two looks: a brighter 0.8 alpha
    // background with a 2dp SoftSky border when focused, and a dimmer 0.5 alpha background with no
    // border otherwise.
    var isFocused by remember { mutableStateOf(false) }
    val backgroundColor = if (isFocused) LunaColors.MidnightPlum.copy(alpha = 0.8f) else LunaColors.MidnightPlum.copy(alpha = 0.5f)
    val borderWidth = if (isFocused) 2.dp else 0.dp
    val borderColor = if (isFocused) LunaColors.SoftSky else Color.Transparent
    Row(
        modifier = modifier
            .background(backgroundColor, RoundedCornerShape(16.dp))
            .border(borderWidth, borderColor, RoundedCornerShape(16.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(Icons.Default.Search, contentDescription = "Search", tint = Color.White.copy(alpha = 0.6f))
        BasicTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .weight(1f)
                .focusRequester(focusRequester)
                .onFocusChanged { isFocused = it.isFocused }
                .onPreviewKeyEvent { keyEvent ->
                    if (keyEvent.type == KeyEventType.KeyDown) {
                        // Only on key down, and only with non-empty text, do Enter, numpad Enter
                        // or the D-pad centre key run onSearch, and returning true consumes the
                        // event before the text field sees it. With an empty query, on key up, or
                        // for any other key, false lets the event pass on to normal editing and
                        // focus movement. The check uses isNotEmpty, so text made only of spaces
                        // still submits.
                        if (query.isNotEmpty() && (keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter || keyEvent.key == Key.DirectionCenter)) {
                            onSearch()
                            true
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                },
            textStyle = TextStyle(color = Color.White, fontSize = 18.sp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.None),
            singleLine = true,
            decorationBox = { innerTextField ->
                if (query.isEmpty()) {
                    // The hint shows only while the text is empty. innerTextField is still called
                    // on every pass, because the editable field itself is drawn through it.
                    Text(
                        "Type and press OK to search...",
                        style = MaterialTheme.typography.bodyLarge,
                        color = Color.White.copy(alpha = 0.4f)
                    )
                }
                innerTextField()
            }
        )
    }
}

/**
 * A titled block: a bold SoftSky heading with 16dp below it, above whatever row the caller passes
 * in.
 */
@Composable
private fun SearchResultSection(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Column(modifier = modifier) {
        Text(
            text = title,
            style = MaterialTheme.typography.headlineSmall,
            color = LunaColors.SoftSky,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 16.dp)
        )
        content()
    }
}

/**
 * A channel result with a fixed 300 by 80 dp size which, unlike PosterCard's width, ignores the UI
 * scale.
 */
@Composable
private fun ChannelResultCard(
    channel: ChannelEntity,
    onClick: () -> Unit,
    isFirst: Boolean = false,
    firstResultFocusRequester: FocusRequester? = null,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(12.dp)
    var isFocused by remember { mutableStateOf(false) }
    // The shared requester is chained in only when isFirst is true and a requester was given;
    // every other card gets an empty Modifier, so requestFocus can only reach index-0 cards.
    // onFocusChanged feeds isFocused, which switches the border between 3dp white and a zero-width
    // transparent stroke.
    Card(
        onClick = onClick,
        modifier = modifier
            .width(300.dp)
            .height(80.dp)
            .then(if (isFirst && firstResultFocusRequester != null) Modifier.focusRequester(firstResultFocusRequester) else Modifier)
            .onFocusChanged { isFocused = it.isFocused },
        shape = shape,
        colors = CardDefaults.cardColors(containerColor = LunaColors.MidnightPlum.copy(alpha = 0.6f)),
        border = BorderStroke(width = if (isFocused) 3.dp else 0.dp, color = if (isFocused) Color.White else Color.Transparent)
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The contentDescription uses the raw channel_name, while the visible label below
            // falls back to "Unknown Channel" when the name is null.
            AsyncImage(
                model = channel.channel_icon,
                contentDescription = channel.channel_name,
                modifier = Modifier.size(56.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.3f)),
                contentScale = ContentScale.Fit
            )
            Text(
                channel.channel_name ?: "Unknown Channel",
                style = MaterialTheme.typography.bodyLarge,
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * A poster card whose width scales with the UI. At scale 1 it is 140dp wide, and aspectRatio 0.67
 * makes the image area about 140 / 0.67 ≈ 209dp tall; at scale 1.2 the width is 168dp and the
 * height is about 251dp.
 */
@Composable
private fun PosterCard(
    title: String,
    imageUrl: String?,
    onClick: () -> Unit,
    isFirst: Boolean = false,
    firstResultFocusRequester: FocusRequester? = null,
    modifier: Modifier = Modifier
) {
    val scale = LocalUiSizing.current.scale
    val shape = RoundedCornerShape(12.dp)
    var isFocused by remember { mutableStateOf(false) }
    Column(modifier = modifier.width(140.dp * scale)) {
        // Focus wiring matches ChannelResultCard: the shared requester goes only on a first card,
        // and focus draws a 3dp white border.
        Card(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.67f)
                .then(if (isFirst && firstResultFocusRequester != null) Modifier.focusRequester(firstResultFocusRequester) else Modifier)
                .onFocusChanged { isFocused = it.isFocused },
            shape = shape,
            colors = CardDefaults.cardColors(containerColor = Color.Black.copy(alpha = 0.3f)),
            border = BorderStroke(width = if (isFocused) 3.dp else 0.dp, color = if (isFocused) Color.White else Color.Transparent)
        ) {
            // Crop fills the whole portrait card and cuts off the edges of any image whose shape
            // differs from 0.67.
            AsyncImage(
                model = imageUrl,
                contentDescription = title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // The title sits below the card, outside its focus border, and is capped at two lines with
        // an ellipsis.
        Text(
            title,
            style = MaterialTheme.typography.bodyMedium,
            color = Color.White,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 8.dp, end = 4.dp)
        )
    }
}
