package com.talrabex.tv

/**
 * Navigation destinations.
 */
enum class AppDestination {
    // ── Auth flow ─────────────────────────────────────
    Activation,
    /**
     * Grouped apart from the main shell, so order here is only for reading; nothing shown depends
     * on ordinal values.
     */
    ProfileSelection,

    Sync,

    // ── Main shell ────────────────────────────────────
    Home,
    LiveTv,
    Movies,
    Series,
    Search,
    Settings,

    // ── Settings sub-screens ──────────────────────────
    AllowedContent,
    Account,
}
