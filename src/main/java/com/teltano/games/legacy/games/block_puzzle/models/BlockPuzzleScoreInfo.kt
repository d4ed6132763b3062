/*
 * Mutable score counters for a block puzzle game, each defaulting to zero.
 */
package com.teltano.games.legacy.games.block_puzzle.models

/**
 * Java callers get constructors taking any leading prefix of the fields.
 */
data class BlockPuzzleScoreInfo @JvmOverloads constructor(
    @JvmField var scorePoint: Int = 0,
    @JvmField var nbCombos: Int = 0,
    @JvmField var nbRowAndColumnCompleted: Int = 0,
    @JvmField var combosMax: Int = 0

)
