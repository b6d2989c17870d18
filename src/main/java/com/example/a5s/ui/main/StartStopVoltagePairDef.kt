/*
 * Defines one start/cutoff voltage pair: title resource, two codes, ordering relation.
 */
package com.example.a5s.ui.main

data class StartStopVoltagePairDef(
    val sectionTitleRes: Int,
    val startCode: String,
    val cutoffCode: String,
    val relation: StartStopVoltageRelation = StartStopVoltageRelation.StartBelowCutoff,
)
