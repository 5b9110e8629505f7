package com.talrabex.tv.ui.movies

import com.talrabex.tv.profile.ViewerProfile

/** Pairs the value with the profile key ("Kids" or "Me"). */
    private fun pairWithProfileKey(categoryId: Int?, profile: ViewerProfile) = categoryId to (if (profile == ViewerProfile.Kids) "Kids" else "Me")
