/*
 * An AdListener with no overrides, so every callback keeps AdListener's default handling.
 */
package com.dalneren.photo.sticker.creator.wastickerapps.ads

import com.google.android.gms.ads.AdListener

internal class EmptyAdListener : AdListener()
