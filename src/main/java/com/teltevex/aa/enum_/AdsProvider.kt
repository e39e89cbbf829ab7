/*
 * The names that ModelAdmob.provider holds as text.
 */
package com.teltevex.aa.enum_

enum class AdsProvider {
    ADMOB, APPLOVIN, IRONSOURCE, STARTAPP, DISABLE
}
