/*
 * Holds five integer settings: totalMax, totalCD, subMax, subCD and subFre. They are assembled
 * through a fluent Builder whose setters each return the same builder, so calls can chain before
 * build.
 */
package com.ixnobex.feature.ad.remote.config.model

data class DefaultValue(
    val totalMax: Int,
    val totalCD: Int,
    val subMax: Int,
    val subCD: Int,
    val subFre: Int
) {
    class Builder {
        /**
         * Fields left unset keep these values at build time: 5, 60, 5, 60 and 999.
         */
        private var totalMax: Int = 5
        private var totalCD: Int = 60
        private var subMax: Int = 5
        private var subCD: Int = 60
        private var subFre: Int = 999

        fun setTotalMax(totalMax: Int): Builder {
            this.totalMax = totalMax
            return this
        }

        fun setTotalCD(totalCD: Int): Builder {
            this.totalCD = totalCD
            return this
        }

        fun setSubMax(subMax: Int): Builder {
            this.subMax = subMax
            return this
        }

        fun setSubCD(subCD: Int): Builder {
            this.subCD = subCD
            return this
        }

        fun setSubFre(subFre: Int): Builder {
            this.subFre = subFre
            return this
        }

        /**
         * Each call copies the current values into a new DefaultValue, so the builder can be
         * reused afterwards.
         */
        fun build(): DefaultValue {
            return DefaultValue(totalMax, totalCD, subMax, subCD, subFre)
        }
    }
}
